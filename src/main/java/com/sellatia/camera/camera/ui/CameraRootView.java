package com.sellatia.camera.camera.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.FrameLayout;

/**
 * Root of the camera screen. A display turned by 180 degrees does not recreate the activity, so
 * it watches the display rotation while attached and reports such flips to the listener.
 */
public class CameraRootView extends FrameLayout {

    /**
     * Told when the display turned upside down relative to the last rotation seen.
     */
    public interface DisplayChangeListener {
        void onDisplayChanged();
    }

    public DisplayChangeListener displayChangeListener;

    private int lastRotation;
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            Display display = getDisplay();
            if (display.getDisplayId() != displayId) {
                return;
            }
            int rotation = display.getRotation();
            // Rotation steps are 90 degrees, so a difference of two steps is a flip.
            if ((rotation - lastRotation + 4) % 4 == 2 && displayChangeListener != null) {
                displayChangeListener.onDisplayChanged();
            }
            lastRotation = rotation;
        }
    };

    public CameraRootView(Context context) {
        super(context);
    }

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayChangeListener(DisplayChangeListener listener) {
        displayChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastRotation = getDisplay().getRotation();
        DisplayManager manager = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        manager.registerDisplayListener(displayListener, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        DisplayManager manager = (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
        manager.unregisterDisplayListener(displayListener);
        super.onDetachedFromWindow();
    }
}

package com.sellatia.camera.main.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the camera screen controls, so they can be shown and hidden together.
 */
public class CameraControls extends FrameLayout {

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.sellatia.camera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellatia.camera.camera.main.PreviewGestures;

import app.camera.core.engine.render.OverlayRenderer;

import java.util.ArrayList;

/**
 * Transparent view over the preview. It lays out and draws the overlay renderers (pie, zoom,
 * time stamp) in the order they were added, and hands every touch to the preview gestures.
 */
public class RenderOverlay extends View {

    private final ArrayList<OverlayRenderer> renderers = new ArrayList<OverlayRenderer>();
    private PreviewGestures gestures;

    public RenderOverlay(Context context) {
        super(context);
    }

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A renderer added after the first layout is laid out at once.
     */
    public void addRenderer(OverlayRenderer renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    public void setGestures(PreviewGestures gestures) {
        this.gestures = gestures;
    }

    /**
     * Redraws every renderer.
     */
    public void update() {
        invalidate();
    }

    /**
     * Without gestures the touch goes the normal way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestures != null) {
            gestures.dispatchTouch(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OverlayRenderer renderer : renderers) {
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (OverlayRenderer renderer : renderers) {
            renderer.draw(canvas);
        }
    }
}

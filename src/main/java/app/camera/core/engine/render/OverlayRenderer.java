package app.camera.core.engine.render;

import android.graphics.Canvas;

import com.sellatia.camera.camera.ui.RenderOverlay;

/**
 * Base of the renderers drawn by RenderOverlay. The overlay lays each renderer out over its whole
 * area and draws it only while visible.
 */
public abstract class OverlayRenderer {

    public boolean visible = true;

    protected RenderOverlay overlay;
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;

    public void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void draw(Canvas canvas) {
        if (visible) {
            onDraw(canvas);
        }
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * Asks the overlay for a redraw. Nothing happens before the renderer is added to one.
     */
    public void update() {
        if (overlay != null) {
            overlay.update();
        }
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}

package app.camera.core.main.preview;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

import app.camera.filter.ShapeSettings;
import app.camera.render.FaceTracker;

/**
 * What is laid over the camera image: the square crop and capture grid of the screen layout, the
 * multi-filter shapes, the touch blur and the face tracker of the chosen mask. Code that changes
 * several of these at once holds this object's monitor.
 */
public class ShapeOverlay {

    /**
     * Grid of a multi-capture layout. Each shot fills one cell, so the preview keeps bright only
     * the centered part of the frame that PhotoUI puts into a cell.
     */
    public static class Grid {
        public int columns = 1;
        public int rows = 1;

        public void setCells(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    public final Grid grid = new Grid();
    public final ShapeRenderer renderer;
    /**
     * Multi-filter cells, or null.
     */
    public ShapeSettings shapes;
    /**
     * True for 1:1 layouts: the picture is the centered square of the frame.
     */
    public boolean squareRatio;
    /**
     * Touch blur center, normalized 0..1 with y down.
     */
    public final PointF blurCenter = new PointF(0.5f, 0.5f);
    public boolean blurOn;
    /**
     * Set by layouts that do not allow the blur.
     */
    public boolean blurDisabled;
    /**
     * Tracker of the selected mask, or null.
     */
    public FaceTracker faceTracker;
    /**
     * Trackers taken off the overlay; the GL thread drops them before its next frame. Has its
     * own lock.
     */
    public final ArrayList<FaceTracker> trackers = new ArrayList<FaceTracker>();
    public int previewOrientation;
    /**
     * Nothing but black is drawn while the camera preview is stopped.
     */
    public boolean previewStarted;
    /**
     * Preview size as displayed (width and height swapped for a 90 or 270 degree camera).
     */
    public int previewWidth, previewHeight;

    public ShapeOverlay(ShapeRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Drops the multi-filter shapes.
     */
    public void clear() {
        shapes = null;
    }

    public void setShapeSettings(ShapeSettings settings) {
        shapes = settings;
    }

    public boolean isBlurActive() {
        return blurOn && !blurDisabled;
    }

    /**
     * The part of a width x height frame that makes the picture (y down): the whole frame, or its
     * centered square for 1:1 layouts.
     */
    public Rect getCropRect(int width, int height) {
        if (!squareRatio) {
            return new Rect(0, 0, width, height);
        }
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The part of the frame the preview keeps bright: the crop, narrowed to the centered
     * cell-sized piece when the grid's columns and rows differ (PhotoUI uses that piece per cell).
     */
    public RectF getShownArea(int width, int height) {
        RectF area = new RectF(getCropRect(width, height));
        int columns = Math.max(1, grid.columns);
        int rows = Math.max(1, grid.rows);
        if (columns != rows) {
            float w = area.width() / columns;
            float h = area.height() / rows;
            area.inset((area.width() - w) / 2f, (area.height() - h) / 2f);
        }
        return area;
    }

    /**
     * Drops the shapes and every face tracker.
     */
    public void release() {
        synchronized (this) {
            shapes = null;
            faceTracker = null;
        }
        synchronized (trackers) {
            trackers.clear();
        }
    }
}

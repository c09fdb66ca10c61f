package com.sellatia.camera.main.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.util.AppUtils;

/**
 * Canvas over the preview for multi-cell layouts. PhotoUI pastes each shot into the next cell of
 * capturedBitmap; this view shows the cells taken so far over the live preview, the grid, and the
 * logo image of the current mask, which drawOverlay also puts into the final picture.
 */
public class CaptureView extends View {

    public int rows = 1;
    public int columns = 1;
    /**
     * Shots taken in the current grid, 1-based: after the first shot it is 1 and cells[0] holds
     * it.
     */
    public int captureCount;
    /**
     * The combined picture of the current grid, or null before its first shot.
     */
    public Bitmap capturedBitmap;
    /**
     * Hold the partial grid while the camera switches.
     */
    public Bitmap savedBitmap;
    public int savedCount;
    /**
     * Capture-all mode: one shot fills every cell.
     */
    public boolean captureAtOnce;
    /**
     * The logo image of the current mask, or null.
     */
    public Drawable overlay;

    private float ratio = 4f / 3f;
    private int orientation;
    private final Paint gridPaint = new Paint();
    private final Paint nextCellPaint = new Paint();

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.WHITE);
        nextCellPaint.setStyle(Paint.Style.STROKE);
        nextCellPaint.setStrokeWidth(3 * density);
        nextCellPaint.setColor(Color.YELLOW);
    }

    /**
     * A new layout starts an empty grid. ratio is 1.0 for square layouts.
     */
    public void setLayout(int columns, int rows, float ratio) {
        this.columns = columns;
        this.rows = rows;
        this.ratio = ratio;
        reset();
    }

    /**
     * Empties the grid. The combined bitmap is only dropped, not recycled: it may still be on its
     * way to the after-capture screen.
     */
    public void reset() {
        captureCount = 0;
        capturedBitmap = null;
        invalidate();
    }

    public void setCaptureAtOnce(boolean atOnce) {
        captureAtOnce = atOnce;
    }

    /**
     * True once every cell holds a shot; in capture-all mode after the first shot.
     */
    public boolean hasCaptured() {
        if (captureAtOnce) {
            return captureCount > 0;
        }
        return captureCount >= rows * columns;
    }

    public Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }

    /**
     * resId is a drawable id; -1 (or 0) removes the logo.
     */
    public void setLogoImage(int resId) {
        overlay = resId > 0 ? getResources().getDrawable(resId) : null;
        invalidate();
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            invalidate();
        }
    }

    /**
     * Draws the logo into a picture at the bottom right, a quarter of the shorter side wide,
     * turned with the device the same way as the time stamp.
     */
    public void drawOverlay(Canvas canvas, int orientation) {
        drawLogo(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), orientation);
    }

    private void drawLogo(Canvas canvas, Rect area, int orientation) {
        if (overlay == null) {
            return;
        }
        int side = Math.min(area.width(), area.height());
        int width = side / 4;
        int intrinsicWidth = overlay.getIntrinsicWidth();
        int intrinsicHeight = overlay.getIntrinsicHeight();
        int height = intrinsicWidth > 0 && intrinsicHeight > 0 ? width * intrinsicHeight / intrinsicWidth : width;
        int margin = side / 50;
        Rect bounds = new Rect(area.right - margin - width, area.bottom - margin - height,
                area.right - margin, area.bottom - margin);
        overlay.setBounds(bounds);
        canvas.save();
        canvas.rotate((360 - orientation) % 360, bounds.centerX(), bounds.centerY());
        overlay.draw(canvas);
        canvas.restore();
    }

    /**
     * The capture area is the whole view, or its centred square for square layouts.
     */
    private Rect getCaptureArea() {
        int width = getWidth();
        int height = getHeight();
        if (ratio == 1.0f) {
            int side = Math.min(width, height);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            return new Rect(left, top, left + side, top + side);
        }
        return new Rect(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect area = getCaptureArea();
        int count = rows * columns;
        if (count > 1) {
            Rect[] cells = AppUtils.splitIntoCells(area, rows, columns, false);
            int filled = captureAtOnce && captureCount > 0 ? count : Math.min(captureCount, count);
            if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
                Rect[] sources = AppUtils.splitIntoCells(new Rect(0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight()),
                        rows, columns, false);
                for (int i = 0; i < filled; i++) {
                    canvas.drawBitmap(capturedBitmap, sources[i], cells[i], null);
                }
            }
            for (Rect cell : cells) {
                canvas.drawRect(cell, gridPaint);
            }
            if (filled < count) {
                canvas.drawRect(cells[filled], nextCellPaint);
            }
        }
        drawLogo(canvas, area, orientation);
    }
}

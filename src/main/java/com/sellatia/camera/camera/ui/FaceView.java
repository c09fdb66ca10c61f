/*
 * Draws an outlined rectangle over each face the camera last reported, using the colour set by the
 * most recent focus callback. Every setter stores its value and calls invalidate, so all drawing
 * happens in onDraw. onDraw builds one matrix that maps face rectangles from camera coordinates
 * into view pixels. It applies mirroring, display rotation, scaling to the texture size and
 * centring in the view. setFaces is dropped while paused, and clear removes the faces and resets
 * the colour to white.
 */
package com.sellatia.camera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.sellatia.camera.camera.main.PhotoUI;

import app.camera.core.engine.render.FocusIndicator;

/**
 * Draws a box around each face the camera reports. The boxes also show the focus state when focus
 * feedback goes to the faces: white while focusing, green on success, red on failure.
 */
public class FaceView extends View implements FocusIndicator, PhotoUI.SurfaceTextureSizeChangedListener {

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_FOCUSED = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;

    public Camera.Face[] faces;
    /**
     * New faces are ignored while paused.
     */
    public boolean paused;

    private int displayOrientation;
    private boolean mirror;
    private boolean blockDraw;
    private int uncroppedWidth;
    private int uncroppedHeight;
    private int color = COLOR_FOCUSING;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp: on a display with density 3 it is 6 pixels wide.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setFaces(Camera.Face[] faces) {
        // Pausing leaves the faces already set on screen; it only rejects updates.
        if (paused) {
            return;
        }
        this.faces = faces;
        invalidate();
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
        invalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        invalidate();
    }

    public void setBlockDraw(boolean block) {
        blockDraw = block;
        invalidate();
    }

    /**
     * Faces are mapped onto the uncropped texture size, centred in the view.
     */
    @Override
    public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight) {
        this.uncroppedWidth = uncroppedWidth;
        this.uncroppedHeight = uncroppedHeight;
        invalidate();
    }

    @Override
    public void showStart() {
        color = COLOR_FOCUSING;
        invalidate();
    }

    @Override
    public void showSuccess(boolean timeout) {
        color = COLOR_FOCUSED;
        invalidate();
    }

    @Override
    public void showFail(boolean timeout) {
        color = COLOR_FAILED;
        invalidate();
    }

    /**
     * Drops the faces and the focus colour.
     */
    @Override
    public void clear() {
        color = COLOR_FOCUSING;
        faces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blockDraw || faces == null || faces.length == 0) {
            return;
        }
        // Before any texture size arrives both sizes are 0, so the view's own size is used
        // instead.
        int width = uncroppedWidth > 0 ? uncroppedWidth : getWidth();
        int height = uncroppedHeight > 0 ? uncroppedHeight : getHeight();
        // Camera face coordinates run from -1000 to 1000 on both axes.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        // With a 1440-wide texture in a 1080-wide view, camera x 1000 scales to 720 and then moves
        // to 1260, past the right edge, because the wider texture is centred and cropped.
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        paint.setColor(color);
        for (Camera.Face face : faces) {
            rect.set(face.rect);
            // mapRect stores the axis-aligned bounds of the transformed rectangle back into rect,
            // which is reused for every face.
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
    }
}

package app.photoeditor.sticker.ui.edit.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.model.StickerItem;

/**
 * Skew overlay: shows the sticker where it is placed with a handle on each of its four corners;
 * dragging a handle warps the sticker in perspective so that corner follows the finger.
 */
public class EraserStickerView extends View {

    /**
     * Perspective warp that maps the four source corners onto the four destination corners, each
     * given as x,y pairs. The arrays are copied in and out.
     */
    public static class Warp {
        public final Matrix matrix = new Matrix();
        private float[] src2;
        private float[] dst2;

        public float[] getSrc2() {
            return src2.clone();
        }

        public void setSrc2(float[] src) {
            src2 = src.clone();
            update();
        }

        public void setDst2(float[] dst) {
            dst2 = dst.clone();
            update();
        }

        private void update() {
            if (src2 != null && dst2 != null) {
                matrix.setPolyToPoly(src2, 0, dst2, 0, 4);
            }
        }
    }

    /** Where the corners are now (the warp's destination), x,y pairs in view coordinates. */
    public float[] mappedPoints;
    /** The same corners as handles: top-left, top-right, bottom-right, bottom-left. */
    public final float[][] cornerPoints = new float[4][2];
    /** Where the corners were when the overlay was built. */
    public final float[] originalPoints;
    public final Warp warp = new Warp();

    private final Bitmap bitmap;
    private final Matrix placement = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private int dragged = -1;

    /** The sticker item is not needed: the warp works on the bitmap alone. */
    public EraserStickerView(Context context, StickerImageView stickerImageView, Bitmap bitmap, StickerItem item) {
        super(context);
        this.bitmap = bitmap;
        stickerImageView.getDisplayMatrix(placement);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        originalPoints = new float[]{0, 0, w, 0, w, h, 0, h};
        placement.mapPoints(originalPoints);
        mappedPoints = originalPoints.clone();
        for (int i = 0; i < 4; i++) {
            cornerPoints[i][0] = mappedPoints[2 * i];
            cornerPoints[i][1] = mappedPoints[2 * i + 1];
        }
        warp.setSrc2(originalPoints);
        warp.setDst2(mappedPoints);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 32 * density;
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.set(placement);
        drawMatrix.postConcat(warp.matrix);
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
        float handle = touchRadius / 3;
        for (int i = 0; i < 4; i++) {
            float[] next = cornerPoints[(i + 1) % 4];
            canvas.drawLine(cornerPoints[i][0], cornerPoints[i][1], next[0], next[1], handlePaint);
            canvas.drawCircle(cornerPoints[i][0], cornerPoints[i][1], handle, handlePaint);
        }
    }

    /** Takes every touch, so the sticker below does not move while it is skewed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                float best = touchRadius;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(x - cornerPoints[i][0], y - cornerPoints[i][1]);
                    if (d <= best) {
                        best = d;
                        dragged = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    cornerPoints[dragged][0] = x;
                    cornerPoints[dragged][1] = y;
                    mappedPoints[2 * dragged] = x;
                    mappedPoints[2 * dragged + 1] = y;
                    warp.setDst2(mappedPoints);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                break;
        }
        return true;
    }
}

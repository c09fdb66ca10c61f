package app.camera.core.engine.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom ring: a fixed inner circle and a circle that grows with the zoom, with the zoom
 * label "zoomInt.zoomFraction x" in the middle. It is shown only during a pinch; the gesture
 * detector feeds it as its scale listener.
 */
public class ZoomRenderer extends OverlayRenderer implements ScaleGestureDetector.OnScaleGestureListener {

    public interface ZoomListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoomValueChanged(int index);
    }

    public int zoomMax;
    public int minCircle;
    /**
     * Set on layout from the overlay size.
     */
    public int maxCircle;
    public int circleSize;
    public int zoomInt;
    public int zoomFraction;
    public ZoomListener listener;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZoomRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        minCircle = (int) (48 * density);
        circleSize = minCircle;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        visible = false;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        maxCircle = (Math.min(getWidth(), getHeight()) - minCircle) / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        canvas.drawCircle(cx, cy, minCircle, circlePaint);
        canvas.drawCircle(cx, cy, circleSize, circlePaint);
        String label = zoomInt + "." + zoomFraction + "x";
        canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    /**
     * The circle follows the square of the scale factor, kept between minCircle and maxCircle;
     * each new size maps linearly to a zoom index from 0 to zoomMax.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float circle = circleSize * factor * factor;
        circle = Math.max(minCircle, circle);
        circle = Math.min(maxCircle, circle);
        if ((int) circle != circleSize && maxCircle > minCircle) {
            circleSize = (int) circle;
            int zoom = (circleSize - minCircle) * zoomMax / (maxCircle - minCircle);
            listener.onZoomValueChanged(zoom);
            update();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        visible = true;
        listener.onZoomStart();
        update();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        visible = false;
        listener.onZoomEnd();
        update();
    }
}

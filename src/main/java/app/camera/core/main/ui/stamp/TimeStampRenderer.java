package app.camera.core.main.ui.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.camera.core.engine.render.OverlayRenderer;
import app.camera.core.main.util.TimeTickHelper;
import app.camera.menu.TimeStampLayoutLoader;

import java.util.Date;

/**
 * Draws the chosen time stamp over the preview, at the bottom right of the capture area, turned
 * with the device. The stamp is rendered into stampBitmap, so PhotoUI can paste the same bitmap
 * into the captured picture at stampRect. While shown it follows the clock minute by minute.
 */
public class TimeStampRenderer extends OverlayRenderer implements TimeTickHelper.Listener {

    public int orientation;
    public TimeStampLayoutLoader.Layout stampInfo;
    public Bitmap stampBitmap;
    public Rect stampSrcRect;
    /**
     * Where the stamp is drawn, in renderer view pixels.
     */
    public Rect stampRect;
    /**
     * A placement chosen elsewhere (restored from pref_time_stamp_draw_rect); null places the
     * stamp at the bottom right of the capture area.
     */
    public Rect drawRect;

    private final Context context;
    private final TimeTickHelper timeTickHelper;
    private float aspectRatio = 4f / 3f;
    private Date time;
    private final int margin;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeStampRenderer(Context context, TimeTickHelper timeTickHelper) {
        this.context = context;
        this.timeTickHelper = timeTickHelper;
        float density = context.getResources().getDisplayMetrics().density;
        margin = (int) (16 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        visible = false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 1.0 for square layouts, where the capture area is the centred square of the preview.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        update();
    }

    public void setLayout(TimeStampLayoutLoader.Layout layout) {
        stampInfo = layout;
    }

    public void setStampBitmap(Bitmap bitmap) {
        stampBitmap = bitmap;
        stampSrcRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Fixes the stamp time; null follows the clock.
     */
    public void setTime(Date time) {
        this.time = time;
        update();
    }

    /**
     * Renders the stamp again (when shown with a layout) and redraws. A hidden stamp stops
     * following the clock.
     */
    @Override
    public void update() {
        if (visible && stampInfo != null) {
            renderStamp();
        } else {
            timeTickHelper.removeListener(this);
        }
        super.update();
    }

    @Override
    public void onTimeTick() {
        update();
    }

    private void renderStamp() {
        String[] lines = stampInfo.getLines(time != null ? time : new Date());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        int pad = margin / 4;
        Bitmap bitmap = Bitmap.createBitmap((int) width + 2 * pad, (int) (lineHeight * lines.length) + 2 * pad,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], pad, pad + i * lineHeight - metrics.ascent, textPaint);
        }
        setStampBitmap(bitmap);

        if (drawRect != null) {
            stampRect = new Rect(drawRect.left, drawRect.top,
                    drawRect.left + bitmap.getWidth(), drawRect.top + bitmap.getHeight());
        } else {
            // The capture area is the whole view, or its centred square for 1:1 layouts.
            int areaRight = getWidth();
            int areaBottom = getHeight();
            if (aspectRatio == 1.0f) {
                int side = Math.min(getWidth(), getHeight());
                areaRight = (getWidth() + side) / 2;
                areaBottom = (getHeight() + side) / 2;
            }
            stampRect = new Rect(areaRight - margin - bitmap.getWidth(), areaBottom - margin - bitmap.getHeight(),
                    areaRight - margin, areaBottom - margin);
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        update();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (stampInfo == null) {
            return;
        }
        // PhotoUI.onPause drops all tick listeners, so the stamp joins again when next drawn.
        if (!timeTickHelper.listeners.contains(this)) {
            timeTickHelper.addListener(this);
        }
        canvas.save();
        canvas.rotate((360 - orientation) % 360, stampRect.centerX(), stampRect.centerY());
        canvas.drawBitmap(stampBitmap, stampSrcRect, stampRect, null);
        canvas.restore();
    }
}

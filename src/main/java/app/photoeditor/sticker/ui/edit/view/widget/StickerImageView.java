package app.photoeditor.sticker.ui.edit.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import decorate.DecorateView;

/**
 * The sticker placed on the photo. stickerMatrix maps the sticker's pixels to photo pixels and
 * pipMatrix (shared with the editor) maps photo pixels to this view. The sticker is drawn with its
 * alpha, blur radius and colour; one finger moves it and two fingers scale it. Until applying is
 * set, a frame marks it as the sticker being edited.
 */
public class StickerImageView extends DecorateView {
    public boolean applying = true;
    /** The editor's picture area; the eraser sizes its brush from its width. */
    public final View contentView;
    public final Matrix pipMatrix;
    public final Matrix stickerMatrix = new Matrix();

    private Bitmap source;
    private Bitmap rendered;
    private int blurRadius;
    private int color;
    private float rotation;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] point = new float[2];
    private float lastX, lastY, lastDistance;

    public StickerImageView(Context context, View contentView, Matrix pipMatrix) {
        super(context);
        this.contentView = contentView;
        this.pipMatrix = pipMatrix;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Places a new sticker in the middle of a photo of the given size, 40 % of its shorter side
     * wide, with full alpha, no blur, no colour and no rotation.
     */
    public void setSticker(Bitmap bitmap, int photoWidth, int photoHeight) {
        source = bitmap;
        blurRadius = 0;
        color = 0;
        rotation = 0;
        paint.setAlpha(255);
        float scale = Math.min(photoWidth, photoHeight) * 0.4f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        stickerMatrix.setScale(scale, scale);
        stickerMatrix.postTranslate((photoWidth - bitmap.getWidth() * scale) / 2, (photoHeight - bitmap.getHeight() * scale) / 2);
        applying = false;
        render();
    }

    public boolean hasSticker() {
        return source != null;
    }

    /** The sticker's own pixels, without blur or colour. */
    public Bitmap getSourceBitmap() {
        return source;
    }

    /** Replaces the sticker's pixels (same size), keeping its place, blur and colour. */
    public void setStickerBitmap(Bitmap bitmap) {
        source = bitmap;
        render();
    }

    /** The sticker as it is drawn: blurred and coloured. */
    public Bitmap getSavedStickerBitmap() {
        return rendered;
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    public void setBlurSticker(int radius) {
        blurRadius = radius;
        render();
    }

    /** 0 keeps the sticker's own colours. */
    public int getStickerColor() {
        return color;
    }

    public void setStickerColor(int color) {
        this.color = color;
        render();
    }

    /** Turns the sticker about its centre to the given angle in degrees. */
    public void setStickerRotation(float degrees) {
        point[0] = source.getWidth() / 2f;
        point[1] = source.getHeight() / 2f;
        stickerMatrix.mapPoints(point);
        stickerMatrix.postRotate(degrees - rotation, point[0], point[1]);
        rotation = degrees;
        invalidate();
    }

    /** Sticker pixels to view coordinates. */
    public void getDisplayMatrix(Matrix out) {
        out.set(stickerMatrix);
        out.postConcat(pipMatrix);
    }

    /** Applies a warp given in view coordinates to the sticker's placement. */
    public void concatViewWarp(Matrix warp) {
        getDisplayMatrix(displayMatrix);
        displayMatrix.postConcat(warp);
        pipMatrix.invert(inverse);
        displayMatrix.postConcat(inverse);
        stickerMatrix.set(displayMatrix);
        invalidate();
    }

    /** Draws the sticker on a canvas in photo pixels, as it is placed. */
    public void drawOnPhoto(Canvas canvas) {
        canvas.drawBitmap(rendered, stickerMatrix, paint);
    }

    @Override
    public boolean hitTest(float x, float y) {
        if (source == null) {
            return false;
        }
        getDisplayMatrix(displayMatrix);
        displayMatrix.invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= source.getWidth() && point[1] <= source.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rendered == null) {
            return;
        }
        getDisplayMatrix(displayMatrix);
        canvas.drawBitmap(rendered, displayMatrix, paint);
        if (!applying) {
            float w = rendered.getWidth(), h = rendered.getHeight();
            float[] corners = {0, 0, w, 0, w, h, 0, h};
            displayMatrix.mapPoints(corners);
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }

    /** A touch that starts on the sticker selects it and moves or scales it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitTest(event.getX(), event.getY())) {
                    return false;
                }
                applying = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on moving with the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_MOVE:
                pipMatrix.invert(inverse);
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        point[0] = (event.getX(0) + event.getX(1)) / 2;
                        point[1] = (event.getY(0) + event.getY(1)) / 2;
                        inverse.mapPoints(point);
                        float factor = distance / lastDistance;
                        stickerMatrix.postScale(factor, factor, point[0], point[1]);
                    }
                    lastDistance = distance;
                } else {
                    point[0] = event.getX() - lastX;
                    point[1] = event.getY() - lastY;
                    inverse.mapVectors(point);
                    stickerMatrix.postTranslate(point[0], point[1]);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        invalidate();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Rebuilds the drawn bitmap from the source with the blur radius and the colour. */
    private void render() {
        Bitmap result = blurRadius > 0 ? blur(source, blurRadius) : source;
        if (color != 0) {
            Bitmap tinted = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            Paint tint = new Paint();
            tint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            new Canvas(tinted).drawBitmap(result, 0, 0, tint);
            result = tinted;
        }
        rendered = result;
        invalidate();
    }

    /** Three box-blur passes (close to a gaussian) on premultiplied channels. */
    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        float[][] channels = new float[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = (p >>> 24) / 255f;
            channels[0][i] = p >>> 24;
            channels[1][i] = ((p >> 16) & 0xFF) * a;
            channels[2][i] = ((p >> 8) & 0xFF) * a;
            channels[3][i] = (p & 0xFF) * a;
        }
        float[] tmp = new float[w * h];
        for (float[] channel : channels) {
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(channel, tmp, w, h, radius, 1, w);
                boxBlur(tmp, channel, h, w, radius, w, 1);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            float a = channels[0][i];
            float k = a > 0 ? 255f / a : 0;
            pixels[i] = (Math.round(a) << 24) | (clamp(channels[1][i] * k) << 16) | (clamp(channels[2][i] * k) << 8) | clamp(channels[3][i] * k);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Box blur along one direction: lines of length n, count lines, step between neighbours
     * inside a line and lineStep between lines. Outside the bitmap counts as transparent.
     */
    private static void boxBlur(float[] in, float[] out, int n, int count, int r, int step, int lineStep) {
        float div = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            float sum = 0;
            for (int i = 0; i <= r && i < n; i++) {
                sum += in[base + i * step];
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = sum / div;
                if (i + r + 1 < n) {
                    sum += in[base + (i + r + 1) * step];
                }
                if (i - r >= 0) {
                    sum -= in[base + (i - r) * step];
                }
            }
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}

package app.camera.core.main.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.camera.filter.MaskItem;
import app.camera.filter.ShapeSettings;

/**
 * Renders a photo the way the preview shows it and passes the result to the listener. Runs on the
 * GL thread (queued after any pending filter load) but needs no GPU: the steps of the preview
 * shader are applied to the pixel array — skin smoothing, the chosen filter at its intensity (or
 * the cell filters of a multi-filter layout), then the touch blur — after the square crop of 1:1
 * layouts. The request owns the bitmap and recycles it.
 */
public class BitmapCaptureRequest implements Runnable {
    public final FilterSettings settings;
    public final Bitmap bitmap;
    public final int orientation;
    public final FilterSettings.Listener listener;
    /**
     * Thumbnail pass flag, handed back unchanged.
     */
    public final boolean thumbnailPass;

    /**
     * frontCamera is not needed: the decoded photo is already mirrored as the preview is.
     */
    public BitmapCaptureRequest(FilterSettings settings, Bitmap bitmap, boolean frontCamera, int orientation,
                                FilterSettings.Listener listener, boolean thumbnailPass) {
        this.settings = settings;
        this.bitmap = bitmap;
        this.orientation = orientation;
        this.listener = listener;
        this.thumbnailPass = thumbnailPass;
    }

    @Override
    public void run() {
        settings.deliver(listener, render(), orientation, thumbnailPass);
    }

    private Bitmap render() {
        ShapeRenderer renderer = settings.renderer;
        ShapeOverlay overlay = settings.shapeOverlay;
        MaskItem filter;
        float intensity;
        float smoothing;
        synchronized (renderer) {
            filter = renderer.filter;
            intensity = renderer.intensity;
            smoothing = renderer.beautyFilter.smoothing;
        }
        int fullWidth = bitmap.getWidth();
        int fullHeight = bitmap.getHeight();
        ShapeSettings shapes;
        MaskItem[] cells = null;
        Rect crop;
        boolean blur;
        float blurX, blurY;
        synchronized (overlay) {
            shapes = settings.shapesEnabled ? overlay.shapes : null;
            if (shapes != null) {
                cells = shapes.cells.clone();
            }
            crop = overlay.getCropRect(fullWidth, fullHeight);
            blur = overlay.isBlurActive();
            // The blur center in pixels of the uncropped photo.
            blurX = overlay.blurCenter.x * fullWidth;
            blurY = overlay.blurCenter.y * fullHeight;
        }
        float radius = renderer.blurParams.radius;

        int w = crop.width();
        int h = crop.height();
        int longer = Math.max(fullWidth, fullHeight);
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, crop.left, crop.top, w, h);
        int[] out = src.clone();

        if (smoothing > 0f) {
            int[] soft = boxBlur(src, w, h, ShapeRenderer.smoothRadius(longer));
            for (int i = 0; i < out.length; i++) {
                out[i] = smooth(src[i], soft[i], smoothing);
            }
        }
        int[] blurred = blur ? boxBlur(src, w, h, ShapeRenderer.blurRadius(longer)) : null;

        Rect area = new Rect(0, 0, w, h);
        if (cells == null) {
            apply(out, blurred, w, area, crop, filter, intensity, blurX, blurY, radius, longer);
        } else {
            for (int i = 0; i < cells.length; i++) {
                apply(out, blurred, w, shapes.cellRect(area, i), crop, cells[i], cells[i].intensity,
                        blurX, blurY, radius, longer);
            }
        }

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        bitmap.recycle();
        return result;
    }

    /**
     * Filters region of out and, with blurred, mixes in the filtered blurred image by the distance
     * from the blur center (blurX, blurY on the uncropped photo), in longer-side units.
     */
    private static void apply(int[] out, int[] blurred, int w, Rect region, Rect crop, MaskItem filter,
                              float amount, float blurX, float blurY, float radius, int longer) {
        for (int y = region.top; y < region.bottom; y++) {
            for (int x = region.left; x < region.right; x++) {
                int i = y * w + x;
                int c = filter.apply(out[i], amount);
                if (blurred != null) {
                    float dx = (crop.left + x + 0.5f - blurX) / longer;
                    float dy = (crop.top + y + 0.5f - blurY) / longer;
                    float t = ShapeRenderer.blurWeight((float) Math.sqrt(dx * dx + dy * dy), radius);
                    if (t > 0f) {
                        int b = filter.apply(blurred[i], amount);
                        c = mix(c, b, t);
                    }
                }
                out[i] = c;
            }
        }
    }

    /**
     * Edge-preserving mix towards the local average: full strength on flat areas, none where the
     * brightness differs by a quarter or more.
     */
    private static int smooth(int c, int soft, float amount) {
        float edge = Math.abs(luma(c) - luma(soft)) / 255f;
        float t = amount * Math.max(0f, 1f - 4f * edge);
        return t > 0f ? mix(c, soft, t) : c;
    }

    private static float luma(int c) {
        return 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
    }

    private static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int g = Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int bl = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        return (a & 0xff000000) | (r << 16) | (g << 8) | bl;
    }

    /**
     * Box average over (2 * radius + 1) pixels each way, edges repeated; horizontal then vertical.
     */
    private static int[] boxBlur(int[] src, int w, int h, int radius) {
        int[] tmp = new int[src.length];
        int[] dst = new int[src.length];
        boxPass(src, tmp, w, h, 1, w, radius);
        boxPass(tmp, dst, h, w, w, 1, radius);
        return dst;
    }

    /**
     * Averages lines of n pixels; step is the distance between pixels of a line and lineStep the
     * distance between lines.
     */
    private static void boxPass(int[] in, int[] out, int n, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sr = 0, sg = 0, sb = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[base + Math.min(Math.max(k, 0), n - 1) * step];
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < n; i++) {
                out[base + i * step] = 0xff000000 | (sr / size) << 16 | (sg / size) << 8 | (sb / size);
                int add = in[base + Math.min(i + radius + 1, n - 1) * step];
                int drop = in[base + Math.max(i - radius, 0) * step];
                sr += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                sb += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}

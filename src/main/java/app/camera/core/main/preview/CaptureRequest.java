package app.camera.core.main.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Captures the current preview frame for multi-cell layouts: draws it on the GL thread, reads it
 * back with glReadPixels, applies the square crop of 1:1 layouts and passes it to the listener
 * (thumbnail pass false). Only a device GPU yields real pixels.
 */
public class CaptureRequest implements Runnable {
    public final FilterSettings settings;
    public final int orientation;
    public final FilterSettings.Listener listener;

    /**
     * frontCamera is not needed: the preview frame is already mirrored.
     */
    public CaptureRequest(FilterSettings settings, boolean frontCamera, int orientation,
                          FilterSettings.Listener listener) {
        this.settings = settings;
        this.orientation = orientation;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The GL surface size; the view size until the surface has reported one.
        int w = settings.width > 0 ? settings.width : settings.surfaceView.getWidth();
        int h = settings.height > 0 ? settings.height : settings.surfaceView.getHeight();
        w = Math.max(1, w);
        h = Math.max(1, h);
        settings.drawFrame();
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);

        Rect crop;
        synchronized (settings.shapeOverlay) {
            crop = settings.shapeOverlay.getCropRect(w, h);
        }
        int cw = crop.width();
        int ch = crop.height();
        int[] pixels = new int[cw * ch];
        // GL rows run bottom-up.
        for (int y = 0; y < ch; y++) {
            int row = h - 1 - (crop.top + y);
            for (int x = 0; x < cw; x++) {
                int i = (row * w + crop.left + x) * 4;
                pixels[y * cw + x] = 0xff000000 | (rgba.get(i) & 0xff) << 16
                        | (rgba.get(i + 1) & 0xff) << 8 | (rgba.get(i + 2) & 0xff);
            }
        }
        Bitmap result = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, cw, 0, 0, cw, ch);
        settings.deliver(listener, result, orientation, false);
    }
}

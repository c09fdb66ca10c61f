/*
 * Checks that a BitmapCaptureRequest, run to completion on its own thread, hands the listener a
 * bitmap with the chosen colour filter, skin smoothing or touch blur applied, and passes the
 * rotation and thumbnail flag through unchanged. The tests build synthetic photos (one flat
 * colour, or seeded grey noise) and judge the output by exact pixels or by the mean and standard
 * deviation of the green channel over squares.
 */
package app.camera.core.main.preview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCaptureRequestTest {
    /**
     * Width of every test bitmap; the height comes from the pixel count, 80 rows for fill and 100
     * for noise.
     */
    private static final int W = 100;
    private final FilterSettings settings = new FilterSettings(RuntimeEnvironment.getApplication());
    /**
     * The three arguments of the last onCapturedBitmap call: bitmap, rotation, thumbnail flag.
     */
    private final Object[] delivered = new Object[3];

    /** FilterTable: Mono (303) is saturation 0; Peach (24) is brightness +8, then red x1.08, blue x0.92. */
    @Test
    public void appliesTheChosenFilterAtItsIntensity() throws Exception {
        int[] photo = fill(Color.rgb(200, 100, 50));
        choose(303, 1f);
        assertEquals(Color.rgb(118, 118, 118), capture(photo, true)[0]);
        // Half intensity blends halfway towards the full result: (200+118)/2=159, (100+118)/2=109,
        // (50+118)/2=84.
        choose(303, 0.5f);
        assertEquals(Color.rgb(159, 109, 84), capture(photo, false)[0]);
        // 200,100,50 plus 8 gives 208,108,58; 208×1.08≈225 and 58×0.92≈53.
        choose(24, 1f);
        assertEquals(Color.rgb(225, 108, 53), capture(photo, false)[0]);
        // At zero intensity every pixel comes back untouched.
        choose(24, 0f);
        assertArrayEquals(photo, capture(photo, false));
    }

    @Test
    public void skinSmoothingSmoothsOnlyAboveZero() throws Exception {
        int[] photo = noise();
        // With no smoothing set, the output matches the input exactly.
        assertArrayEquals(photo, capture(photo, false));
        settings.renderer.beautyFilter.smoothing = 0.8f;
        int[] smooth = capture(photo, true);
        // The square 0 to 100 covers the whole 100x100 image, so noise must fall below 70% overall
        // while the mean stays within 2 levels.
        assertTrue(spread(smooth, 0, W) < 0.7 * spread(photo, 0, W));
        assertEquals(mean(photo), mean(smooth), 2);
    }

    /** A touch at a quarter of the width and height, as PhotoUI sets it: sharp around there, blurred far away. */
    @Test
    public void touchBlurBlursAwayFromItsCentre() throws Exception {
        int[] photo = noise();
        settings.shapeOverlay.blurOn = true;
        // On the 100x100 noise image this is pixel (25, 25), the middle of the square 15 to 35
        // checked below; 75 to 95 is the far corner.
        settings.shapeOverlay.blurCenter.set(0.25f, 0.25f);
        int[] out = capture(photo, false);
        assertEquals(spread(photo, 15, 35), spread(out, 15, 35), 0.01);
        assertTrue(spread(out, 75, 95) < 0.5 * spread(photo, 75, 95));
    }

    /** Sets the filter the way FilterController does on a selection. */
    private void choose(int id, float intensity) {
        settings.filterId = id;
        synchronized (settings.renderer) {
            settings.reloadFilter();
        }
        settings.renderer.setIntensity(intensity);
    }

    /** Runs the request on a thread of its own, as on the GL thread, and returns what the listener got. */
    private int[] capture(int[] pixels, boolean thumbnail) throws Exception {
        FilterSettings.Listener listener = (FilterSettings.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FilterSettings.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCapturedBitmap")) {
                        System.arraycopy(args, 0, delivered, 0, 3);
                    }
                    // Returning null from a method declared boolean would fail on unboxing, so
                    // such calls get false.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        Bitmap photo = Bitmap.createBitmap(pixels, W, pixels.length / W, Bitmap.Config.ARGB_8888);
        Thread gl = new Thread(new BitmapCaptureRequest(settings, photo, false, 90, listener, thumbnail));
        gl.start();
        // join makes the request finish before its results are read; the idle then runs anything
        // it posted to the main looper.
        gl.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, delivered[1]);
        assertEquals(thumbnail, delivered[2]);
        Bitmap result = (Bitmap) delivered[0];
        int[] out = new int[result.getWidth() * result.getHeight()];
        // Stride W assumes the result keeps the photo's width.
        result.getPixels(out, 0, W, 0, 0, W, result.getHeight());
        return out;
    }

    private static int[] fill(int color) {
        int[] pixels = new int[W * 80];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    /** Grey 128 with a little noise, as skin under a camera sensor. */
    private static int[] noise() {
        Random random = new Random(7);
        int[] pixels = new int[W * W];
        for (int i = 0; i < pixels.length; i++) {
            // Values range from 108 to 148; the fixed seed makes every run give the same photo.
            int v = 128 + random.nextInt(41) - 20;
            pixels[i] = Color.rgb(v, v, v);
        }
        return pixels;
    }

    private static double mean(int[] pixels) {
        double sum = 0;
        for (int c : pixels) {
            sum += Color.green(c);
        }
        return sum / pixels.length;
    }

    /** Standard deviation of the green channel over the square [from, to) x [from, to). */
    private static double spread(int[] pixels, int from, int to) {
        double sum = 0, squares = 0;
        int n = (to - from) * (to - from);
        for (int y = from; y < to; y++) {
            for (int x = from; x < to; x++) {
                int g = Color.green(pixels[y * W + x]);
                sum += g;
                squares += g * g;
            }
        }
        // Variance is the mean of squares minus the squared mean; n is the side squared, 400 for
        // [15, 35).
        return Math.sqrt(squares / n - (sum / n) * (sum / n));
    }
}

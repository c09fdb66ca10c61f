package app.photo.lib.image.task.decode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sellatia.camera.camera.main.CameraHost;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The decode of the capture job, as PhotoModule.requestDecodeBitmap runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeBitmapTaskTest {
    private final List<String> events = new ArrayList<>();

    private List<String> decode(byte[] jpeg, boolean mirror) {
        events.clear();
        new DecodeBitmapTask(90, 90, mirror, DecodeBitmapTask.DecodeMode.IMAGE, 512,
                new DecodeBitmapTask.DecodeCallback() {
                    @Override
                    public void onLoadThumbBitmap(Bitmap thumb, boolean changed) {
                        events.add("thumb " + describe(thumb) + " " + changed);
                    }

                    @Override
                    public void onLoadBitmap(Bitmap full, boolean changed) {
                        events.add("full " + describe(full) + " " + changed);
                    }
                }).execute(jpeg);
        assertTrue(CameraHost.waitUntil(() -> String.join(",", events).contains("full")));
        return events;
    }

    /** Size, and the colours at the top and at the bottom. */
    private static String describe(Bitmap b) {
        return b == null ? "null" : b.getWidth() + "x" + b.getHeight() + " " + name(b.getPixel(b.getWidth() / 2, 2))
                + "/" + name(b.getPixel(b.getWidth() / 2, b.getHeight() - 3));
    }

    private static String name(int pixel) {
        return Color.red(pixel) > 200 ? "red" : Color.blue(pixel) > 200 ? "blue" : "?";
    }

    @Test
    public void thumbnailThenFullBitmapTurnedAndMirrored() {
        // 64x32: the left half red, the right half blue
        Bitmap photo = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);

        // turned back a quarter (capture orientation 90): the right side goes to the top, or after
        // the mirror the left one
        assertEquals(List.of("thumb 16x32 red/blue false", "full 32x64 red/blue false"), decode(jpeg.toByteArray(), true));
        assertEquals(List.of("thumb 16x32 blue/red false", "full 32x64 blue/red false"), decode(jpeg.toByteArray(), false));
        // a JPEG that cannot be decoded still ends the capture, with no bitmap
        assertEquals(List.of("full null false"), decode(new byte[] {1, 2, 3}, false));
    }
}

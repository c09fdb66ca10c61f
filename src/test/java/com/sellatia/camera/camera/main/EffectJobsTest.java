package com.sellatia.camera.camera.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.camera.CaptureView;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import app.camera.overlay.FilterTable;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Filters, beauty, screen layouts, touch blur, focus and zoom, and the time stamp, from the launcher start,
 * through the camera screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class EffectJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraHost host;

    @After
    public void tearDown() {
        CameraHost.Device.picture = null;
        if (host != null) {
            host.finish();
        }
    }

    @Test
    public void filters() throws Exception {
        AppSettings.writeNewFilterIds(app, new ArrayList<>(Arrays.asList(303, 305)));
        start();
        click(R.id.rlt_cam_filter);
        assertEquals(View.VISIBLE, host.view(R.id.submenu_filter).getVisibility());
        // closed, and opened again before the strip has slid out: it stays open
        host.view(R.id.submenu_filter).findViewById(R.id.btn_submenu_close).performClick();
        click(R.id.rlt_cam_filter);
        assertEquals(View.VISIBLE, host.view(R.id.submenu_filter).getVisibility());
        assertEquals(1f, host.view(R.id.submenu_filter).getAlpha(), 0f);
        SubMenuContainer menu = host.view(R.id.filter_container);
        ImageMenuView mono = (ImageMenuView) menu.findMenuLayout(FilterTable.find(303), false);
        assertEquals(View.VISIBLE, mono.newItemView.getVisibility());
        mono.performClick();
        host.idle(300);
        assertEquals("303", filter());
        assertEquals(View.GONE, mono.newItemView.getVisibility());
        assertEquals(Arrays.asList(305), AppSettings.readNewFilterIds(app));

        // favourites: a long press puts a copy in front of the favourite header, a second one removes it
        mono.performLongClick();
        assertEquals(303, ((ImageMenuView) menu.container.getChildAt(0)).getItem().id);
        assertEquals(menu.favoriteHeader, menu.container.getChildAt(1));
        assertEquals("303", prefs().getString("app_pref_camera_filter_favorites_key", null));
        mono.performLongClick();
        assertEquals(FilterTable.menuItems.length, menu.container.getChildCount());
        assertNull(prefs().getString("app_pref_camera_filter_favorites_key", null));

        // a fling left on the preview picks the next filter of the strip, a fling right the previous
        fling(-200);
        assertEquals("305", filter());
        fling(200);
        assertEquals("303", filter());

        // intensity 100 %: saved for the filter, and the photo is fully filtered
        drag(host.view(R.id.seekbar_filter));
        assertEquals(1f, prefs().getFloat("app_pref_filter_value_303", 0f), 0.01f);
        int red = Color.rgb(200, 60, 40);
        Bitmap photo = shoot(CameraHost.jpeg(640, 480, red));
        assertColor(filtered(303, red, 1f), photo.getPixel(320, 240));

        // multi-filter layout 101: its two cells get their filters 203 and 24 (at the default 50 %)
        host.view(R.id.fml_cam_shutter_back).performClick();
        click(R.id.btn_multicapture);
        click(R.id.tab_multifilter);
        ((SubMenuContainer) host.view(R.id.multifilter_container)).getMenuView(0).performClick();
        int sky = Color.rgb(70, 110, 190);
        photo = shoot(CameraHost.jpeg(640, 480, sky));
        assertColor(filtered(203, sky, 0.5f), photo.getPixel(160, 240));
        assertColor(filtered(24, sky, 0.5f), photo.getPixel(480, 240));
    }

    @Test
    public void beauty() throws Exception {
        start();
        click(R.id.rlt_cam_beauty);
        assertEquals(View.VISIBLE, host.view(R.id.submenu_beauty).getVisibility());
        drag(host.view(R.id.seekbar_skinsmoothing));
        assertEquals(1f, host.ui().mPreferences.getFloat("pref_camera_beauty_value_key", 0f), 0.01f);
        // stripes 40 grey levels apart, as skin texture, come out flattened
        assertTrue(spread(shoot(stripes(Color.rgb(110, 110, 110), Color.rgb(150, 150, 150))), 300, 240) < 20);
        // the camera's saved level comes back with the next start, on the bar and in the next photo
        host.finish();
        start();
        assertEquals(100, ((SeekBar) host.view(R.id.seekbar_skinsmoothing)).getProgress());
        assertTrue(spread(shoot(stripes(Color.rgb(110, 110, 110), Color.rgb(150, 150, 150))), 300, 240) < 20);
    }

    @Test
    public void collage() throws Exception {
        start();
        click(R.id.btn_multicapture);
        click(R.id.tab_multicapture);
        ((SubMenuContainer) host.view(R.id.multicapture_container)).getMenuView(3).performClick(); // layout 1: 2x1
        CaptureView cells = host.ui().mCaptureView;
        host.view(R.id.shutter_button).performClick();
        assertTrue(CameraHost.waitUntil(() -> cells.capturedBitmap != null && host.ui().isShutterButtonEnabled()));
        // the first shot fills the left cell only and does not complete
        Bitmap part = cells.capturedBitmap;
        assertEquals(255, Color.alpha(part.getPixel(part.getWidth() / 4, part.getHeight() / 2)));
        assertEquals(0, Color.alpha(part.getPixel(part.getWidth() * 3 / 4, part.getHeight() / 2)));
        assertNull(host.activity.getAfterCaptureFragment());
        // the second completes it: the collage goes to the after-capture screen (frame toggle shown) and MediaStore
        Bitmap photo = shoot(null);
        assertEquals(2, host.activity.getAfterCaptureFragment().colCount);
        assertEquals(View.VISIBLE, host.view(R.id.btn_photo_frame).getVisibility());
        assertEquals(part.getWidth(), photo.getWidth());
    }

    @Test
    public void touchBlur() throws Exception {
        start();
        click(R.id.btn_blur);
        // before any tap the sharp spot is the middle
        Bitmap untouched = shoot(stripes(Color.BLACK, Color.WHITE));
        assertTrue(spread(untouched, 320, 240) > 200);
        assertTrue(spread(untouched, 40, 40) < 40);
        click(R.id.fml_cam_shutter_back);
        View overlay = host.view(R.id.render_overlay);
        float x = overlay.getWidth() / 4f, y = overlay.getHeight() / 4f;
        CameraHost.touch(overlay, x, y, x, y);
        host.focused();
        // black and white stripes: sharp around the tapped quarter point, blurred at the opposite one
        Bitmap photo = shoot(stripes(Color.BLACK, Color.WHITE));
        assertTrue(spread(photo, 160, 120) > 200);
        assertTrue(spread(photo, 480, 360) < 40);
    }

    @Test
    @Config(shadows = Lens.class)
    public void focusAndZoom() {
        start();
        View overlay = host.view(R.id.render_overlay);
        float x = overlay.getWidth() / 4f, y = overlay.getHeight() / 4f;
        assertNull(params().getFocusAreas());
        assertEquals(0, painted(overlay, null));
        CameraHost.touch(overlay, x, y, x, y);
        host.idle(100);
        assertTrue(!params().getFocusAreas().get(0).rect.contains(0, 0)); // an area off the centre
        assertTrue(painted(overlay, null) > 0); // the focus ring
        pinch(overlay, 80, 260);
        assertTrue(params().getZoom() > 0);
    }

    @Test
    public void timeStamp() throws Exception {
        start();
        click(R.id.btn_time_selection);
        ViewGroup choices = host.view(R.id.time_selection_view);
        assertEquals(View.VISIBLE, choices.getVisibility());
        View overlay = host.view(R.id.render_overlay);
        assertEquals(0, painted(overlay, null));
        choices.getChildAt(1).performClick(); // the first stamp layout
        host.idle(300);
        assertEquals(1, prefs().getInt("app_pref_time_stamp_selected", 0));
        Rect stamp = host.ui().mTimeStampRenderer.stampRect;
        int shown = painted(overlay, stamp);
        assertTrue(shown > 0);
        assertEquals(shown, painted(overlay, null));
        // a dark photo in the preview's shape gets the stamp at the same place, scaled, and nowhere else
        Bitmap photo = shoot(CameraHost.jpeg(480, 640, Color.BLACK));
        float s = (float) photo.getWidth() / overlay.getWidth();
        Rect drawn = new Rect((int) (stamp.left * s), (int) (stamp.top * s), (int) (stamp.right * s), (int) (stamp.bottom * s));
        assertTrue(count(photo, drawn, 8) > 0);
        drawn.inset(-4, -4);
        assertEquals(count(photo, drawn, 8), count(photo, null, 8));
    }

    /** A camera that also zooms, as most phones do. */
    @Implements(Camera.class)
    public static class Lens extends CameraHost.Device {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            if (p.get("max-zoom") == null) {
                p.unflatten(p.flatten() + ";zoom-supported=true;max-zoom=4;zoom=0;zoom-ratios=100,150,200,250,300");
            }
            return p;
        }
    }

    private void start() {
        host = CameraHost.start(CameraHost.launcher());
        ((Switch) host.view(R.id.swt_cam_autosave)).setChecked(true);
        host.idle(100);
    }

    private void click(int id) {
        host.view(id).performClick();
        host.idle(500);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private String filter() {
        return prefs().getString("app_pref_camera_filter_key", null);
    }

    private Camera.Parameters params() {
        return host.activity.mCurrentModule.mCameraDevice.getParameters();
    }

    /**
     * The camera device will hand over the JPEG (null: none, a preview capture); presses the shutter, waits
     * for the after-capture screen to get the MediaStore row and returns the saved photo.
     */
    private Bitmap shoot(byte[] jpeg) throws Exception {
        CameraHost.Device.picture = jpeg;
        host.view(R.id.shutter_button).performClick();
        assertTrue(CameraHost.waitUntil(() -> host.activity.getAfterCaptureFragment() != null
                && host.activity.getAfterCaptureFragment().imageUri != null));
        Uri uri = host.activity.getAfterCaptureFragment().imageUri;
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A 640x480 JPEG of vertical stripes, 4 pixels wide. */
    private static byte[] stripes(int a, int b) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                bitmap.setPixel(x, y, x / 4 % 2 == 0 ? a : b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The colour FilterTable defines for the filter, drawn through its ColorMatrix, mixed in by amount. */
    private static int filtered(int id, int color, float amount) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setColorFilter(new ColorMatrixColorFilter(FilterTable.find(id).matrix));
        new Canvas(b).drawPaint(paint);
        int f = b.getPixel(0, 0), mixed = Color.BLACK;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = color >> shift & 0xff;
            mixed |= Math.round(c + ((f >> shift & 0xff) - c) * amount) << shift;
        }
        return mixed;
    }

    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 6);
        }
    }

    /** Highest minus lowest green value along 40 pixels of a row. */
    private static int spread(Bitmap b, int x, int y) {
        int min = 255, max = 0;
        for (int i = x - 20; i < x + 20; i++) {
            min = Math.min(min, Color.green(b.getPixel(i, y)));
            max = Math.max(max, Color.green(b.getPixel(i, y)));
        }
        return max - min;
    }

    /** Pixels the view draws inside the rectangle (null: anywhere). */
    private static int painted(View v, Rect r) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return count(b, r, 24);
    }

    /** Pixels in the rectangle (null: all) whose channel at the shift (24 alpha, 8 green) is above 128. */
    private static int count(Bitmap b, Rect r, int shift) {
        r = r != null ? r : new Rect(0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, b.getHeight()); y++) {
            for (int x = Math.max(r.left, 0); x < Math.min(r.right, b.getWidth()); x++) {
                n += (b.getPixel(x, y) >>> shift & 0xff) > 128 ? 1 : 0;
            }
        }
        return n;
    }

    private void fling(float dx) {
        View overlay = host.view(R.id.render_overlay);
        float x = overlay.getWidth() / 2f, y = overlay.getHeight() / 2f;
        CameraHost.touch(overlay, x, y, x + dx / 2, y, x + dx, y);
        host.idle(300);
    }

    /** Drags the seek bar's thumb from its left to its right end. */
    private void drag(View bar) {
        float y = bar.getHeight() / 2f;
        CameraHost.touch(bar, bar.getPaddingLeft(), y, bar.getWidth() / 2f, y, bar.getWidth() - bar.getPaddingRight(), y);
        host.idle(100);
    }

    /** Two fingers in the middle of the view, moving apart from one distance to the other. */
    private static void pinch(View v, float from, float to) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        CameraHost.send(v, 0, MotionEvent.ACTION_DOWN, x - from / 2, y);
        for (int i = 0; i <= 3; i++) {
            float h = from / 2 + (to - from) / 6 * i;
            CameraHost.send(v, i + 1, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : MotionEvent.ACTION_MOVE, x - h, y, x + h, y);
        }
        CameraHost.send(v, 5, MotionEvent.ACTION_POINTER_UP | 1 << 8, x - to / 2, y, x + to / 2, y);
        CameraHost.send(v, 6, MotionEvent.ACTION_UP, x - to / 2, y);
        ShadowLooper.idleMainLooper();
    }
}

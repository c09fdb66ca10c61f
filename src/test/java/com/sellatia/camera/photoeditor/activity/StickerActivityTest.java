/*
 * Drives the sticker editor under Robolectric with native graphics, so bitmaps hold real pixels.
 * Each test starts the activity on a freshly written JPEG, picks a sticker through the real tab
 * strip and grid, then presses buttons by id. Each test then checks pixels in the drawn window,
 * the editor's result bitmap or the saved file. The helpers pick, slide and click each run the
 * main looper afterwards, so posted work runs before the next assertion. DirectAssets makes asset
 * listing yield folder names, which become the tab titles pick searches.
 */
package com.sellatia.camera.photoeditor.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.sticker.frame.StickerGalleryFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.main.CameraHost;
import com.sellatia.camera.main.activity.SaveActivity;
import com.squareup.picasso.PicassoProvider;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.File;
import java.util.LinkedHashSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker editor, started as CameraActivity.goToStickerActivity starts it, with a
 * 400x300 blue photo; stickers come from the asset tabs "dots" (a red disc on transparent ground) and "tiles"
 * (a brown square).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StickerActivityTest.DirectAssets.class)
public class StickerActivityTest {
    /**
     * Written through JPEG at quality 95, so it reads back close to but not equal to this value;
     * assertColor allows for that.
     */
    private static final int PHOTO = Color.rgb(30, 90, 200);
    private static final int RED = Color.rgb(229, 57, 53);
    private static final int TILE = Color.rgb(109, 76, 65);

    /**
     * Kept so finish can take the same activity down through pause, stop and destroy.
     */
    private ActivityController<StickerActivity> controller;
    private StickerActivity activity;

    @Before
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Creating Picasso's provider is how Picasso gets its context when no full app start
        // happens.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // With ORIENTATION_NORMAL, the coordinates below take the photo as upright at 400x300,
        // with centre (200, 150).
        Intent intent = new Intent(app, StickerActivity.class)
                .putExtra("path", photo.getPath())
                .putExtra("orientation", ExifInterface.ORIENTATION_NORMAL);
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // before the first idle.
        controller = Robolectric.buildActivity(StickerActivity.class, intent).setup();
        activity = controller.get();
        idle(500);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    @Test
    public void stickerPickedInTabLandsOnPhoto() {
        View options = activity.findViewById(R.id.ll_sticker_options);
        // The sticker options stay invisible until a sticker has been picked.
        assertEquals(View.INVISIBLE, options.getVisibility());
        pick("dots");
        assertEquals(View.VISIBLE, options.getVisibility());
        // on screen: the disc in the middle of the photo, the photo around it
        View photo = activity.pipView;
        // The whole window is drawn into a bitmap because the sticker sits on screen over the
        // photo view, not inside the photo's pixels.
        Bitmap screen = Bitmap.createBitmap(photo.getRootView().getWidth(), photo.getRootView().getHeight(),
                Bitmap.Config.ARGB_8888);
        photo.getRootView().draw(new android.graphics.Canvas(screen));
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        int cx = at[0] + photo.getWidth() / 2, cy = at[1] + photo.getHeight() / 2;
        assertColor(RED, screen.getPixel(cx, cy));
        // The photo keeps its ratio inside the view; e.g. a 800x800 view gives min(2, 2.67) = 2,
        // so 150 photo px is 300 screen px left of centre, off the disc but still on the photo.
        float scale = Math.min(photo.getWidth() / 400f, photo.getHeight() / 300f);
        assertColor(PHOTO, screen.getPixel(cx - (int) (150 * scale), cy));
    }

    @Test
    public void opacityAndRotateChangeSticker() {
        pick("dots");
        click(R.id.btn_sticker_opacity);
        assertEquals(View.VISIBLE, activity.llOptionTransparent.getVisibility());
        // Progress 128 of the bar stands for about half opacity: the expected mix is (129, 73,
        // 126), and the tolerance of 8 covers 128/255 against 0.5.
        slide(R.id.skb_sticker_opacity, 128);
        click(R.id.btn_opacity_ok);
        // half the red disc over the blue photo
        int mixed = activity.createResultBitmap().getPixel(200, 150);
        assertColor(Color.rgb((229 + 30) / 2, (57 + 90) / 2, (53 + 200) / 2), mixed);

        // rotate panel: a square sticker (120 px on the photo) turns about its centre
        pick("tiles");
        Bitmap before = activity.createResultBitmap();
        // The square has half-side 60: (55, 55) lies inside near a corner, while (75, 0) lies
        // outside to the right.
        assertColor(TILE, before.getPixel(200 + 55, 150 + 55));
        assertColor(PHOTO, before.getPixel(200 + 75, 150));
        click(R.id.btn_sticker_rotate);
        assertEquals(View.VISIBLE, activity.llOptionRotate.getVisibility());
        // After turning 45°, (55, 55) falls about 77.8 px along an axis of the square, outside 60;
        // (75, 0) maps to about (53, 53), inside. This is why the two checks swap.
        slide(R.id.sb_sticker_rotate, 45);
        click(R.id.btn_rotate_ok);
        Bitmap after = activity.createResultBitmap();
        assertColor(PHOTO, after.getPixel(200 + 55, 150 + 55));
        assertColor(TILE, after.getPixel(200 + 75, 150));
    }

    @Test
    public void eraserClearsAndUndoBringsBack() {
        pick("dots");
        click(R.id.btn_sticker_eraser);
        idle(500);
        View eraser = activity.eraserView;
        assertEquals(View.VISIBLE, activity.llOptionEraser.getVisibility());
        // Undo stays disabled until a stroke has been made.
        assertFalse(activity.buttonUndo.isEnabled());
        // the editor zooms so that the sticker's centre is in the middle of the photo view
        int[] photo = new int[2];
        int[] view = new int[2];
        activity.pipView.getLocationInWindow(photo);
        eraser.getLocationInWindow(view);
        // dispatchTouchEvent takes coordinates local to the receiving view, so the photo view's
        // centre is shifted by the offset between the two views in the window.
        float x = photo[0] - view[0] + activity.pipView.getWidth() / 2f;
        float y = photo[1] - view[1] + activity.pipView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point with no move make a single tap at the centre.
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        eraser.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Bitmap erased = activity.eraserView.getErasedBitmap();
        int mid = erased.getWidth() / 2;
        // Alpha 0 marks the hole the tap erased.
        assertEquals(0, Color.alpha(erased.getPixel(mid, mid)));
        assertTrue(activity.buttonUndo.isEnabled());

        click(R.id.btn_sticker_undo);
        // erased was fetched before undo and is read again here, so undo and redo must change this
        // same bitmap in place for these checks to see them.
        assertEquals(255, Color.alpha(erased.getPixel(mid, mid)));
        assertTrue(activity.buttonRedo.isEnabled());
        click(R.id.btn_sticker_redo);
        assertEquals(0, Color.alpha(erased.getPixel(mid, mid)));

        // confirmed: the hole is in the sticker on the photo
        click(R.id.btn_eraser_ok);
        assertEquals(View.GONE, activity.flEraserSticker.getVisibility());
        // The blue photo shows through the hole at the sticker's centre.
        assertColor(PHOTO, activity.createResultBitmap().getPixel(200, 150));
    }

    @Test
    public void applySavesPhotoWithStickerAndOpensSaveActivity() {
        pick("dots");
        click(R.id.btn_sticker_apply);
        ShadowActivity shadow = shadowOf(activity);
        CameraHost.waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // peek only looks at the queue; get removes the entry, so a later check would see the next
        // one.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(SaveActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(StickerActivity.REQUEST_CODE, next.requestCode);
        // The saved file's path travels in the "param_path" extra.
        Bitmap saved = BitmapFactory.decodeFile(next.intent.getStringExtra("param_path"));
        // A width of 400 shows the photo is saved at its own size, not at the screen's.
        assertEquals(400, saved.getWidth());
        assertColor(RED, saved.getPixel(200, 150));
        assertColor(PHOTO, saved.getPixel(20, 20));

        // SaveActivity's home button (RESULT_OK) ends the editor too
        shadow.receiveResult(next.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    /** Opens the asset tab of the sticker frame and taps its first sticker. */
    private void pick(String folder) {
        ViewPager pager = activity.findViewById(R.id.vpg_fragment_sticker_frame);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        // If no title matches, tab stays -1; if more than one matches, the last one wins.
        int tab = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (folder.equals(adapter.getPageTitle(i))) {
                tab = i;
            }
        }
        ((SmartTabLayout) activity.findViewById(R.id.stl_fragment_sticker_frame)).getTabAt(tab).performClick();
        idle(500);
        RecyclerView grid = ((StickerGalleryFragment) adapter.getPage(tab)).binding.recycler;
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_sticker_grid_item).performClick();
        idle(100);
    }

    /** Moves a seek bar as the user's finger does: the bar's listener hears a change from the user. */
    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress from code reports fromUser as false, so the listener is then called directly
        // with true, as a drag would.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(50);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private static void idle(long ms) {
        // The main looper's clock moves forward by ms, and tasks due in that span run, including
        // delayed posts.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void assertColor(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by up to 8; alpha is not compared.
        assertEquals(msg, Color.red(expected), Color.red(actual), 8);
        assertEquals(msg, Color.green(expected), Color.green(actual), 8);
        assertEquals(msg, Color.blue(expected), Color.blue(actual), 8);
    }

    /**
     * The host's asset listing as a device gives it: the direct children of a folder (Robolectric's lists
     * the files of its subfolders instead, as "dots/dot_1.png").
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class DirectAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // The older shadow's listing gives paths such as "dots/dot_1.png".
            String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
            // A null listing passes through unchanged.
            if (all == null) {
                return null;
            }
            LinkedHashSet<String> direct = new LinkedHashSet<>();
            for (String name : all) {
                // Each entry is cut at its first slash: "dots/dot_1.png" and "dots/dot_2.png" both
                // give "dots". The LinkedHashSet drops the repeat and keeps the first-seen order.
                direct.add(name.indexOf('/') < 0 ? name : name.substring(0, name.indexOf('/')));
            }
            return direct.toArray(new String[0]);
        }
    }
}

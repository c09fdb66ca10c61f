/*
 * Runs whole user flows in the camera app under Robolectric. Each test calls start() to launch
 * through CameraHost and to set the JPEG the camera device returns. It then presses views by id
 * with click(), which idles the main looper for 500 ms after each press. Results are read from the
 * default shared preferences, from MediaStore, from fragments found by tag, and from the activity
 * intents the shadow records. tearDown clears the static picture and finishes the last host, so no
 * state carries over to the next test. The pixel helpers compare colours with a tolerance, because
 * JPEG round trips shift them.
 */
package com.sellatia.camera.camera.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.camera.menu.FaceRenderer;
import app.camera.menu.LogoController;
import app.camera.menu.MaskAdapter;
import app.camera.render.FaceTracker;
import app.capture.fragment.HashTagListFragment;
import app.capture.fragment.PhotoViewFragment;
import app.gallery.GalleryFragment;
import app.photo.editor.ui.model.Album;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import com.sellatia.camera.photoeditor.activity.StickerActivity;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Masks, the clear dialog, settings, gallery, after-capture screen, hashtags and location, each from the
 * launcher start (CameraHost) through the app's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class ScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // start() replaces this host, and one test starts twice; tearDown finishes whichever host was
    // started last.
    private CameraHost host;

    @After
    public void tearDown() {
        // Device.picture is static, so it is cleared to keep later tests from inheriting this
        // test's capture image.
        CameraHost.Device.picture = null;
        if (host != null) {
            host.finish();
        }
    }

    @Test
    public void faceMaskPickedIsAppliedSavedAndTracked() {
        start();
        click(R.id.rlt_cam_sticker);
        RecyclerView list = host.view(R.id.rcv_mask_list_sticker);
        click(row(list, 1).menuView);
        // The preference holds the mask's id, not its row position.
        assertEquals(((MaskAdapter) list.getAdapter()).items[1].id, prefs().getInt("pref_mask_index", 0));
        assertEquals(View.VISIBLE, row(list, 1).overlayView.getVisibility());
        // preview frames reach the face detector (the stand-in sees no face): a face seen before is dropped
        FaceTracker tracker = host.ui().mPreviewController.shapeOverlay.faceTracker;
        // A face count is set first, so a drop to 0 proves that a preview frame reached the
        // tracker and was processed.
        tracker.lastInfo.numDetectedFaces = 1;
        // 640*480*3/2 is the size of one NV21 frame at 640x480 (12 bits a pixel).
        shadowOf(host.camera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        host.idle(100);
        assertEquals(0, tracker.lastInfo.numDetectedFaces);
    }

    @Test
    public void clearDialogResetsFilterLayoutFlashAndStamp() {
        start();
        click(R.id.rlt_cam_filter);
        SubMenuContainer filters = host.view(R.id.filter_container);
        ImageMenuView filter = (ImageMenuView) filters.container.getChildAt(3);
        click(filter);
        twoCells();
        click(R.id.btn_time_selection);
        // Picks the second timer option, which the later check expects to turn the time stamp
        // renderer on.
        click(((ViewGroup) host.view(R.id.time_selection_view)).getChildAt(1));
        click(R.id.ll_cam_flash);
        SeekBar beauty = host.view(R.id.seekbar_skinsmoothing);
        // Set away from its default, so the reset to 50 after clearing can be seen.
        beauty.setProgress(80);
        PhotoUI ui = host.ui();
        assertTrue(filter.getItem().id != 0 && filters.getSelectedItem() == filter.getItem());
        // twoCells leaves two capture cells.
        assertEquals(2, ui.mCaptureView.columns * ui.mCaptureView.rows);
        assertTrue(ui.mTimeStampRenderer.visible && host.view(R.id.ll_cam_flash).isSelected());

        // Sent as a touch at (5,5). The looper then idles so the confirm dialog is shown before
        // its positive button is pressed.
        CameraHost.touch(host.view(R.id.btn_clear), 5, 5, 5, 5);
        host.idle(100);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The filter preference is removed entirely, so the null default comes back.
        assertNull(prefs().getString("app_pref_camera_filter_key", null));
        assertEquals(0, prefs().getInt("app_pref_time_stamp_selected", 0));
        assertEquals(0, filters.getSelectedItem().id);
        assertEquals(1, ui.mCaptureView.columns * ui.mCaptureView.rows);
        assertFalse(ui.mTimeStampRenderer.visible);
        assertFalse(host.view(R.id.ll_cam_flash).isSelected());
        assertEquals(50, beauty.getProgress()); // the front camera's beauty is back on at half
        click(R.id.ll_cam_flash); // the flash toggle still works
        assertTrue(host.view(R.id.ll_cam_flash).isSelected());
    }

    @Test
    public void autoSaveSwitchAndSettingsScreen() {
        start();
        click(R.id.swt_cam_autosave);
        assertTrue(prefs().getBoolean("app_pref_settings_auto_save_key", false));
        View after = shoot().getView();
        // The auto-saved shot is the only image in MediaStore.
        assertEquals(1, CameraHost.images());
        assertEquals(View.VISIBLE, after.findViewById(R.id.btn_delete_or_save).getVisibility()); // saved
        // Back leaves the after-capture screen before the settings button is pressed.
        host.activity.onBackPressed();
        host.idle(500);

        // the settings screen: auto save off again and "show after capture" off; from the next start
        // a shot still goes straight to the gallery, as nothing else could keep it
        click(R.id.btn_setting);
        // The settings button only starts AppSettings, so the test builds that activity itself
        // from the recorded intent.
        Intent settings = started(AppSettings.class);
        ActivityController<AppSettings> screen = Robolectric.buildActivity(AppSettings.class, settings).setup();
        ListView rows = screen.get().getListView();
        // Finds the two preference rows by identity and clicks each one to toggle it; both must
        // read false afterwards.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row == screen.get().findPreference("app_pref_settings_auto_save_key")
                    || row == screen.get().findPreference("app_pref_settings_show_after_capture_key")) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        assertFalse(prefs().getBoolean("app_pref_settings_auto_save_key", true));
        assertFalse(prefs().getBoolean("app_pref_settings_show_after_capture_key", true));
        // The settings screen and the old host are torn down, so the new start reads the changed
        // preferences.
        screen.pause().stop().destroy();
        host.finish();
        start();
        click(R.id.shutter_button);
        // Two images: the earlier auto-saved one and this shot.
        assertTrue(CameraHost.waitUntil(() -> CameraHost.images() == 2));
        assertNull(host.activity.getAfterCaptureFragment());
    }

    @Test
    public void galleryShowsAlbumsAndOpensEditorForPhoto() throws Exception {
        // Three images: two in the Pictures folder, then one in DCIM, inserted in that order.
        insertImage("Pictures/", Color.GREEN);
        insertImage("Pictures/", Color.BLUE);
        insertImage("DCIM/", Color.RED);
        start();
        click(R.id.btn_gallery);
        host.idle(1000);
        GalleryFragment gallery = fragment("GalleryFragmentTag");
        // one album a bucket, the newest first, and all photos last; the newest is shown
        String names = "";
        // Builds a "name/count " string so that album order and sizes are checked in a single
        // comparison.
        for (Album album : gallery.albums) {
            names += album.name + "/" + album.photos.size() + " ";
        }
        // DCIM holds the newest insert and comes first, with 1 photo; Pictures has 2; the
        // all-photos album has 3.
        assertEquals("DCIM/1 Pictures/2 " + app.getString(R.string.gallery_all_photos) + "/3 ", names);
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        // no ad fills, through the whole banner chain: the banner is hidden
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.ll_gallery_sponsor).getVisibility());

        // the album list names each album; a tap on the second shows its photos, every cell filled
        RecyclerView list = gallery.getView().findViewById(R.id.recyclerGroupAlbum);
        // The first three album rows, in the same order as gallery.albums.
        for (int i = 0; i < 3; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_album_name);
            assertEquals(gallery.albums.get(i).name, name.getText().toString());
        }
        // Position 1 is the Pictures album.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Pictures", ((TextView) gallery.getView().findViewById(R.id.textSpinnerGroup)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // Cells load asynchronously. BLUE was inserted after GREEN, so as the newer photo it fills
        // the first cell.
        assertTrue(CameraHost.waitUntil(() -> grid.getChildCount() == 2 && cellColor(grid, 0) == Color.BLUE
                && cellColor(grid, 1) == Color.GREEN));

        // Position 0 is the blue photo. A null view is enough to fire the grid's item click.
        grid.performItemClick(null, 0, 0);
        // The editor gets a file path. The decoded pixel at (9,9) must be blue.
        assertColor(Color.BLUE, BitmapFactory.decodeFile(started(StickerActivity.class).getStringExtra("path")).getPixel(9, 9));
    }

    @Test
    public void afterCaptureFrameLogoShareSaveEditBack() throws Exception {
        // The logo preference is set before start, so the after-capture screen offers the logo.
        prefs().edit().putBoolean("app_pref_settings_logo_key", true).commit();
        start();
        twoCells(); // a collage, so the frame toggle is offered
        click(R.id.shutter_button); // the first cell
        // The first cell must be filled and the shutter enabled again before the second shot.
        assertTrue(CameraHost.waitUntil(() -> host.ui().mCaptureView.capturedBitmap != null && host.ui().isShutterButtonEnabled()));
        PhotoViewFragment after = shoot();
        View screen = after.getView();
        // The centre of the shown photo lies on the seam between the two cells. Its red stays low
        // because the capture colour has red 30.
        int seam = shown(after).getWidth() / 2, middle = shown(after).getHeight() / 2;
        assertTrue(Color.red(shown(after).getPixel(seam, middle)) < 200);

        click(screen, R.id.btn_photo_frame);
        // A copy keeps the framed pixels for comparison after the logo is drawn onto the shown
        // image.
        Bitmap framed = shown(after).copy(Bitmap.Config.ARGB_8888, false);
        assertColor(Color.WHITE, framed.getPixel(seam, middle));
        click(screen, R.id.photo_logo);
        click(((SubMenuContainer) screen.findViewById(R.id.logo_container)).getMenuView(1));
        // getMenuView(1) is stored as logo index 1.
        assertEquals(1, prefs().getInt("pref_photo_logo_index", 0));
        // The logo's area on the framed image. Its centre must change once the logo is drawn.
        Rect logo = logo(framed);
        int logoColor = shown(after).getPixel(logo.centerX(), logo.centerY());
        assertTrue(logoColor != framed.getPixel(logo.centerX(), logo.centerY()));
        click(screen, R.id.fml_cam_shutter_back); // closes the logo menu only

        click(screen, R.id.imv_cam_save);
        // The save is asynchronous; imageUri is set when it finishes.
        assertTrue(CameraHost.waitUntil(() -> after.imageUri != null));
        Bitmap saved = decode(after.imageUri);
        // The saved file keeps both the white frame at its centre and the logo colour.
        assertColor(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        logo = logo(saved);
        assertColor(logoColor, saved.getPixel(logo.centerX(), logo.centerY()));
        click(screen, R.id.imv_cam_shutter_share); // saved: the gallery item
        assertEquals(after.imageUri, sharedStream());

        click(screen, R.id.imv_cam_shutter_editor);
        // The editor's file must decode to an image equal, pixel for pixel, to the saved one.
        assertTrue(saved.sameAs(BitmapFactory.decodeFile(started(StickerActivity.class).getStringExtra("path"))));
        click(screen, R.id.fml_cam_shutter_back);
        assertNull(host.activity.getAfterCaptureFragment());
    }

    @Test
    public void hashtagListRemovesAfterConfirmAndSavesOnClose() {
        // Three hashtags are stored before start, so the list opens with three rows.
        ArrayList<FaceRenderer.FaceInfo> tags = new ArrayList<>();
        for (String text : new String[] {"#sun", "#sea", "#sand"}) {
            tags.add(new FaceRenderer.FaceInfo());
            tags.get(tags.size() - 1).text = text;
        }
        AppSettings.saveHashTags(app, tags);
        start();
        click(R.id.rlt_cam_sticker);
        click(R.id.tab_hashtag);
        click(R.id.btn_add_hashtag);
        HashTagListFragment list = fragment("HashTagListFragment");
        ListView rows = list.getListView();
        assertEquals(3, rows.getCount());

        // Row 1 is "#sea". The negative button keeps it, and the positive button removes it.
        click(rows.getChildAt(1), R.id.click_remove);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, rows.getCount());
        click(rows.getChildAt(1), R.id.click_remove);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, rows.getCount());
        assertEquals(3, AppSettings.getHashTags(app).size()); // written only on close

        // Closing the list writes the remaining tags and removes the fragment.
        click(list.getView(), R.id.btn_back);
        ArrayList<FaceRenderer.FaceInfo> kept = AppSettings.getHashTags(app);
        assertEquals(2, kept.size());
        assertEquals("#sun", kept.get(0).text);
        assertEquals("#sand", kept.get(1).text);
        assertNull(fragment("HashTagListFragment"));
    }

    @Test
    public void photoCarriesGpsOfReceivedLocation() throws Exception {
        // Geo tagging supplies the GPS tags. Auto save gives the shot an imageUri to read them
        // from.
        prefs().edit().putBoolean("app_pref_settings_geo_tag_key", true)
                .putBoolean("app_pref_settings_auto_save_key", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        // The location shadow delivers the fix; the idle lets the app's listener run before the
        // shot.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        host.idle(100);
        float[] latLong = new float[2];
        try (InputStream in = app.getContentResolver().openInputStream(shoot().imageUri)) {
            assertTrue(new ExifInterface(in).getLatLong(latLong));
        }
        // The 1e-4 tolerance covers rounding in EXIF's rational degree format.
        assertEquals(48.8584, latLong[0], 1e-4);
        assertEquals(2.2945, latLong[1], 1e-4);
    }

    private void start() {
        host = CameraHost.start(CameraHost.launcher());
        // Set after the launch. Every later shot returns a 640x480 JPEG of rgb(30,160,220).
        CameraHost.Device.picture = CameraHost.jpeg(640, 480, Color.rgb(30, 160, 220));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(String tag) {
        // Returns null when no fragment has this tag, which the hashtag test relies on after
        // closing.
        return (T) host.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(int id) {
        click(host.activity.getWindow().getDecorView(), id);
    }

    private void click(View root, int id) {
        click(root.findViewById(id));
    }

    private void click(View v) {
        v.performClick();
        // After each press, the idle lets posted work and delayed UI updates run.
        host.idle(500);
    }

    /** The two-cell layout of the screen layout menu. */
    private void twoCells() {
        click(R.id.btn_multicapture);
        click(R.id.tab_multicapture);
        click(((SubMenuContainer) host.view(R.id.multicapture_container)).getMenuView(3));
    }

    private static MaskAdapter.MaskViewHolder row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out.
        return (MaskAdapter.MaskViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Presses the shutter and waits until the after-capture screen shows the photo and knows its save. */
    private PhotoViewFragment shoot() {
        click(R.id.shutter_button);
        assertTrue(CameraHost.waitUntil(() -> host.activity.getAfterCaptureFragment() != null
                && host.activity.getAfterCaptureFragment().imageLoaded
                && host.activity.getAfterCaptureFragment().photoView.getDrawable() != null));
        return host.activity.getAfterCaptureFragment();
    }

    private static Bitmap shown(PhotoViewFragment after) {
        // The cast requires the photo view to hold a BitmapDrawable.
        return ((BitmapDrawable) after.photoView.getDrawable()).getBitmap();
    }

    /** Where LogoController puts the first logo on a photo. */
    private Rect logo(Bitmap photo) {
        Drawable d = app.getResources().getDrawable(R.drawable.logo_01);
        return LogoController.computeLogoBounds(new Rect(0, 0, photo.getWidth(), photo.getHeight()),
                d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    private void dialogButton(int which) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
    }

    private Intent started(Class<?> activity) {
        // Takes the next recorded start, consuming it, and checks that it targets the given
        // activity.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The image stream of the share intent just started, inside its chooser. */
    private Uri sharedStream() {
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** A JPEG of one colour in MediaStore, in the folder (its album). */
    private void insertImage(String folder, int color) throws Exception {
        ContentValues values = new ContentValues();
        // The hex colour makes the name unique for each colour inserted.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Integer.toHexString(color) + ".jpg");
        // RELATIVE_PATH places the image in that folder's bucket, which the gallery shows as an
        // album.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(CameraHost.jpeg(64, 48, color));
        }
    }

    /** The colour a grid cell's photo shows in its middle, each channel rounded to 0 or 255; 0 while it shows none. */
    private static int cellColor(GridView grid, int position) {
        Drawable d = ((ImageView) grid.getChildAt(position).findViewById(R.id.imv_gallery_photo)).getDrawable();
        if (d == null) {
            return 0;
        }
        // The drawable is scaled into an 8x8 bitmap whatever its size, and the pixel at (4,4) is
        // its middle.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new android.graphics.Canvas(b));
        int c = b.getPixel(4, 4);
        // Each channel rounds to 0 or 255. For example, (230,20,10) gives 0.90, 0.08 and 0.04, so
        // Color.RED.
        return Color.rgb(Math.round(Color.red(c) / 255f) * 255, Math.round(Color.green(c) / 255f) * 255,
                Math.round(Color.blue(c) / 255f) * 255);
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void assertColor(int expected, int actual) {
        // Passes when the channel differences sum below 24. For example, white against
        // (250,250,245) sums 5+5+10=20 and passes.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                        + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}

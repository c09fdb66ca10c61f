/*
 * Drives CameraActivity under Robolectric, with CameraHost's shadowed camera device and profile,
 * along each user path from a launcher or caller intent to what the user sees or gets back. Each
 * test starts a host, acts through real views, key events or touches, then polls with
 * CameraHost.waitUntil or advances time with idle, because capture, saving and screen changes
 * finish asynchronously. CameraHost.Device.picture is static state that every test shares: a test
 * that needs a known photo sets it before the shutter fires, and resetDevice clears it afterwards
 * so a later test does not inherit that photo.
 */
package com.sellatia.camera.camera.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import app.capture.fragment.PhotoViewFragment;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.activity.PermissionActivity;
import java.io.File;
import java.io.InputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, capture, timer, camera switch, flash and exposure, and the image-capture intent, through
 * CameraActivity as the launcher (or a caller) starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class CaptureJobsTest {
    // A distinct colour that lets assertColor follow one photo through the gallery, the cache
    // file, the after-capture view and the thumbnail, within JPEG loss.
    private static final int PHOTO = Color.rgb(30, 160, 220);

    // Runs after every test, whether it passed or failed, so the static picture never leaks into
    // the next test.
    @After
    public void resetDevice() {
        CameraHost.Device.picture = null;
    }

    @Test
    public void startOpensCameraAndShowsControls() {
        // A launcher start opens the camera and starts the preview; the splash view must then be
        // gone and the controls on screen.
        CameraHost host = CameraHost.start(CameraHost.launcher());
        assertTrue(shadowOf(host.camera()).isPreviewing());
        assertEquals(View.GONE, host.activity.findViewById(R.id.imv_cam_splash).getVisibility());
        assertTrue(host.activity.findViewById(R.id.shutter_button).isShown());
        assertTrue(host.activity.findViewById(R.id.btn_switch_camera).isShown());
        host.finish();
    }

    @Test
    public void startWithoutPermissionAsksThenOpensCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is built here rather than through CameraHost.start, so that the permission
        // can be denied before its first onCreate.
        CameraHost.install();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, CameraHost.launcher()).setup();
        CameraActivity activity = controller.get();
        // Without the permission the activity starts PermissionActivity for a result and leaves
        // the module with no camera device.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertNull(activity.mCurrentModule.mCameraDevice);

        // PermissionActivity covers the camera screen; the user grants the permission and it returns.
        controller.pause();
        // The grant has to come before the result, so the activity finds the permission held when
        // it handles the result and resumes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        // The camera opens on the resume; the preview follows when the GL surface comes back, which
        // only a device's renderer does.
        assertTrue(CameraHost.waitUntil(() -> activity.mCurrentModule.mCameraDevice != null));
        assertFalse(shadowOf(activity.mCurrentModule.mCameraDevice.getCamera()).isReleased());
        // Camera id 1, the same id a launcher start first opens in
        // switchButtonAndVerticalFlingSwitchCamera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        controller.pause().stop().destroy();
    }

    @Test
    public void shutterPhotoReachesAfterCaptureGalleryAndThumbnail() {
        // Set before start, so the first shutter press hands over this JPEG.
        CameraHost.Device.picture = CameraHost.jpeg(640, 480, PHOTO);
        CameraHost host = CameraHost.start(CameraHost.launcher());
        // Toggles the autosave switch before the shot; the wait below needs both a gallery image
        // and the after-capture screen, not just one of them.
        host.activity.findViewById(R.id.swt_cam_autosave).performClick();
        host.activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraHost.waitUntil(() -> lastImage() != null && afterCapture(host)));

        assertColor(PHOTO, lastImage());
        // The after-capture screen reads the photo from this fixed file in the cache directory.
        assertColor(PHOTO, BitmapFactory.decodeFile(new File(host.activity.getCacheDir(), "capture-temp.jpg").getPath()));
        assertColor(PHOTO, ((BitmapDrawable) host.activity.getAfterCaptureFragment().photoView.getDrawable()).getBitmap());
        ImageView thumb = host.activity.findViewById(R.id.preview_thumb);
        Bitmap round = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertTrue(thumb.isShown());
        // The thumbnail keeps the photo's colour at its centre but is transparent at its corner
        // pixel, so it is drawn rounded.
        assertColor(PHOTO, round);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));

        // a photo that does not decode, though the media store gives it a rotation: the screen says so and closes
        ContentValues values = new ContentValues();
        // The row has a name and a 90 degree orientation but no image data, so opening or decoding
        // it fails.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "broken.jpg");
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        Uri broken = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Handing this URI to captureDone must end in a toast and a closed after-capture screen,
        // with no exception.
        host.activity.captureDone(broken, null);
        assertTrue(CameraHost.waitUntil(() -> host.activity.getAfterCaptureFragment() == null));
        assertEquals(host.activity.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
        host.finish();
    }

    @Test
    public void volumeKeyAndTouchShotTakePhotos() {
        CameraHost.Device.picture = CameraHost.jpeg(640, 480, PHOTO);
        CameraHost host = CameraHost.start(CameraHost.launcher());
        CameraActivity activity = host.activity;
        // A full volume-down press, key down then key up, triggers the shot just as the shutter
        // button does.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The capture waits for focus, so the after-capture screen appears only after focused
        // reports that focus was reached.
        focused(host);
        assertTrue(CameraHost.waitUntil(() -> afterCapture(host)));

        // Back closes the after-capture screen; with touch shot on, a tap on the preview shoots.
        activity.onBackPressed();
        assertTrue(CameraHost.waitUntil(() -> activity.getAfterCaptureFragment() == null));
        // Lets the close finish before the next gesture, so the tap reaches the preview and not
        // the closing screen.
        host.idle(500);
        // Turns touch shot on; the touch below moves only 2 px in total, which counts as a tap
        // rather than a swipe.
        activity.findViewById(R.id.ll_cam_touch).performClick();
        CameraHost.touch(activity.findViewById(R.id.render_overlay), 240, 400, 240, 401, 240, 402);
        focused(host);
        assertTrue(CameraHost.waitUntil(() -> afterCapture(host)));
        host.finish();
    }

    @Test
    public void timerShotFiresAfterCountdown() {
        CameraHost host = CameraHost.start(CameraHost.launcher());
        host.activity.findViewById(R.id.ll_cam_timer).performClick();
        host.activity.findViewById(R.id.shutter_button).performClick();
        View countDown = host.activity.findViewById(R.id.count_down_to_capture);
        // At 2900 ms the countdown is still shown and nothing has been captured; 200 ms later, at
        // 3100 ms, it has gone and the capture follows.
        host.idle(2900);
        assertTrue(countDown.isShown());
        assertNull(host.activity.getAfterCaptureFragment());
        host.idle(200);
        assertFalse(countDown.isShown());
        assertTrue(CameraHost.waitUntil(() -> afterCapture(host)));
        host.finish();
    }

    @Test
    public void switchButtonAndVerticalFlingSwitchCamera() {
        CameraHost host = CameraHost.start(CameraHost.launcher());
        // A launcher start opens id 1; the switch button moves to id 0 and must restart the
        // preview on the new camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.activity.findViewById(R.id.btn_switch_camera).performClick();
        host.idle(500);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(host.camera()).isPreviewing());

        // A vertical drag from y 200 to y 600 on the preview is a fling that switches back to id
        // 1.
        CameraHost.touch(host.activity.findViewById(R.id.render_overlay), 240, 200, 240, 400, 240, 600);
        host.idle(500);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(host.camera()).isPreviewing());
        host.finish();
    }

    @Test
    public void flashTorchAndExposureCompensationReachCamera() {
        CameraHost host = CameraHost.start(CameraHost.launcher());
        Camera.Parameters params = host.camera().getParameters();
        // With only off and torch supported, each flash tap alternates between these two modes on
        // the live camera.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        host.activity.findViewById(R.id.ll_cam_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, host.camera().getParameters().getFlashMode());
        host.activity.findViewById(R.id.ll_cam_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, host.camera().getParameters().getFlashMode());

        // The exposure toggle reveals the seek bar, which must be visible before its progress is
        // set.
        host.activity.findViewById(R.id.toggle_exposure).performClick();
        SeekBar seekBar = host.activity.findViewById(R.id.seekbar_exposure);
        assertTrue(seekBar.isShown());
        seekBar.setProgress(seekBar.getMax());
        // The bar's maximum maps to the camera's maximum exposure compensation, which the label
        // shows as 100%.
        assertEquals(params.getMaxExposureCompensation(), host.camera().getParameters().getExposureCompensation());
        assertEquals("100%", ((TextView) host.activity.findViewById(R.id.exposure_value)).getText().toString());
        host.finish();
    }

    @Test
    public void imageCaptureIntentReturnsPhotoToCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // An image-capture intent without EXTRA_OUTPUT: one shutter press must finish the activity
        // and return the photo as a bitmap in the "data" extra.
        Intent inline = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(app, CameraActivity.class);
        CameraHost host = CameraHost.start(inline);
        host.activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraHost.waitUntil(() -> host.activity.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(host.activity).getResultCode());
        Bitmap data = shadowOf(host.activity).getResultIntent().getParcelableExtra("data");
        assertTrue(data.getWidth() > 0 && data.getHeight() > 0);
        host.finish();

        File out = new File(app.getCacheDir(), "caller.jpg");
        // The same intent with EXTRA_OUTPUT: the photo is written to that file instead, and the
        // result is still OK.
        Intent toFile = new Intent(inline).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        CameraHost second = CameraHost.start(toFile);
        second.activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraHost.waitUntil(() -> second.activity.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(second.activity).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(out.getPath()));
        second.finish();
    }

    @Test
    public void captureRefusedWhenStorageIsLow() {
        // The device reports 10 MB free on its mounted external storage, with the storage permission.
        Application app = RuntimeEnvironment.getApplication();
        // The storage state and free space are only checked when the write permission is held and
        // the storage is mounted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2500 free and available blocks, of 100000, on the DCIM camera folder; at ShadowStatFs's
        // 4096-byte block size that is 10,240,000 bytes.
        ShadowStatFs.registerStats(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera", 100000, 2500, 2500);
        CameraHost host = CameraHost.start(CameraHost.launcher());
        host.activity.findViewById(R.id.shutter_button).performClick();
        host.idle(1000);
        // A refused capture opens no after-capture screen and adds no gallery row.
        assertNull(host.activity.getAfterCaptureFragment());
        assertEquals(0, CameraHost.images());
        // The low-space hint is not in the activity's layout, so the test looks for it among all
        // views added to the window manager, matching by text.
        ShadowWindowManagerImpl wm = Shadow.extract(host.activity.getWindowManager());
        boolean hint = false;
        for (View view : wm.getViews()) {
            hint |= view instanceof TextView
                    && app.getString(R.string.spaceIsLow_content).equals(((TextView) view).getText().toString());
        }
        assertTrue(hint);
        host.finish();
    }

    /** The after-capture screen shows the photo saved to the temp file. */
    private static boolean afterCapture(CameraHost host) {
        PhotoViewFragment shown = host.activity.getAfterCaptureFragment();
        // Fragment present and visible, source URI set and photo drawable loaded; any one missing
        // means the screen has not finished.
        return shown != null && shown.isVisible() && shown.sourceUri != null && shown.photoView.getDrawable() != null;
    }

    /** The lens reports that the focus asked for has been reached. */
    private static void focused(CameraHost host) {
        // An autofocus request must already be pending, otherwise reporting focus reached would
        // not release the capture.
        assertTrue(shadowOf(host.camera()).hasRequestedAutoFocus());
        host.focused();
    }

    /** The newest gallery image, decoded, or null while there is none. */
    private static Bitmap lastImage() {
        // Sorting by _ID descending puts the newest row first, so only the first row is read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
                        null, null, MediaStore.Images.Media._ID + " DESC")) {
            // No cursor or no rows yet: null, so waitUntil keeps polling.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // A row whose data cannot be opened yet also gives null instead of failing the poll.
            return null;
        }
    }

    private static void assertColor(int expected, Bitmap bitmap) {
        // Only the centre pixel is compared, away from edges, corners and any rounding or framing.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may differ by less than 12 to absorb JPEG rounding; on failure the message
        // gives the actual colour as six hex digits.
        assertTrue(String.format("#%06x", actual & 0xffffff), Math.abs(Color.red(actual) - Color.red(expected)) < 12
                && Math.abs(Color.green(actual) - Color.green(expected)) < 12
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 12);
    }
}

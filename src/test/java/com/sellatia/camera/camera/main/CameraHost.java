package com.sellatia.camera.camera.main;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.content.FileProvider;
import com.squareup.picasso.PicassoProvider;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: what Android and the camera device do around the app.
 * Tests that start CameraActivity use {@code @Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})}.
 */
public final class CameraHost {
    public final ActivityController<CameraActivity> controller;
    public final CameraActivity activity;

    private CameraHost(ActivityController<CameraActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The launcher's intent. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, CameraActivity.class);
    }

    /**
     * What the system provides before the launch: a back and a front camera, the camera permission,
     * the manifest's providers and the binding of the save service.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildContentProvider(FileProvider.class).create();
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        Intent service = new Intent(app, MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaSaveService.class),
                Robolectric.buildService(MediaSaveService.class, service).create().get().onBind(service));
    }

    /** Installs the host's part, starts CameraActivity with the intent and runs the main looper past the splash. */
    public static CameraHost start(Intent intent) {
        install();
        CameraHost host = new CameraHost(Robolectric.buildActivity(CameraActivity.class, intent).setup());
        host.idle(2500);
        return host;
    }

    public void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, letting worker threads (saves, decodes, the GL thread) finish, until cond holds. */
    public static boolean waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return cond.getAsBoolean();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public PhotoUI ui() {
        return activity.mCurrentModule.mUI;
    }

    public Camera camera() {
        return activity.mCurrentModule.mCameraDevice.getCamera();
    }

    /** The lens reaches the focus it was asked for: the device calls the autofocus callback back. */
    public void focused() {
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        idle(100);
    }

    /** Pauses, stops and destroys the activity, so the camera is released for the next test. */
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Lays the window out at 480x800 and draws it; also written to path when not null. */
    public Bitmap screen(String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }

    /** A JPEG of one colour, as a camera sensor would hand it over. */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The number of images in MediaStore. */
    public static int images() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** A finger on the view: down, moves along the points, up. */
    public static void touch(View v, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            send(v, i, i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    /** One touch event, step-th of its gesture, with a finger at each x, y pair. */
    public static void send(View v, int step, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int p = 0; p < n; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t + 10 * step, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The camera device: takePicture hands over {@link #picture}, a mid-grey photo unless a test sets another. */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        public static byte[] picture;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture != null ? picture : jpeg(640, 480, Color.rgb(128, 128, 128)), camera);
            }
        }
    }

    /** The device's JPEG quality levels (low, medium, high), which a real camera HAL reports. */
    @Implements(CameraProfile.class)
    public static class Profile {
        @Implementation
        protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
            return 3;
        }

        @Implementation
        protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
            return 70 + 10 * index;
        }
    }
}

package app.photo.lib.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.widget.Toast;

import com.sellatia.camera.camera.main.CameraHolder;
import com.sellatia.camera.camera.main.CameraManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static functions of the camera screen: opening the camera, parameter checks, bitmap decode and
 * rotate, picture names and display rotation.
 */
public class CameraUtil {

    /**
     * Set on devices whose orientation reading is a quarter turn ahead of the camera; the capture
     * orientation is then (orientation - 90 + 360) % 360. No device in this build needs it.
     */
    public static final boolean sRotateCaptureOrientation = false;

    private static final SimpleDateFormat sJpegNameFormat =
            new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
    private static long sLastJpegDate;
    private static int sSameSecondCount;

    /**
     * Opens the camera through CameraHolder. Returns null when the camera is disabled by policy or
     * cannot be opened; cb, when not null, is told on the handler.
     */
    public static CameraManager.CameraProxy openCamera(Activity activity, final int cameraId,
                                                       Handler handler,
                                                       final CameraManager.CameraOpenErrorCallback cb) {
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            if (cb != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCameraDisabled(cameraId);
                    }
                });
            }
            return null;
        }
        return CameraHolder.instance().open(handler, cameraId, cb);
    }

    /**
     * A fatal camera error: the message is shown in a dialog, and OK closes the activity.
     */
    public static void showError(final Activity activity, int msgId) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-safe on both arguments: a null list supports nothing.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        return params.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes());
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns a copy turned clockwise by degrees, or the bitmap itself for 0 or null. The source
     * is left to the caller.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees == 0 || b == null) {
            return b;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    /**
     * Decodes the JPEG down-sampled by a power of two to at most maxNumOfPixels pixels. Returns
     * null when the data is not an image.
     */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
    }

    /**
     * "IMG_yyyyMMdd_HHmmss" for the time taken. Names made within the same second get "_1", "_2"
     * ... so each one is unique.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = sJpegNameFormat.format(new Date(dateTaken));
        if (dateTaken / 1000 == sLastJpegDate / 1000) {
            sSameSecondCount++;
            name += "_" + sSameSecondCount;
        } else {
            sLastJpegDate = dateTaken;
            sSameSecondCount = 0;
        }
        return name;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }
}

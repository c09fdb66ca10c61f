package app.photo.lib.camera.util;

import android.os.Build;

/**
 * Camera API features that depend on the platform level.
 */
public class CameraFeatures {

    // Camera.AutoFocusMoveCallback arrived in API 16.
    public static final boolean HAS_AUTO_FOCUS_MOVE_CALLBACK =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    // CameraInfo.canDisableShutterSound and Camera.enableShutterSound arrived in API 17.
    public static final boolean HAS_DISABLE_SHUTTER_SOUND =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
}

package com.sellatia.camera.camera.main;

import android.hardware.Camera;
import android.util.Log;

/**
 * Logs errors the camera device reports. When the media server dies the state of the device is
 * unknown, so the app stops rather than go on with a dead camera.
 */
public class CameraErrorCallback implements Camera.ErrorCallback {
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            throw new RuntimeException("Media server died.");
        }
    }
}

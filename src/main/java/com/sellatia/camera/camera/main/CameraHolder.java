package com.sellatia.camera.camera.main;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Singleton that owns the opened camera device and the static facts about every camera: count,
 * CameraInfo per id, and the first front and back ids.
 */
public class CameraHolder {
    private static CameraHolder sHolder;

    private final CameraManager mCameraManager = new CameraManager();
    private final int mNumberOfCameras;
    private final Camera.CameraInfo[] mInfo;
    // -1 when there is no camera of that facing.
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;

    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfo = new Camera.CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
            if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            } else if (mFrontCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    /**
     * Indexed by camera id.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    /**
     * Returns the device for cameraId, opening it if the holder does not already own it. A device
     * owned for another id is closed first. Returns null if the open fails; cb, when not null, is
     * told on the handler.
     */
    public synchronized CameraManager.CameraProxy open(Handler handler, int cameraId,
                                                       CameraManager.CameraOpenErrorCallback cb) {
        if (mCameraDevice != null && mCameraId == cameraId) {
            return mCameraDevice;
        }
        strongRelease();
        mCameraDevice = mCameraManager.cameraOpen(handler, cameraId, cb);
        if (mCameraDevice != null) {
            mCameraId = cameraId;
        }
        return mCameraDevice;
    }

    /**
     * Lets the device go. Nothing asks the holder to keep a device for a quick reopen, so it is
     * closed at once, as strongRelease does.
     */
    public synchronized void release() {
        strongRelease();
    }

    /**
     * Closes the device immediately.
     */
    public synchronized void strongRelease() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }
}

package com.sellatia.camera.camera.main;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.photo.lib.camera.util.CameraUtil;

/**
 * Focus and metering state machine. It decides when to auto-focus (shutter half-press, tap),
 * when a snap has to wait for focus, which focus mode to use, and converts a tap on the preview
 * into focus and metering areas in driver coordinates. The module does the camera calls through
 * Listener; the UI shows the progress through FocusUI.
 */
public class FocusOverlayManager {
    private static final int RESET_TOUCH_FOCUS = 0;
    // A tap focus is dropped 3 s after it finishes.
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    // Focusing, and a picture is taken as soon as focus finishes.
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private int mState = STATE_IDLE;
    private boolean mInitialized;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mLockAeAwbNeeded;
    private boolean mAeAwbLock;
    // Maps preview view coordinates to driver coordinates (-1000..1000).
    private final Matrix mMatrix = new Matrix();
    private boolean mMirror;
    private int mDisplayOrientation;
    // Both null until a tap; null means the driver picks the areas.
    private List<Camera.Area> mFocusArea;
    private List<Camera.Area> mMeteringArea;
    private String mFocusMode;
    private final String[] mDefaultFocusModes;
    private String mOverrideFocusMode;
    private Camera.Parameters mParameters;
    private final ComboPreferences mPreferences;
    private final Handler mHandler;
    private final Listener mListener;
    private final FocusUI mUI;
    private boolean mPreviousMoving;
    private final Rect mPreviewRect = new Rect(0, 0, 0, 0);

    /**
     * Focus feedback on screen.
     */
    public interface FocusUI {
        public boolean hasFaces();

        public void clearFocus();

        public void setFocusPosition(int x, int y);

        public void onFocusStarted();

        public void onFocusSucceeded(boolean timeout);

        public void onFocusFailed(boolean timeout);

        public void pauseFaceDetection();

        public void resumeFaceDetection();
    }

    /**
     * The camera calls the state machine needs.
     */
    public interface Listener {
        public void autoFocus();

        public void cancelAutoFocus();

        public boolean capture();

        public void startFaceDetection();

        public void stopFaceDetection();

        public void setFocusParameters();
    }

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_TOUCH_FOCUS) {
                cancelAutoFocus();
                mListener.startFaceDetection();
            }
        }
    }

    public FocusOverlayManager(ComboPreferences preferences, String[] defaultFocusModes,
                               Camera.Parameters parameters, Listener listener,
                               boolean mirror, Looper looper, FocusUI ui) {
        mHandler = new MainHandler(looper);
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        setParameters(parameters);
        mListener = listener;
        setMirror(mirror);
        mUI = ui;
    }

    /**
     * Null is ignored; the parameters come again once the camera is open.
     */
    public void setParameters(Camera.Parameters parameters) {
        if (parameters == null) return;
        mParameters = parameters;
        mFocusAreaSupported = CameraUtil.isFocusAreaSupported(parameters);
        mMeteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
        mLockAeAwbNeeded = parameters.isAutoExposureLockSupported()
                || parameters.isAutoWhiteBalanceLockSupported();
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        if (mPreviewRect.width() != previewWidth || mPreviewRect.height() != previewHeight) {
            setPreviewRect(new Rect(0, 0, previewWidth, previewHeight));
        }
    }

    public void setPreviewRect(Rect previewRect) {
        if (!mPreviewRect.equals(previewRect)) {
            mPreviewRect.set(previewRect);
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    /**
     * Nothing works until the preview has a size: the manager counts as initialized from then on.
     */
    private void setMatrix() {
        if (mPreviewRect.width() != 0 && mPreviewRect.height() != 0) {
            // Driver to view: mirror, rotate by the display orientation, then scale the 2000-wide
            // driver square to the preview and move its center to the preview center.
            Matrix matrix = new Matrix();
            matrix.setScale(mMirror ? -1 : 1, 1);
            matrix.postRotate(mDisplayOrientation);
            matrix.postScale(mPreviewRect.width() / 2000f, mPreviewRect.height() / 2000f);
            matrix.postTranslate(mPreviewRect.centerX(), mPreviewRect.centerY());
            matrix.invert(mMatrix);
            mInitialized = true;
        }
    }

    private void lockAeAwbIfNeeded() {
        if (mLockAeAwbNeeded && !mAeAwbLock) {
            mAeAwbLock = true;
            mListener.setFocusParameters();
        }
    }

    private void unlockAeAwbIfNeeded() {
        if (mLockAeAwbNeeded && mAeAwbLock && (mState != STATE_FOCUSING_SNAP_ON_FINISH)) {
            mAeAwbLock = false;
            mListener.setFocusParameters();
        }
    }

    /**
     * Shutter half-pressed: focus, unless a tap focus already finished; otherwise lock AE/AWB.
     */
    public void onShutterDown() {
        if (!mInitialized) return;

        boolean autoFocusCalled = false;
        if (needAutoFocusCall()) {
            if (mState != STATE_SUCCESS && mState != STATE_FAIL) {
                autoFocus();
                autoFocusCalled = true;
            }
        }
        if (!autoFocusCalled) lockAeAwbIfNeeded();
    }

    public void onShutterUp() {
        if (!mInitialized) return;

        if (needAutoFocusCall()) {
            if (mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL) {
                cancelAutoFocus();
            }
        }
        // After cancelAutoFocus: parameters may not be set while the camera focuses.
        unlockAeAwbIfNeeded();
    }

    /**
     * Takes the picture now when focus is done or not needed; while focusing, once focus ends.
     */
    public void doSnap() {
        if (!mInitialized) return;

        if (!needAutoFocusCall() || (mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (mState == STATE_IDLE) {
            // No focus was asked for (for example the key was pressed during a snapshot): shoot
            // without focusing again.
            capture();
        }
    }

    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // The picture is taken whether focus succeeded or not.
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // A tap focus is dropped after a while.
            if (mFocusArea != null) {
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            if (shutterButtonPressed) {
                // Lock AE and AWB so the user can half-press and recompose.
                lockAeAwbIfNeeded();
            }
        }
        // STATE_IDLE: the key was released before focus finished; nothing to do.
    }

    /**
     * Continuous auto-focus progress. Shown only while no focus was asked for and no faces are
     * shown.
     */
    public void onAutoFocusMoving(boolean moving) {
        if (!mInitialized) return;

        if (mUI.hasFaces()) {
            mUI.clearFocus();
            return;
        }
        if (mState != STATE_IDLE) return;

        // The start is shown on the false -> true change only.
        if (moving && !mPreviousMoving) {
            mUI.onFocusStarted();
        } else if (!moving) {
            mUI.onFocusSucceeded(true);
        }
        mPreviousMoving = moving;
    }

    /**
     * Focuses (or, without focus areas, meters) on the tapped point. The metering area is 1.5
     * times the focus area, since exposure is easily thrown off by a small area.
     */
    public void onSingleTapUp(int x, int y) {
        if (!mInitialized || mState == STATE_FOCUSING_SNAP_ON_FINISH) return;

        // A new tap cancels the previous tap focus.
        if ((mFocusArea != null) && (mState == STATE_FOCUSING
                || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }
        if (mPreviewRect.width() == 0 || mPreviewRect.height() == 0) return;

        if (mFocusAreaSupported) {
            if (mFocusArea == null) {
                mFocusArea = new ArrayList<Camera.Area>();
                mFocusArea.add(new Camera.Area(new Rect(), 1));
            }
            calculateTapArea(x, y, 1f, mFocusArea.get(0).rect);
        }
        if (mMeteringAreaSupported) {
            if (mMeteringArea == null) {
                mMeteringArea = new ArrayList<Camera.Area>();
                mMeteringArea.add(new Camera.Area(new Rect(), 1));
            }
            calculateTapArea(x, y, 1.5f, mMeteringArea.get(0).rect);
        }

        mUI.setFocusPosition(x, y);

        // The tapped areas replace face-driven ones.
        mListener.stopFaceDetection();
        mListener.setFocusParameters();
        if (mFocusAreaSupported) {
            autoFocus();
        } else {
            updateFocusUI();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
    }

    public void onPreviewStopped() {
        // A running focus stops with the preview.
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    private void autoFocus() {
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        // The driver keeps sending faces after focus completes, so the face view is paused.
        mUI.pauseFaceDetection();
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        // The tap areas are reset first, so the parameters sent on cancel no longer carry them.
        resetTouchFocus();
        mListener.cancelAutoFocus();
        mUI.resumeFaceDetection();
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void capture() {
        if (mListener.capture()) {
            mState = STATE_IDLE;
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    /**
     * The override if set; auto while a tap focus is active; otherwise the stored focus mode or the
     * first supported default. Falls back to auto, then to the device's current mode.
     */
    public String getFocusMode() {
        if (mOverrideFocusMode != null) return mOverrideFocusMode;
        if (mParameters == null) return Camera.Parameters.FOCUS_MODE_AUTO;
        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();

        if (mFocusAreaSupported && mFocusArea != null) {
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", null);
            if (mFocusMode == null) {
                for (String mode : mDefaultFocusModes) {
                    if (CameraUtil.isSupported(mode, supportedFocusModes)) {
                        mFocusMode = mode;
                        break;
                    }
                }
            }
        }
        if (!CameraUtil.isSupported(mFocusMode, supportedFocusModes)) {
            if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportedFocusModes)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }
        return mFocusMode;
    }

    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return mMeteringArea;
    }

    /**
     * Shows the focus indicator for the current state.
     */
    public void updateFocusUI() {
        if (!mInitialized) return;

        if (mState == STATE_IDLE) {
            if (mFocusArea == null) {
                mUI.clearFocus();
            } else {
                // A tap without auto-focus: the indicator marks the metering area.
                mUI.onFocusStarted();
            }
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mUI.onFocusStarted();
        } else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusMode)) {
            mUI.onFocusSucceeded(false);
        } else if (mState == STATE_SUCCESS) {
            mUI.onFocusSucceeded(false);
        } else if (mState == STATE_FAIL) {
            mUI.onFocusFailed(false);
        }
    }

    /**
     * Drops the tap areas. The parameters without them are sent by the caller (cancelAutoFocus,
     * the start of the preview); on release the camera is already gone.
     */
    public void resetTouchFocus() {
        if (!mInitialized) return;

        mUI.clearFocus();
        mFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * A square of 1/8 of the preview's longer side (times areaMultiple) around the tap, kept
     * inside the preview, in driver coordinates.
     */
    private void calculateTapArea(int x, int y, float areaMultiple, Rect rect) {
        int areaSize = (int) (Math.max(mPreviewRect.width(), mPreviewRect.height()) / 8 * areaMultiple);
        int left = clamp(x - areaSize / 2, mPreviewRect.left, mPreviewRect.right - areaSize);
        int top = clamp(y - areaSize / 2, mPreviewRect.top, mPreviewRect.bottom - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        mMatrix.mapRect(rectF);
        CameraUtil.rectFToRect(rectF, rect);
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public boolean isFocusCompleted() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    public boolean isFocusingSnapOnFinish() {
        return mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Null removes the override.
     */
    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    /**
     * Fixed-focus modes never need an auto-focus call.
     */
    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
    }
}

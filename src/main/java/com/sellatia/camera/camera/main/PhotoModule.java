/*
 * Runs one legacy android.hardware.Camera device for still photos and hands each result to
 * PhotoUI, MediaSaveService and the hosting CameraActivity. On resume, onResumeTasks calls
 * prepareCamera, which opens the device, reads its capabilities, pushes parameters through
 * setCameraParameters and starts preview into PhotoUI's SurfaceTexture. A shutter press goes
 * through onShutterButtonClick to FocusOverlayManager.doSnap, and capture() takes the picture.
 * capture() either calls takePicture, whose JPEG lands in JpegPictureCallback and is decoded by
 * DecodeBitmapTask, or grabs a preview frame. PhotoUI returns the bitmap to
 * mOnPictureTakenListener, which saves it to a temp file and then the gallery. mCameraState,
 * mParameters, mCaptureState and mPaused are shared by every path, and MainHandler runs deferred
 * work on the main looper.
 */
package com.sellatia.camera.camera.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CameraProfile;
import android.media.MediaActionSound;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.android.gallery3d.app.GalleryActivity;
import com.android.gallery3d.filtershow.FilterShowActivity;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.ui.CountDownView;
import com.sellatia.camera.main.AppSettings;

import app.base.common.media.CameraBucket;
import app.photo.lib.camera.exif.ExifReader;
import app.photo.lib.camera.util.CameraFeatures;
import app.photo.lib.camera.util.CameraUtil;
import app.photo.editor.ui.controller.GalleryController;
import app.photo.editor.ui.controller.GalleryHelper;
import app.photo.editor.ui.model.Album;
import app.gallery.GalleryFragment;
import app.photo.lib.image.io.CursorUtils;
import app.photo.lib.image.io.OutputFormat;
import app.photo.lib.image.task.decode.DecodeBitmapTask;
import app.camera.menu.LogoController;

import app.util.AppUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The Camera class handles all the camera and widget state and logic.
 */
public class PhotoModule
        implements CameraModule,
        PhotoController,
        FocusOverlayManager.Listener,
        CameraPreference.OnPreferenceChangedListener,
        ShutterButton.OnShutterButtonListener,
        MediaSaveService.Listener,
        CountDownView.CountDownListener,
        SensorEventListener {

    private static final String TAG = "PhotoModule";

    /**
     * Request codes for startActivityForResult; onActivityResult below acts on REQUEST_CROP and
     * SELECT_PICTURE, while REQUEST_EDIT results reach it with no branch of their own.
     */
    private static final int REQUEST_CROP = 1000;
    private static final int REQUEST_AFTER_CAPTURE = 1001;
    private static final int SELECT_PICTURE = 1002;
    private static final int REQUEST_EDIT = 1003;

    /**
     * Bit flags combined with | and tested with & in setCameraParameters and
     * setCameraParametersWhenIdle, so each subset needs its own power of two.
     */
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    /**
     * -1 has every bit set, so this one value selects all three subsets in setCameraParameters.
     */
    private static final int UPDATE_PARAM_ALL = -1;

    private static final String DEBUG_IMAGE_PREFIX = "DEBUG_";

    /**
     * 2 * 60 * 1000 = 120000 ms; keepScreenOnAwhile schedules CLEAR_SCREEN_DELAY after this long,
     * which drops FLAG_KEEP_SCREEN_ON.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * Delay onResumeAfterSuper uses before running onResumeTasks when launched with a
     * still-image-camera action.
     */
    private static final int ON_RESUME_TASKS_DELAY_MSEC = 20;
    /**
     * Retry timing for a failed open. Each failure increments mCameraOpenFailedCount.
     * onResumeTasks retries while the count is at most 3 and passes the activity's error callback
     * once it reaches 3. From 0, attempts one to three fail and retry (count 1, 2, 3). Attempt
     * four carries the callback and, on failure, leaves count 4, which ends the retries.
     */
    private static final int RETRY_OPEN_CAMERA_DELAY_MSEC = 500;
    private static final int CAMERA_OPEN_RETRY_COUNT = 3;

    private static final int PREPERRED_FRAME_RATE = 15000;
    /**
     * Upper bound on the preview height that updateCameraParametersPreference aims for; the target
     * is the smaller display side capped at this value.
     */
    private static final int PREVIEW_TARGET_HEIGHT = 1080;

    private static final String EXTRA_QUICK_CAPTURE =
            "android.intent.extra.quickCapture";

    // Messages handled by MainHandler.
    private static final int SETUP_PREVIEW = 1;
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 3;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
    private static final int SHOW_TAP_TO_FOCUS_TOAST = 5;
    private static final int SWITCH_CAMERA = 6;
    private static final int SWITCH_CAMERA_START_ANIMATION = 7;
    private static final int CAMERA_OPEN_DONE = 8;
    private static final int OPEN_CAMERA_FAIL = 9;
    private static final int CAMERA_DISABLED = 10;
    private static final int SWITCH_TO_GCAM_MODULE = 11;

    private static final boolean SHOW_DEBUG_TEXT = true;
    private static final boolean USE_NATIVE_SHUTTER_SOUND = false;
    private static final boolean USE_PREVIEW_CALLBACK = true;

    /**
     * Public so the callbacks and other classes in the package can reach the activity and UI
     * directly.
     */
    public CameraActivity mActivity;
    public PhotoUI mUI;

    private ComboPreferences mPreferences;
    private PreferenceGroup mPreferenceGroup;

    /**
     * Index used both into CameraHolder.getCameraInfo() and for Camera.getCameraInfo; it also keys
     * the local preferences through setLocalId.
     */
    private int mCameraId;
    /**
     * -1 means no switch is pending. onCameraPickerClicked refuses new requests while it holds an
     * id; switchCamera consumes it and onPauseAfterSuper clears it.
     */
    public int mPendingSwitchCameraId = -1;
    /**
     * Set by MainHandler on OPEN_CAMERA_FAIL and CAMERA_DISABLED; while either is true,
     * onResumeTasks returns before opening anything.
     */
    public boolean mOpenCameraFail;
    public boolean mCameraDisabled;
    /**
     * Consecutive open failures; prepareCamera resets it on success and onPauseAfterSuper resets
     * it on pause.
     */
    private int mCameraOpenFailedCount = 0;

    /**
     * From the "camera_selfie" intent extra. It forces a front camera in init, and it keeps
     * switchCamera from writing the new id into the preference group.
     */
    private boolean mIsSelfieMode;
    /**
     * True for a front-facing camera; it is handed to FocusOverlayManager and to DecodeBitmapTask
     * so the focus overlay and the decoded image follow the mirrored preview.
     */
    public boolean mMirror;

    /**
     * EXTRA_OUTPUT from an image-capture intent. When set, onCaptureDone writes the JPEG there (or
     * forwards it to the crop activity); when null, the caller gets an inline bitmap.
     */
    private Uri mSaveUri;
    /**
     * When non-null, onCaptureDone routes the JPEG through a crop activity, and the value "circle"
     * adds the circleCrop extra.
     */
    private String mCropValue;
    /**
     * Target for saveToDebugUri; null means debug writes are skipped.
     */
    private Uri mDebugUri;

    // When setCameraParametersWhenIdle() is called, we accumulate the subsets
    // needed to be updated in mUpdateSet.
    private int mUpdateSet;

    // The degrees of the device rotated clockwise from its natural orientation.
    private int mOrientation = 0;
    /**
     * Device orientation captured at shutter time, shifted back by 90 degrees when
     * CameraUtil.sRotateCaptureOrientation is set. It rotates the returned thumbnail and is handed
     * to DecodeBitmapTask.
     */
    public int mCaptureOrientation;
    /**
     * Unshifted mOrientation at shutter time, used to compute the JPEG rotation in capture(); -1
     * there means rotation 0.
     */
    private int mCapturePictureOrientation;

    /**
     * Last display rotation seen; updateCameraOrientation and checkDisplayRotation recompute
     * orientations only when the current rotation differs from it.
     */
    private int mDisplayRotation;
    private int mDisplayOrientation;
    /**
     * Kept equal to mDisplayOrientation by setDisplayOrientation and sent to the device with
     * setDisplayOrientation.
     */
    private int mCameraDisplayOrientation;
    /**
     * Last rotation written to the picture parameters by capture().
     */
    private int mJpegRotation;

    /**
     * Capability flags filled by initializeCapabilities from the parameters read right after the
     * device opens; each setter below checks its flag before touching mParameters.
     */
    private boolean mMeteringAreaSupported;
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    private boolean mContinuousFocusSupported;
    private boolean mFocusAreaSupported;
    private boolean mAutoFocusSupported;

    /**
     * Set once by initializeFirstTime. Key handling, taps, the storage hint and the save-service
     * listener registration wait for it.
     */
    private boolean mFirstTimeInitialized;
    /**
     * True from onPauseBeforeSuper until onResumeBeforeSuper; camera callbacks and UI handlers
     * return early while it is set.
     */
    public boolean mPaused;
    /**
     * While true, startPreview returns at once; setPreviewBlocked stops or restarts preview when
     * it changes.
     */
    public boolean mPreviewBlocked;

    /**
     * One-stream notification SoundPool; mCaptureSound is the loaded sample that capture() plays
     * at 0.4 volume on the preview-frame path.
     */
    private SoundPool mSoundPool;
    private int mCaptureSound;
    public MediaActionSound mMediaActionSound;

    // 0: preview stopped, 1: idle, 2: focusing, 3: snapshot in progress.
    public int mCameraState = 0;

    /**
     * Resolved on every preference update: "hdr" when the HDR preference is on, otherwise the
     * stored scene mode, falling back to what the device reports. A non-auto value makes
     * updateSceneMode lock flash, white balance and focus in the UI.
     */
    private String mSceneMode;
    /**
     * Focus mode in use before autoFocus forced FOCUS_MODE_AUTO. resetCapture(true) restores it if
     * still supported, and both resetCapture and startPreview clear it to null.
     */
    private String mFocusMode;

    private SensorManager mSensorManager;
    /**
     * Latest accelerometer and magnetometer readings; onSensorChanged combines both into
     * mRotationMatrix, so a heading needs at least one event of each type.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mRotationMatrix = new float[16];
    /**
     * Compass heading in degrees, 0 to 359 after the first sensor reading, -1 before it.
     */
    private int mHeading = -1;

    /**
     * Guards startPreviewCallback and stopPreviewCallback so the buffered callback is installed
     * and removed at most once per start.
     */
    private boolean mPreviewCallbackStarted = false;
    /**
     * Set by prepareCamera only after parameters were pushed; startPreview refuses to run before
     * that, such as when the surface arrives before the device is ready.
     */
    private boolean mCameraPreviewParamsReady = false;

    private int mZoomValue;
    /**
     * mParameters is the working copy pushed with setParameters and sometimes re-read from the
     * device. mInitialParams is the snapshot taken at open and feeds capability checks,
     * FocusOverlayManager and CameraSettings.
     */
    private Camera.Parameters mParameters;
    private Camera.Parameters mInitialParams;
    private boolean mFaceDetectionStarted = false;
    public boolean mIsImageCaptureIntent;
    private ArrayList<Album> mAlbumList;

    // Timing statistics
    public long mAutoFocusTime;
    public long mShutterLag;
    public long mShutterToPictureDisplayedTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;
    public long mCaptureStartTime;
    public long mShutterCallbackTime;
    public long mJpegPictureCallbackTime;
    public long mRawPictureCallbackTime;
    public long mFocusStartTime;
    private long mOnResumeTime;
    public long mPostViewPictureCallbackTime;

    /**
     * Set when the shutter is pressed while a snapshot or snap-on-focus is in progress.
     * startPreview then posts mDoSnapRunnable to replay the click, and it skips unlocking AE/AWB
     * so the pending shot keeps them.
     */
    private boolean mSnapshotOnIdle = false;

    private ContentResolver mContentResolver;
    private Point mDisplaySize = new Point();
    private ContentProviderClient mMediaProviderClient;
    public LocationManager mLocationManager;
    public FocusOverlayManager mFocusManager;
    public CameraManager.CameraProxy mCameraDevice;

    /**
     * JPEG bytes of the current capture, from JpegPictureCallback or compressed from the thumbnail
     * for capture intents. capture() and onPauseAfterSuper reset it to null.
     */
    public byte[] mJpegImageData;
    /**
     * Both are loaded in onResumeTasks; turning off the after-capture screen forces auto-save on,
     * so a shot is never left unsaved and unshown.
     */
    public boolean mIsAutoSave = true;
    public boolean mShowAfterCapture = true;

    /**
     * Non-null while a decode is running. onLoadBitmap clears it, and onPauseAfterSuper cancels it
     * and removes the after-capture screen.
     */
    public DecodeBitmapTask mDecodeBitmapTask;

    /**
     * Progress of the current shot. capture() sets START_CAPTURE, a multi-screen result sets
     * THUMBNAIL_DONE, and the temp-save callback sets CAPTURE_DONE. THUMBNAIL_DONE keeps the later
     * single-screen result from reopening the after-capture screen or replacing the thumbnail.
     */
    public CaptureState mCaptureState;

    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    private final PostViewPictureCallback mPostViewPictureCallback =
            new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback =
            new RawPictureCallback();

    /**
     * Typed as Object and created only when CameraFeatures reports the move callback, so the class
     * is not built otherwise; updateAutoFocusMoveCallback casts it back.
     */
    private final Object mAutoFocusMoveCallback =
            CameraFeatures.HAS_AUTO_FOCUS_MOVE_CALLBACK
                    ? new AutoFocusMoveCallback() : null;

    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    /**
     * Bound to the main looper and passed to openCamera, takePicture, autoFocus and the
     * preview-data callback; all MainHandler messages run on the UI thread.
     */
    public final Handler mHandler = new MainHandler();

    /**
     * Replays a shutter click; startPreview posts it when mSnapshotOnIdle was set during the
     * previous snapshot.
     */
    private Runnable mDoSnapRunnable = new Runnable() {
        @Override
        public void run() {
            onShutterButtonClick();
        }
    };

    /**
     * Forwards a saved item's URI to the activity; a null URI, meaning the save failed, is
     * dropped.
     */
    private MediaSaveService.OnMediaSavedListener mOnMediaSavedListener =
            new MediaSaveService.OnMediaSavedListener() {
                @Override
                public void onMediaSaved(Uri uri) {
                    if (uri != null) {
                        mActivity.notifyNewMedia(uri);
                    }
                }
            };

    /**
     * Receives the bitmap PhotoUI produced from the capture and decides among three paths. A
     * capture intent returns the JPEG to the caller. A multi-screen shot shows and thumbnails the
     * bitmap at once. Any other shot goes to a temp file, then to the gallery.
     */
    private PhotoUI.OnPictureTakenListener mOnPictureTakenListener = new PhotoUI.OnPictureTakenListener() {
        @Override
        public void onBitmapTaken(Bitmap thumb, boolean isMultiScreen, final int rotate, int deviceOrientation, int orientation) {
            if (thumb != null) {
                // Rotating only for a non-zero angle skips a bitmap copy; the angle is the one
                // fixed in capture(), so later device turns do not affect it.
                if (mCaptureOrientation != 0) {
                    thumb = CameraUtil.rotate(thumb, mCaptureOrientation);
                }

                // The capture intent's result is re-encoded from this bitmap. The bitmap is
                // recycled right after compressing, and onCaptureDone sends the bytes back to the
                // caller and finishes the activity.
                if (mIsImageCaptureIntent && !isMultiScreen) {
                    byte[] data = CursorUtils.compressToJpeg(thumb);
                    thumb.recycle();
                    mJpegImageData = data;
                    onCaptureDone();
                    mUI.enableShutter(true);
                }
                else {
                    // The multi-screen branch only draws the logo, shows and thumbnails the
                    // bitmap, and marks THUMBNAIL_DONE; it does not write a temp file.
                    if (isMultiScreen) {
                        LogoController.drawLogo(mActivity, thumb);
                        if (mShowAfterCapture) {
                            mActivity.captureDone(null, thumb);
                        }
                        if (mIsAutoSave) {
                            mUI.setCaptureThumbnail(thumb);
                        }

                        mCaptureState = CaptureState.THUMBNAIL_DONE;
                    }
                    else {
                        if (mShowAfterCapture) {
                            // The after-capture screen opens only if the thumbnail stage has not
                            // already shown it, or if preview is blocked.
                            if (mCaptureState != CaptureState.THUMBNAIL_DONE || mPreviewBlocked) {
                                mActivity.goToAfterCapture(mUI.isMultiFilter(), deviceOrientation, orientation);
                            }
                        }
                        else if (!mPreviewBlocked && !mPaused && mCameraState == 3 && mCameraDevice != null) {
                            setCameraState(0);
                            setPreviewBlocked(false);
                        }
                        // A multi-screen result already placed the thumbnail, so this one is set
                        // only when THUMBNAIL_DONE was not reached.
                        if (mIsAutoSave && mCaptureState != CaptureState.THUMBNAIL_DONE) {
                            mUI.setCaptureThumbnail(thumb, true);
                        }

                        final Bitmap bmp = thumb;
                        MediaSaveService ms = mActivity.getMediaSaveService();
                        // The temp save gets both the bitmap and the original JPEG bytes plus
                        // capture time, rotation and current location. Everything that needs a URI
                        // continues in its callback.
                        ms.saveBitmapToTemp(thumb, OutputFormat.JPG, mJpegImageData,
                                "capture-temp.jpg", mCaptureStartTime, rotate, mLocationManager.getCurrentLocation(),
                                new MediaSaveService.OnMediaSavedListener() {
                                    @Override
                                    public void onMediaSaved(final Uri uri) {
                                        // The shutter is re-enabled before the null check, so a
                                        // failed temp save still lets the user shoot again.
                                        mUI.captureFinished();
                                        // Read before CAPTURE_DONE overwrites the state, because
                                        // the captureDone decision below depends on the earlier
                                        // stage.
                                        final boolean thumbnailDone = mCaptureState == CaptureState.THUMBNAIL_DONE;
                                        mCaptureState = CaptureState.CAPTURE_DONE;
                                        mUI.enableShutter(true);
                                        if (uri == null) {
                                            Log.e(TAG, "can't save a temp image");
                                            mActivity.showAlertSaveFailed("Capture_Temp", MediaSaveService.errorCode);
                                            return;
                                        }

                                        // The logo goes onto the bitmap only after the temp save
                                        // has been handed off, and before the bitmap is shown or
                                        // saved to the gallery.
                                        LogoController.drawLogo(mActivity, bmp);
                                        if (!thumbnailDone || mPreviewBlocked) {
                                            mActivity.captureDone(uri, bmp);
                                        }

                                        if (mIsAutoSave) {
                                            // The gallery save reuses the temp URI. A null or
                                            // missing result URI raises the save-failed alert,
                                            // after saveDone and setCaptureUri have already
                                            // received it.
                                            mActivity.getMediaSaveService().saveBitmapToGallery(bmp, OutputFormat.JPG,
                                                    rotate, uri, null, new MediaSaveService.OnMediaSavedListener() {
                                                        @Override
                                                        public void onMediaSaved(Uri uri) {
                                                            if (mShowAfterCapture) {
                                                                mActivity.saveDone(uri);
                                                            }
                                                            mUI.setCaptureUri(uri);
                                                            if (uri == null || CursorUtils.isMissing(uri)) {
                                                                Log.e(TAG, "can't save a image to Gallery");
                                                                mActivity.showAlertSaveFailed("Capture_Gallery", MediaSaveService.errorCode);
                                                            }
                                                        }
                                                    });
                                        }
                                        else {
                                            // Without auto-save nothing else keeps the bitmap, so
                                            // it is recycled here and saveDone receives null.
                                            bmp.recycle();
                                            mActivity.saveDone(null);
                                        }

                                        mUI.sendCaptureEvent();
                                    }
                                });
                    }

                    mActivity.updateStorageSpaceAndHint();

                    final long now = System.currentTimeMillis();
                    // For the preview-frame path, capture() set mJpegPictureCallbackTime to the
                    // capture start, so this measures the whole capture; for takePicture it
                    // measures from the JPEG callback.
                    mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                    Log.v(TAG, "mJpegCallbackFinishTime = "
                            + mJpegCallbackFinishTime + "ms");
                }
            }
        }
    };

    public enum CaptureState {
        READY_TO_CAPTURE,
        START_CAPTURE,
        THUMBNAIL_DONE,
        CAPTURE_DONE,
    }

    public PhotoModule() {

    }

    /**
     * Captures from the preview frame instead of takePicture. It plays the flash animation, and
     * turns the flash off when PhotoUI reports a captured frame. It returns true even when PhotoUI
     * captured nothing.
     */
    private boolean capturePreview() {
        animateAfterShutter();

        if (mUI.capturePreview()) {
            turnOffFlash();
        }
        return true;
    }

    /**
     * Order matters here. Preferences exist before the camera id is chosen, the local preference
     * store is keyed to that id before it is upgraded, and capture-intent extras are read after
     * mIsImageCaptureIntent is known.
     */
    @Override
    public void init(CameraActivity activity, View root) {
        mActivity = activity;

        mPreferences = new ComboPreferences(mActivity);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());

        mIsSelfieMode = mActivity.getIntent().getBooleanExtra("camera_selfie", false);
        // Getting the camera ID from preference
        mCameraId = getPreferredCameraId(mPreferences);
        if (mIsSelfieMode) {
            // Selfie mode replaces the preferred id with the last front camera, or keeps the
            // preferred id if no front camera exists.
            mCameraId = getFrontCameraId(mCameraId);
        }

        mUI = new PhotoUI(mActivity, this, mPreferences, root);
        mUI.setOnCaptureListener(mOnPictureTakenListener);

        mContentResolver = mActivity.getContentResolver();
        mIsImageCaptureIntent = isImageCaptureIntent();
        mPreferences.setLocalId(mActivity, mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        // Exposure preference is reset to "1" on every init, and again in onResumeTasks and
        // switchCamera, so a stored exposure does not outlive a session.
        resetExposureCompensation();
        initializeControlByIntent();

        mLocationManager = new LocationManager(mActivity, mUI);
        mSensorManager = (SensorManager)
                mActivity.getSystemService(Context.SENSOR_SERVICE);

        // Loaded once per instance; onDestroy releases it and sets it to null.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            mCaptureSound = mSoundPool.load(mActivity, R.raw.camera_capture, 1);
        }

        // Loads the album list that openGallery hands to a new GalleryFragment.
        updateAlbumList();

    }

    /**
     * Only capture intents carry EXTRA_OUTPUT, so other launches leave mSaveUri null.
     */
    private void initializeControlByIntent() {
        if (mIsImageCaptureIntent) {
            setupCaptureParams();
        }
    }

    /**
     * Capture intents show the after-capture result themselves, so the screen flash is skipped for
     * them.
     */
    public void animateAfterShutter() {
        // Only animate when in full screen capture mode
        if (!mIsImageCaptureIntent) {
            mUI.animateFlash();
        }
    }

    public boolean isFocusAreaSupported() {
        return mFocusAreaSupported;
    }

    /**
     * Face detection start and stop are no-ops; onPreviewStarted still calls startFaceDetection.
     */
    @Override
    public void startFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {

    }

    /**
     * The storage hint on resume waits for first-time initialization, which calls
     * updateStorageSpaceAndHint itself.
     */
    @Override
    public boolean updateStorageHintOnResume() {
        return mFirstTimeInitialized;
    }

    /**
     * The result arrives in onActivityResult under SELECT_PICTURE, which opens the chosen image in
     * FilterShowActivity.
     */
    public void pickImage() {
        Intent i = new Intent();
        i.setClass(mActivity, GalleryActivity.class);
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(i, SELECT_PICTURE);
    }

    /**
     * Returns the zoom the device actually applied by re-reading the parameters. While paused or
     * before the device opens, the requested value comes back unchanged; while paused, mZoomValue
     * is not stored either.
     */
    @Override
    public int onZoomChanged(int value) {
        // Not useful to change zoom value when the activity is paused.
        if (mPaused) return value;

        mZoomValue = value;

        if (mParameters != null && mCameraDevice != null) {
            mParameters.setZoom(mZoomValue);
            mCameraDevice.setParameters(mParameters);
            Camera.Parameters p = mCameraDevice.getParameters();
            if (p != null) value = p.getZoom();
        }
        return value;
    }

    /**
     * Called after startPreview; moving to state 1 re-enables gestures and makes isCameraIdle
     * true.
     */
    private void onPreviewStarted() {
        setCameraState(1);
        startFaceDetection();
        locationFirstRun();
    }

    private void locationFirstRun() {
    }

    @Override
    public void onQueueStatus(boolean full) {
        mUI.enableShutter(!full);
    }

    @Override
    public boolean isImageCaptureIntent() {
        String action = mActivity.getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action));
    }

    private void setupCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
    }

    /**
     * Checks that the URI can be opened for reading by opening and closing an asset descriptor.
     * Any Throwable on the way, including one from a null descriptor, yields false.
     */
    public boolean isValidDataUri(Uri data){
        if(data==null) return false;
        ContentResolver resolver = mActivity.getContentResolver();

        try {
            resolver.openAssetFileDescriptor(data,"r").close();
        } catch (Throwable ex) {
            Log.w(TAG, "cannot open uri: " + data, ex);
            return false;
        }
        return true;
    }

    /**
     * The hint preference defaults to true. The message is delayed one second so the orientation
     * is known first, and onOrientationChanged shows the toast early if an orientation arrives
     * sooner.
     */
    private void showTapToFocusToastIfNeeded() {
        // Show the tap to focus toast if this is the first start.
        if (mFocusAreaSupported &&
                mPreferences.getBoolean("pref_camera_first_use_hint_shown_key", true)) {
            // Delay the toast for one second to wait for orientation.
            mHandler.sendEmptyMessageDelayed(SHOW_TAP_TO_FOCUS_TOAST, 1000);
        }
    }

    /**
     * Requires mInitialParams from initializeCapabilities. An existing manager only drops its
     * pending messages; the mirror flag and parameters are set on it in switchCamera instead.
     */
    private void initializeFocusManager() {
        // If mFocusManager is not null, reuse it, otherwise create a new instance.
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        } else {
            mMirror = (CameraHolder.instance().getCameraInfo()[mCameraId].facing ==
                    Camera.CameraInfo.CAMERA_FACING_FRONT);
            String[] defaultFocusModes = mActivity.getResources().getStringArray(
                    R.array.pref_camera_focusmode_default_array);
            mFocusManager = new FocusOverlayManager(mPreferences, defaultFocusModes,
                    mInitialParams, this, mMirror,
                    mActivity.getMainLooper(), mUI);
        }
    }

    /**
     * Records the shutter callback time and shutter lag for logging. When needsAnimation is set,
     * the flash animation is posted to the UI thread because the callback may arrive elsewhere.
     */
    public final class ShutterCallback
            implements CameraManager.CameraShutterCallback {

        private boolean mNeedsAnimation;

        public ShutterCallback(boolean needsAnimation) {
            mNeedsAnimation = needsAnimation;
        }

        @Override
        public void onShutter(CameraManager.CameraProxy camera) {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            Log.v(TAG, "mShutterLag = " + mShutterLag + "ms");
            if (mNeedsAnimation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateAfterShutter();
                    }
                });
            }
        }
    }

    /**
     * Only timestamps the postview callback; JpegPictureCallback prefers this time over the raw
     * one when computing the shutter-to-display time.
     */
    public final class PostViewPictureCallback
            implements CameraManager.CameraPictureCallback {
        private PostViewPictureCallback() {
        }

        @Override
        public void onPictureTaken(
                byte [] data, CameraManager.CameraProxy camera) {
            mPostViewPictureCallbackTime = System.currentTimeMillis();
            Log.v(TAG, "mShutterToPostViewCallbackTime = "
                    + (mPostViewPictureCallbackTime - mShutterCallbackTime)
                    + "ms");
        }
    }

    /**
     * Only timestamps the raw callback; JpegPictureCallback falls back to this time when no
     * postview time was recorded.
     */
    public final class RawPictureCallback
            implements CameraManager.CameraPictureCallback {
        private RawPictureCallback() {
        }

        @Override
        public void onPictureTaken(byte [] rawData, CameraManager.CameraProxy camera) {
            mRawPictureCallbackTime = System.currentTimeMillis();
            Log.v(TAG, "mShutterToRawCallbackTime = "
                    + (mRawPictureCallbackTime - mShutterCallbackTime) + "ms");
        }
    }

    /**
     * FIFO of generated JPEG titles and their dates. nameNewImage appends and getNextNameEntity
     * removes the oldest, or returns null when empty.
     */
    public static class NamedImages {

        private Vector<NamedEntity> mQueue;

        public static class NamedEntity {
            public String title;
            public long date;
        }

        public NamedImages() {
            mQueue = new Vector<NamedEntity>();
        }

        public void nameNewImage(long date) {
            NamedEntity r = new NamedEntity();
            r.title = CameraUtil.createJpegName(date);
            r.date = date;
            mQueue.add(r);
        }

        public NamedEntity getNextNameEntity() {
            // The explicit lock makes the isEmpty check and remove(0) one step, so two callers
            // cannot both see one entry and both remove it.
            synchronized (mQueue) {
                if (!mQueue.isEmpty()) {
                    return mQueue.remove(0);
                }
            }
            return null;
        }
    }

    /**
     * Writes a JPEG with EXIF time, orientation and optional GPS to a new path, then registers it
     * with the media store. Null data returns null. If EXIF handling throws IOException, the bytes
     * are written without the new tags. The size passed on is the file length cast to int.
     */
    private Uri saveJpg(byte[] jpegData, int width, int height, int orientation, LocationManager locationManager) {
        if (jpegData == null) {
            return null;
        }
        long dateTaken = System.currentTimeMillis();
        String title = CameraUtil.createJpegName(dateTaken);
        String path = Storage.generateFilepath(title);
        Location location = locationManager.getCurrentLocation();
        ExifReader exif = new ExifReader();
        try {
            exif.readExif(jpegData);
            exif.addTimestamp(dateTaken);
            exif.addDateTimeStampTag(ExifReader.TAG_DATE_TIME, dateTaken, TimeZone.getDefault());
            exif.setTag(exif.buildTag(ExifReader.TAG_ORIENTATION,
                    ExifReader.getOrientationValueForRotation(orientation)));
            if (location != null) {
                exif.addGpsTags(location.getLatitude(), location.getLongitude());
                exif.setTag(exif.buildTag(ExifReader.TAG_GPS_PROCESSING_METHOD, location.getProvider()));
            }
            exif.writeExif(jpegData, path);
        } catch (IOException e) {
            Log.e(TAG, "Cannot set exif for " + path, e);
            Storage.writeFile(path, jpegData);
        }
        int size = (int) new File(path).length();
        return Storage.addImage(mActivity.getContentResolver(), title, dateTaken, location, orientation, size, path,
                width, height, "image/jpeg");
    }

    /**
     * Writes raw bytes to mDebugUri when one is set. An IOException is only logged, and the
     * finally block closes the stream again if an exception came before close.
     */
    private void saveToDebugUri(byte[] data) {
        if (mDebugUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mDebugUri);
                outputStream.write(data);
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception while writing debug jpeg file", e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * States 3 and 4 block a new capture, as does a missing or full save queue; in those cases the
     * shutter stays as it was and false is returned.
     */
    @Override
    public boolean capture() {
        // If we are already in the middle of taking a snapshot or the image
        // save request queue is full, then ignore.
        if (mCameraDevice == null || mCameraState == 3 || mCameraState == 4
                || mActivity.getMediaSaveService() == null
                || mActivity.getMediaSaveService().isQueueFull()) {
            return false;
        }
        mCaptureStartTime = System.currentTimeMillis();
        // Starting the JPEG time at the capture start gives the preview-frame path, which has no
        // JPEG callback, a base for mJpegCallbackFinishTime.
        mJpegPictureCallbackTime = mCaptureStartTime;
        mPostViewPictureCallbackTime = 0;
        mJpegImageData = null;
        mUI.enableShutter(false);
        mCaptureState = CaptureState.START_CAPTURE;
        // Example with sRotateCaptureOrientation set: mOrientation 0 gives (0 - 90 + 360) % 360 =
        // 270, and 90 gives 0. Without the flag the value is mOrientation unchanged.
        mCaptureOrientation = CameraUtil.sRotateCaptureOrientation
                ? (mOrientation - 90 + 360) % 360 : mOrientation;
        mCapturePictureOrientation = mOrientation;

        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
        // The per-camera canDisableShutterSound flag is read only where CameraFeatures reports it;
        // otherwise the sound is treated as not mutable.
        boolean canDisableShutterSound = CameraFeatures.HAS_DISABLE_SHUTTER_SOUND ? info.canDisableShutterSound : false;
        boolean shutterMuted = AppSettings.getBoolean(mActivity, "app_pref_settings_shutter_mute_key");

        // takePicture is used only outside capture-preview mode and capture intents. If the user
        // muted the shutter but the device cannot disable its sound, the preview-frame path is
        // taken instead.
        if (!mUI.isCapturePreview() && !mIsImageCaptureIntent) {
            if (canDisableShutterSound) {
                mCameraDevice.enableShutterSound(!shutterMuted);
            } else if (shutterMuted) {
                // The shutter sound can't be muted, so grab the preview frame instead.
                return capturePreview();
            }

            // Set rotation of the picture.
            int rotation;
            // Back camera: sensor 90, device 270 gives (90 + 270) % 360 = 0. Front camera: sensor
            // 270, device 90 gives (270 - 90 + 360) % 360 = 180, because the front sensor turns
            // the other way.
            if (mCapturePictureOrientation == -1) {
                rotation = 0;
            } else {
                Camera.CameraInfo cameraInfo = CameraHolder.instance().getCameraInfo()[mCameraId];
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (cameraInfo.orientation - mCapturePictureOrientation + 360) % 360;
                } else {
                    rotation = (cameraInfo.orientation + mCapturePictureOrientation) % 360;
                }
            }
            mJpegRotation = rotation;
            mParameters.setRotation(rotation);

            // Set GPS data.
            Location loc = mLocationManager.getCurrentLocation();
            // Old GPS tags are removed first and the timestamp defaults to now in seconds.
            // Coordinates are written only when the location is not exactly 0,0, with altitude 0
            // when absent, and a non-zero fix time then replaces the timestamp.
            mParameters.removeGpsData();
            mParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
            if (loc != null) {
                double lat = loc.getLatitude();
                double lon = loc.getLongitude();
                if (lat != 0.0 || lon != 0.0) {
                    Log.d("Util", "Set gps location");
                    mParameters.setGpsLatitude(lat);
                    mParameters.setGpsLongitude(lon);
                    mParameters.setGpsProcessingMethod(loc.getProvider().toUpperCase());
                    if (loc.hasAltitude()) {
                        mParameters.setGpsAltitude(loc.getAltitude());
                    } else {
                        mParameters.setGpsAltitude(0.0);
                    }
                    if (loc.getTime() != 0) {
                        mParameters.setGpsTimestamp(loc.getTime() / 1000);
                    }
                }
            }

            // Rotation and GPS only reach the JPEG if pushed before takePicture. The shutter time
            // is preset so the timing math has a base even before the shutter callback fires.
            mCameraDevice.setParameters(mParameters);
            mShutterCallbackTime = System.currentTimeMillis();
            // Raw and postview slots are passed as null. Setting state 3 right after the call
            // blocks taps, focus and repeat captures until the result path resets the state.
            mCameraDevice.takePicture(mHandler, new ShutterCallback(true), null, null,
                    new JpegPictureCallback(loc));
            mFaceDetectionStarted = false;
            setCameraState(3);
            return true;
        }

        // The preview-frame path has no device shutter sound, so the loaded sample is played
        // unless the user muted it.
        if (!shutterMuted && mSoundPool != null) {
            mSoundPool.play(mCaptureSound, 0.4f, 0.4f, 1, 0, 1.0f);
        }
        return capturePreview();
    }

    /**
     * Writes both the camera-local "on"/"off" preference and the app-wide geo-tag boolean.
     * setLocationPreference then runs onSharedPreferenceChanged, which restarts or stops location
     * recording.
     */
    @Override
    public void enableRecordingLocation(boolean enable) {
        setLocationPreference(enable ? "on" : "off");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
        editor.putBoolean("app_pref_settings_geo_tag_key", enable);
        editor.apply();
    }

    @Override
    public void onCaptureDone() {
        if (mPaused) {
            return;
        }
        byte[] data = mJpegImageData;
        if (mCropValue != null) {
            FileOutputStream stream = null;
            try {
                // The private "capture-temp.jpg" is deleted and rewritten, and its file URI
                // becomes the crop input; onActivityResult deletes it after the crop returns.
                File file = mActivity.getFileStreamPath("capture-temp.jpg");
                file.delete();

                stream = mActivity.openFileOutput("capture-temp.jpg", Context.MODE_PRIVATE);
                stream.write(data);
                stream.close();
                Uri tmpUri = Uri.fromFile(file);

                // Cleared so the finally block does not close the already-closed stream again.
                stream = null;

                Bundle newExtras = new Bundle();
                if (mCropValue.equals("circle")) {
                    newExtras.putString("circleCrop", "true");
                }

                // The crop output goes to the caller's EXTRA_OUTPUT if given; otherwise
                // "return-data" asks for the result in the returned intent.
                if (mSaveUri != null) {
                    newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
                } else {
                    newExtras.putBoolean("return-data", true);
                }
                if (mActivity.isSecureCamera()) {
                    newExtras.putBoolean("showWhenLocked", true);
                }

                Intent cropIntent = new Intent("com.sellatia.camera.camera.action.CROP");

                cropIntent.setData(tmpUri);
                cropIntent.putExtras(newExtras);

                mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
                return;
            } catch (FileNotFoundException e) {
                mActivity.setResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } catch (IOException e) {
                mActivity.setResultEx(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // If writing to mSaveUri throws IOException, no result is set and the activity stays open.
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                outputStream.write(data);
                outputStream.close();

                mActivity.setResultEx(Activity.RESULT_OK);
                mActivity.finish();
            } catch (IOException ex) {
                // ignore exception
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            // The inline result is the JPEG decoded by CameraUtil.makeBitmap, rotated by its EXIF
            // orientation, and put under the "data" extra.
            Intent resultIntent = new Intent("inline-data");
            Bitmap bitmap = CameraUtil.makeBitmap(data, 51200);
            int orientation = Exif.getOrientation(Exif.getExif(data));
            bitmap = CameraUtil.rotate(bitmap, orientation);
            resultIntent.putExtra("data", bitmap);
            mActivity.setResultEx(Activity.RESULT_OK, resultIntent);
            mActivity.finish();
        }
    }

    /**
     * Idle, more than 50,000,000 bytes free, and an enabled shutter button; onShutterButtonFocus
     * uses this to decide whether a half-press may start focusing.
     */
    private boolean canTakePicture() {
        return isCameraIdle()
                && mActivity.getStorageSpaceBytes() > 50000000L && mUI.isShutterButtonEnabled();
    }

    /**
     * When autofocus is supported and the after-capture screen is on, the current focus mode is
     * saved in mFocusMode and AUTO is forced for this focus run; resetCapture(true) can put the
     * old mode back. State 2 holds until AutoFocusCallback sets 1.
     */
    @Override
    public void autoFocus() {
        mFocusStartTime = System.currentTimeMillis();
        if (mAutoFocusSupported && mShowAfterCapture) {
            mFocusMode = mParameters.getFocusMode();
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCameraDevice.setParameters(mParameters);
        }
        mCameraDevice.autoFocus(mHandler, mAutoFocusCallback);
        setCameraState(2);
    }

    /**
     * Returns to idle and re-pushes the preference subset, which reapplies FocusOverlayManager's
     * focus mode, areas and AE/AWB locks.
     */
    @Override
    public void cancelAutoFocus() {
        mCameraDevice.cancelAutoFocus();
        setCameraState(1);
        setCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    // Preview area is touched. Handle touch focus.
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        // Taps before first-time init, with no device, or while paused are dropped.
        if (mPaused || mCameraDevice == null || !mFirstTimeInitialized) {
            return;
        }

        // Give up when camera is in use or preview is stopped.
        if (mCameraState == 3 || mCameraState == 4 || mCameraState == 0) {
            return;
        }
        // Touch goes to FocusOverlayManager only if the device supports focus or metering areas.
        if (mFocusAreaSupported || mMeteringAreaSupported) {
            mFocusManager.onSingleTapUp(x, y);
        }
    }

    /**
     * Applies a level within the device's min..max range at once. It does not write preferences,
     * so the next preference update reapplies the stored exposure.
     */
    public void changeExposureCompensation(int level) {

        if (mParameters != null && mCameraDevice != null) {
            int maxExposure = mParameters.getMaxExposureCompensation();
            int minExposure = mParameters.getMinExposureCompensation();
            if (level >= minExposure && level <= maxExposure) {
                mParameters.setExposureCompensation(level);

                mCameraDevice.setParameters(mParameters);
            } else {
                Log.w(TAG, "invalid exposure range: " + level + ", max:"+maxExposure+", min:"+minExposure);
            }
        }
    }

    /**
     * Ignored while paused. The state returns to 1 before FocusOverlayManager is told, and it
     * learns whether the shutter is still held so it can go on to the snapshot.
     */
    public final class AutoFocusCallback
            implements CameraManager.CameraAFCallback {
        private AutoFocusCallback() {
        }

        @Override
        public void onAutoFocus(
                boolean focused, CameraManager.CameraProxy camera) {
            if (mPaused) return;

            mAutoFocusTime = System.currentTimeMillis() - mFocusStartTime;
            Log.v(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms");

            setCameraState(1);
            mFocusManager.onAutoFocus(focused, mUI.isShutterPressed());
        }
    }

    /**
     * Forwards focus-moving events to FocusOverlayManager; it is registered only in
     * continuous-picture mode by updateAutoFocusMoveCallback.
     */
    @TargetApi(16)
    public final class AutoFocusMoveCallback
            implements CameraManager.CameraAFMoveCallback {
        private AutoFocusMoveCallback() {
        }

        @Override
        public void onAutoFocusMoving(
                boolean moving, CameraManager.CameraProxy camera) {
            mFocusManager.onAutoFocusMoving(moving);
        }
    }

    /**
     * Maps on to torch and off to off. The device is changed only if it supports that mode, but
     * the preference is written either way.
     */
    public void setFlashMode(boolean isFlashLightOn) {
        Log.d(TAG, "setFlashMode = "+isFlashLightOn);
        String value;
        if (isFlashLightOn) {
            value = Camera.Parameters.FLASH_MODE_TORCH;
        }
        else {
            value = Camera.Parameters.FLASH_MODE_OFF;
        }

        if (mParameters != null && mCameraDevice != null
                && CameraUtil.isSupported(value, mParameters.getSupportedFlashModes())) {
            mParameters.setFlashMode(value);
            mCameraDevice.setParameters(mParameters);
        }
        CameraSettings.writeFlashMode(mPreferences, value);
    }

    /**
     * Switches the flash off only when it is not already off and the device lists off as
     * supported.
     */
    public void turnOffFlash() {
        if (mParameters != null && mCameraDevice != null) {
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(mParameters.getFlashMode())) {
                final String offMode = Camera.Parameters.FLASH_MODE_OFF;
                if (CameraUtil.isSupported(offMode, mParameters.getSupportedFlashModes())) {
                    mParameters.setFlashMode(offMode);
                    mCameraDevice.setParameters(mParameters);
                }
            }
        }
    }

    // If the activity is paused and resumed, this method will be called in
    // onResume.
    private void initializeSecondTime() {
        // Start location update if needed.
        mLocationManager.recordLocation(AppSettings.isRecordLocation(mActivity));
        // Re-registers this module as the save-queue listener so onQueueStatus again enables and
        // disables the shutter.
        MediaSaveService s = mActivity.getMediaSaveService();
        if (s != null) {
            s.setListener(this);
        }
        mUI.initializeSecondTime(mParameters);
        keepMediaProviderInstance();
    }

    /**
     * Runs Storage.ensureOSXCompatible once when the main queue next goes idle; returning false
     * removes the idle handler after that run.
     */
    private void addIdleHandler() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Storage.ensureOSXCompatible();
                return false;
            }
        });
    }

    /**
     * Acquired once and released in onDestroy; later calls reuse the held client.
     */
    private void keepMediaProviderInstance() {
        // We want to keep a reference to MediaProvider in camera's lifecycle.
        if (mMediaProviderClient == null) {
            mMediaProviderClient = mContentResolver
                    .acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    // We separate the parameters into several subsets, so we can update only
    // the subsets actually need updating.
    private void setCameraParameters(int updateSet) {
        // The subsets are applied to mParameters in this order and sent to the device in one
        // setParameters call at the end, so mCameraDevice must be open.
        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Example ranges [15000,30000], [30000,30000], [7500,30000], [15000,15000]. The first loop
     * keeps ranges whose high is at least 30000 and whose low is at most 30000, giving minFps
     * 7500. The second loop picks the highest high with that low: [7500,30000]. If no range
     * reaches 30000, minFps stays 400000, nothing matches and the fps range is left alone.
     */
    private void updateCameraParametersInitialize() {
        // Pick the preview fps range with the lowest minimum that still reaches
        // 30 fps, preferring the highest maximum among those.
        List<int[]> frameRates = mParameters.getSupportedPreviewFpsRange();
        int[] fpsRange = null;
        if (frameRates.size() == 0) {
            Log.e("Util", "No suppoted frame rates returned!");
        } else {
            int minFps = 400000;
            for (int[] rate : frameRates) {
                int low = rate[0];
                if (rate[1] >= 30000 && low <= 30000 && low < minFps) {
                    minFps = low;
                }
            }
            int closestIndex = -1;
            int maxFps = 0;
            for (int i = 0; i < frameRates.size(); i++) {
                int[] rate = frameRates.get(i);
                int low = rate[0];
                int high = rate[1];
                if (low == minFps && maxFps < high) {
                    closestIndex = i;
                    maxFps = high;
                }
            }
            if (closestIndex >= 0) {
                fpsRange = frameRates.get(closestIndex);
            } else {
                Log.e("Util", "Can't find an appropiate frame rate range!");
            }
        }
        if (fpsRange != null && fpsRange.length > 0) {
            mParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }

        // String keys of the legacy parameter map: a still-capture hint, and video stabilization
        // turned off where the device lists it as supported.
        mParameters.set("recording-hint", "false");

        if ("true".equals(mParameters.get("video-stabilization-supported"))) {
            mParameters.set("video-stabilization", "false");
        }
    }

    /**
     * Zoom is written only if the device supports it; switchCamera resets mZoomValue to 0 before
     * calling this.
     */
    private void updateCameraParametersZoom() {
        if (mParameters.isZoomSupported()) {
            mParameters.setZoom(mZoomValue);
        }
    }

    /**
     * Both locks follow FocusOverlayManager's single AE/AWB lock state; startPreview clears it
     * unless a snapshot is pending.
     */
    @TargetApi(16)
    private void setAutoExposureLockIfSupported() {
        if (mAeLockSupported) {
            mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
        }
    }

    @TargetApi(16)
    private void setAutoWhiteBalanceLockIfSupported() {
        if (mAwbLockSupported) {
            mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
        }
    }

    private void setFocusAreasIfSupported() {
        if (mFocusAreaSupported) {
            // Only the first focus area is logged; the null check keeps the log from failing when
            // no areas are set.
            if (mFocusManager.getFocusAreas() != null) {
                Log.d(TAG, "setFocusAreaIfSupported(), focus area = "
                        + mFocusManager.getFocusAreas().get(0).rect.toString());
            }
            mParameters.setFocusAreas(mFocusManager.getFocusAreas());
        }
    }

    private void setMeteringAreasIfSupported() {
        if (mMeteringAreaSupported) {
            mParameters.setMeteringAreas(mFocusManager.getMeteringAreas());
        }
    }

    /**
     * Rebuilds the preference-driven subset: locks, areas, focus mode, picture and preview size,
     * scene mode, JPEG quality, exposure, and for auto scene also flash and white balance. It
     * returns false on every path.
     */
    private boolean updateCameraParametersPreference() {
        setAutoExposureLockIfSupported();
        setAutoWhiteBalanceLockIfSupported();
        setFocusAreasIfSupported();
        setMeteringAreasIfSupported();

        // Clearing the override makes FocusOverlayManager report its preference-based mode, and
        // resetCapture(false) drops any mode saved by autoFocus.
        mFocusManager.overrideFocusMode(null);
        mParameters.setFocusMode(mFocusManager.getFocusMode());
        resetCapture(false);

        // Set picture size.
        String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
        // With no stored size, CameraSettings picks an initial one; otherwise the stored string is
        // matched against the supported sizes.
        if (pictureSize == null) {
            CameraSettings.initialCameraPictureSize(mActivity, mParameters);
        } else {
            CameraSettings.setCameraPictureSize(pictureSize, mParameters.getSupportedPictureSizes(), mParameters);
        }
        Camera.Size size = mParameters.getPictureSize();
        mActivity.getWindowManager().getDefaultDisplay().getSize(mDisplaySize);

        // Choose the preview size with the picture's aspect ratio whose height
        // is closest to the smaller display side, capped at PREVIEW_TARGET_HEIGHT.
        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        double targetRatio = (double) size.width / size.height;
        Point[] points = new Point[sizes.size()];
        int index = 0;
        for (Camera.Size previewSize : sizes) {
            points[index] = new Point(previewSize.width, previewSize.height);
            index++;
        }
        Point displaySize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
        int targetHeight = Math.min(Math.min(displaySize.x, displaySize.y), PREVIEW_TARGET_HEIGHT);
        int optimalIndex = -1;
        double minDiff = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            double ratio = (double) point.x / point.y;
            if (Math.abs(ratio - targetRatio) <= 0.01 && Math.abs(point.y - targetHeight) < minDiff) {
                minDiff = Math.abs(point.y - targetHeight);
                optimalIndex = i;
            }
        }
        if (optimalIndex == -1) {
            Log.w("Util", "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                Point point = points[i];
                if (Math.abs(point.y - targetHeight) < minDiff) {
                    minDiff = Math.abs(point.y - targetHeight);
                    optimalIndex = i;
                }
            }
        }
        Camera.Size optimalSize = optimalIndex == -1 ? null : sizes.get(optimalIndex);
        // The size is written only when it changes, and the parameters are then re-read so later
        // steps see what the device accepted.
        if (!mParameters.getPreviewSize().equals(optimalSize)) {
            mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            mCameraDevice.setParameters(mParameters);
            mParameters = mCameraDevice.getParameters();
        }
        // The preview area is resized to the chosen preview ratio, 1440 / 1080 = 1.333 in the
        // example above.
        if (optimalSize.width != 0 && optimalSize.height != 0) {
            mUI.updatePreviewAspectRatio((float) optimalSize.width / optimalSize.height);
        }

        // Set scene mode.
        String onValue = mActivity.getString(R.string.setting_on_value);
        // HDR on means the "hdr" scene mode; otherwise the user's scene mode preference is used.
        String hdr = mPreferences.getString("pref_camera_hdr_key",
                mActivity.getString(R.string.pref_camera_hdr_default));
        String hdrPlus = mPreferences.getString("pref_camera_hdr_plus_key", "HDR+");
        boolean hdrOn = onValue.equals(hdr);
        onValue.equals(hdrPlus);
        if (hdrOn) {
            mSceneMode = "hdr";
        } else {
            mSceneMode = mPreferences.getString("pref_camera_scenemode_key",
                    mActivity.getString(R.string.pref_camera_scenemode_default));
        }
        // An unsupported scene falls back to the device's current scene, or SCENE_MODE_AUTO if it
        // reports none. A supported one is written and re-read only when it differs from the
        // current value.
        if (!CameraUtil.isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
            mSceneMode = mParameters.getSceneMode();
            if (mSceneMode == null) {
                mSceneMode = Camera.Parameters.SCENE_MODE_AUTO;
            }
        } else if (!mParameters.getSceneMode().equals(mSceneMode)) {
            mParameters.setSceneMode(mSceneMode);
            mCameraDevice.setParameters(mParameters);
            mParameters = mCameraDevice.getParameters();
        }

        // Set JPEG quality.
        mParameters.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                CameraProfile.QUALITY_HIGH));

        // Set exposure compensation.
        int value = CameraSettings.readExposure(mPreferences);
        int max = mParameters.getMaxExposureCompensation();
        if (value >= mParameters.getMinExposureCompensation() && value <= max) {
            mParameters.setExposureCompensation(value);
        } else {
            Log.w(TAG, "invalid exposure range: " + value);
        }

        // Only the auto scene applies the user's flash, white balance and focus choices. Flash is
        // read from the video flash key, which resetFlashMode sets to "off" on each resume and
        // switch. Other scenes make FocusOverlayManager adopt the device's focus mode.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
            // Set flash mode.
            String flashMode = mPreferences.getString("pref_camera_video_flashmode_key",
                    mActivity.getString(R.string.pref_camera_flashmode_default));
            if (CameraUtil.isSupported(flashMode, mParameters.getSupportedFlashModes())) {
                mParameters.setFlashMode(flashMode);
            } else if (mParameters.getFlashMode() == null) {
                mActivity.getString(R.string.pref_camera_flashmode_no_flash);
            }

            // Set white balance parameter.
            String whiteBalance = mPreferences.getString("pref_camera_whitebalance_key",
                    mActivity.getString(R.string.pref_camera_whitebalance_default));
            if (CameraUtil.isSupported(whiteBalance, mParameters.getSupportedWhiteBalance())) {
                mParameters.setWhiteBalance(whiteBalance);
            } else {
                mParameters.getWhiteBalance();
            }

            // Set focus mode.
            mFocusManager.overrideFocusMode(null);
            mParameters.setFocusMode(mFocusManager.getFocusMode());
        } else {
            mFocusManager.overrideFocusMode(mParameters.getFocusMode());
        }

        // The move callback is refreshed after the focus mode is final, since it depends on
        // whether that mode is continuous-picture.
        if (mContinuousFocusSupported && CameraFeatures.HAS_AUTO_FOCUS_MOVE_CALLBACK) {
            updateAutoFocusMoveCallback();
        }
        return false;
    }

    @TargetApi(16)
    private void updateAutoFocusMoveCallback() {
        // Registered only in continuous-picture mode; any other mode clears it with nulls.
        if (mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mCameraDevice.setAutoFocusMoveCallback(mHandler,
                    (CameraManager.CameraAFMoveCallback) mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null, null);
        }
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    public void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do here.
        } else if (!isCameraIdle()) {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
            return;
        } else {
            setCameraParameters(mUpdateSet);
            updateSceneMode();
        }
        mUpdateSet = 0;
    }

    public final class JpegPictureCallback
            implements CameraManager.CameraPictureCallback {
        public Location mLocation;

        public JpegPictureCallback(Location loc) {
            mLocation = loc;
        }

        /**
         * Ignored while paused. Otherwise it records timing, keeps the bytes in mJpegImageData,
         * starts the decode and tells PhotoUI the capture began.
         */
        @Override
        public void onPictureTaken(final byte [] jpegData, CameraManager.CameraProxy camera) {
            if (mPaused) {
                return;
            }

            // With the torch on and the after-capture screen in use, preview is restarted and the
            // torch switched off before the stop below.
            if (isFlashOn() && mShowAfterCapture) {
                startPreview();
                turnOffFlash();
            }

            // Preview stays stopped while the after-capture screen shows the result;
            // setPreviewBlocked or onCaptureRetake restart it later.
            if (mShowAfterCapture) {
                stopPreview();
            }

            mJpegPictureCallbackTime = System.currentTimeMillis();
            // If postview callback has arrived, the captured image is displayed
            // in postview callback. If not, the captured image is displayed in
            // raw picture callback.
            long displayTime = 0;
            if (mPostViewPictureCallbackTime != 0) {
                displayTime = mPostViewPictureCallbackTime;
            } else {
                displayTime = mRawPictureCallbackTime;
            }
            // Example: shutter at 1000, raw callback at 1150, JPEG at 1400 with no postview gives
            // 150 ms shutter-to-display and 250 ms display-to-JPEG.
            mShutterToPictureDisplayedTime = displayTime - mShutterCallbackTime;
            mPictureDisplayedToJpegCallbackTime =
                    mJpegPictureCallbackTime - displayTime;
            Log.v(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + mPictureDisplayedToJpegCallbackTime + "ms");

            mFocusManager.updateFocusUI();

            mJpegImageData = jpegData;

            requestDecodeBitmap(jpegData, mMirror);

            mUI.captureStarted();
        }
    }

    /**
     * Picks the decode mode. Capture intents use NONE. With the after-capture screen, IMAGE at the
     * preview's pixel count. Without it, ICON at 300*300 = 90000 pixels. Results reach PhotoUI
     * only when the task reports them unchanged, and the full-image callback clears
     * mDecodeBitmapTask.
     */
    public void requestDecodeBitmap(final byte[] jpegData, boolean mirror) {
        if (!mIsImageCaptureIntent && mShowAfterCapture) {
            // The after-capture screen is opened before decoding starts, with 1 and 1 for both
            // orientations.
            mActivity.goToAfterCapture(mUI.isMultiFilter(), 1, 1);
        }

        DecodeBitmapTask.DecodeMode decodeMode = mIsImageCaptureIntent
                ? DecodeBitmapTask.DecodeMode.NONE : DecodeBitmapTask.DecodeMode.IMAGE;
        int screenPixel = mUI.getPreviewScreenPixels();
        if (!mIsImageCaptureIntent && !mShowAfterCapture) {
            decodeMode = DecodeBitmapTask.DecodeMode.ICON;
            screenPixel = 300*300;
        }

        mDecodeBitmapTask = new DecodeBitmapTask(mDisplayOrientation, mCaptureOrientation,
                mirror, decodeMode, screenPixel, new DecodeBitmapTask.DecodeCallback() {
            @Override
            public void onLoadThumbBitmap(final Bitmap thumb, boolean changed) {
                if (!changed) {
                    mUI.captureBitmap(thumb, true);
                }
            }

            @Override
            public void onLoadBitmap(final Bitmap full, boolean changed) {
                if (!changed) {
                    mUI.captureBitmap(full, false);
                }
                mDecodeBitmapTask = null;
            }
        });
        mDecodeBitmapTask.execute(jpegData);
    }

    public void setAutoSavePhoto(boolean autoSave) {
        mIsAutoSave = autoSave;
    }

    /**
     * Forwards the new preview rectangle so FocusOverlayManager maps taps to the right area; it is
     * ignored before the manager exists.
     */
    @Override
    public void onPreviewRectChanged(Rect previewRect) {
        if (mFocusManager != null) {
            mFocusManager.setPreviewRect(previewRect);
        }
    }

    /**
     * The switch runs through the handler after the texture copy, not inside this callback.
     */
    @Override
    public void onPreviewTextureCopied() {
        mHandler.sendEmptyMessage(SWITCH_CAMERA);
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    /**
     * Ignored while paused or while another switch is pending; otherwise the id is stored and the
     * switch runs at once.
     */
    @Override
    public void onCameraPickerClicked(int cameraId) {
        if (mPaused || mPendingSwitchCameraId != -1) return;

        mPendingSwitchCameraId = cameraId;
        Log.v(TAG, "Start to switch camera. cameraId=" + cameraId);
        switchCamera();
    }

    /**
     * The UI surface becoming available is one of the triggers for startPreview; it returns early
     * until the device and parameters are ready.
     */
    @Override
    public void onPreviewUIReady() {
        startPreview();
    }

    /**
     * The texture is detached before preview stops, so the device stops rendering into a destroyed
     * surface.
     */
    @Override
    public void onPreviewUIDestroyed() {
        if (mCameraDevice == null) return;
        mCameraDevice.setPreviewTexture(null);
        stopPreview();
    }

    /**
     * Orientation is recomputed only when the display rotation changed since the last call.
     */
    @Override
    public void updateCameraOrientation() {
        if (mDisplayRotation != CameraUtil.getDisplayRotation(mActivity)) {
            setDisplayOrientation();
        }
    }

    @Override
    public boolean isFrontCamera() {
        int facing = CameraHolder.instance().getCameraInfo()[mCameraId].facing;
        return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Idle in states 0 and 1, and in any state other than 4 once FocusOverlayManager reports focus
     * completed. A focusing state 2 with focus done counts as idle.
     */
    @Override
    public boolean isCameraIdle() {
        return (mCameraState == 1) || (mCameraState == 0)
                || ((mFocusManager != null) && mFocusManager.isFocusCompleted()
                && (mCameraState != 4));
    }

    /**
     * The countdown replaces the immediate snap: the pending-snapshot flag is cleared, then
     * focus-and-snap and shutter-up are sent to FocusOverlayManager.
     */
    @Override
    public void onCountDownFinished() {
        mSnapshotOnIdle = false;
        mFocusManager.doSnap();
        mFocusManager.onShutterUp();
    }

    /**
     * An intent facing extra picks that camera directly. Otherwise the default is the second front
     * camera if one exists, else the last front camera, else 0. For back, front, front the default
     * is 2; for back, front it is 1. A stored preference still overrides the default.
     */
    private int getPreferredCameraId(ComboPreferences preferences) {
        int intentCameraFacing = mActivity.getIntent().getIntExtra("android.intent.extras.CAMERA_FACING", -1);
        int intentCameraId;
        if (intentCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            intentCameraId = CameraHolder.instance().getFrontCameraId();
        } else if (intentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            intentCameraId = CameraHolder.instance().getBackCameraId();
        } else {
            intentCameraId = -1;
        }
        if (intentCameraId != -1) {
            // Launch a specific camera through the intent extras.
            return intentCameraId;
        }
        try {
            // Default to the second front camera if there is one, otherwise
            // to the last front camera found.
            int numberOfCameras = Camera.getNumberOfCameras();
            int frontCount = 0;
            int lastFrontId = 0;
            int defaultCameraId = 0;
            for (int i = 0; ; i++) {
                if (i >= numberOfCameras) {
                    defaultCameraId = lastFrontId;
                    break;
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (++frontCount >= 2) {
                        defaultCameraId = i;
                        break;
                    }
                    lastFrontId = i;
                }
            }
            return CameraSettings.readPreferredCameraId(preferences, defaultCameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return CameraSettings.readPreferredCameraId(preferences);
        }
    }

    /**
     * Returns the highest-index front camera, or the given default when none faces front.
     */
    private int getFrontCameraId(int defaultCameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        int frontCameraId = defaultCameraId;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
        return frontCameraId;
    }

    /**
     * Builds the preference group from XML using the initial parameters; setCameraId and
     * PhotoUI.onCameraOpened depend on it.
     */
    private void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.camera_preferences);
    }

    @Override
    public boolean arePreviewControlsVisible() {
        return mUI.arePreviewControlsVisible();
    }

    public void showTapToFocusToast() {
    }

    /**
     * Reads capability flags from a fresh parameter snapshot. The continuous and auto focus flags
     * change only when the device lists focus modes, so an empty list leaves their earlier values.
     */
    private void initializeCapabilities() {
        mInitialParams =  mCameraDevice.getParameters();
        mFocusAreaSupported = CameraUtil.isFocusAreaSupported(mInitialParams);
        mMeteringAreaSupported = (mInitialParams.getMaxNumMeteringAreas() > 0);
        mAeLockSupported = "true".equals(mInitialParams.get("auto-exposure-lock-supported"));
        mAwbLockSupported = "true".equals(mInitialParams.get("auto-whitebalance-lock-supported"));
        if (mInitialParams != null) {
            List<String> supportedFocusModes = mInitialParams.getSupportedFocusModes();
            if (supportedFocusModes != null && !supportedFocusModes.isEmpty()) {
                mContinuousFocusSupported = supportedFocusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mAutoFocusSupported = supportedFocusModes
                        .contains(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * Non-auto scenes show the device's own flash, white balance and focus as fixed overrides in
     * the UI; auto passes nulls for all three.
     */
    private void updateSceneMode() {
        // If scene mode is set, we cannot set other settings.
        if (!Camera.Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
            overrideCameraSettings(mParameters.getFlashMode(),
                    mParameters.getWhiteBalance(), mParameters.getFocusMode());
        } else {
            overrideCameraSettings(null, null, null);
        }
    }

    private void overrideCameraSettings(final String flashMode,
                                        final String whiteBalance, final String focusMode) {
        // Passes three key/value pairs to PhotoUI, one each for flash, white balance and focus
        // mode.
        mUI.overrideSettings(
                "pref_camera_flashmode_key", flashMode,
                "pref_camera_whitebalance_key", whiteBalance,
                "pref_camera_focusmode_key", focusMode);
    }

    /**
     * Reuses a GalleryFragment found by its tag. Otherwise it creates one wired to a
     * GalleryController and the current album list, and adds it to the gallery container.
     * State-loss-tolerant commits allow this after state was saved. The fragment is refreshed
     * either way.
     */
    public void openGallery() {
        ArrayList<Album> itemList = mAlbumList;
        FragmentActivity parent = mActivity;
        GalleryFragment galleryFragment = (GalleryFragment) parent.getSupportFragmentManager()
                .findFragmentByTag("GalleryFragmentTag");

        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
            //  callback receives user's interaction in GalleryFragment
            galleryFragment.callback = new GalleryController(parent, galleryFragment);
            galleryFragment.albums = itemList;

            FragmentTransaction transaction = GalleryHelper.beginTransaction(parent);
            transaction.add(R.id.fml_cam_gallery, galleryFragment, "GalleryFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            GalleryHelper.beginTransaction(parent).show(galleryFragment).commitAllowingStateLoss();
        }
        galleryFragment.refresh();
    }

    /**
     * Runs all module messages on the main looper, so parameter updates, first-time init, camera
     * switches and error dialogs happen on the UI thread.
     */
    public class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETUP_PREVIEW: {
                    setupPreview();
                    break;
                }
                case FIRST_TIME_INIT: {
                    initializeFirstTime();
                    break;
                }

                case CLEAR_SCREEN_DELAY: {
                    mActivity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                // Passing 0 adds nothing and applies whatever mUpdateSet collected, or reschedules
                // if still busy.
                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(0);
                    break;
                }

                case SHOW_TAP_TO_FOCUS_TOAST: {
                    showTapToFocusToast();
                    break;
                }
                case SWITCH_CAMERA: {
                    switchCamera();
                    break;
                }
                case CAMERA_OPEN_DONE: {
                    onCameraOpened();
                    break;
                }

                case CAMERA_DISABLED: {
                    mCameraDisabled = true;
                    CameraUtil.showError(mActivity,
                            R.string.camera_disabled);
                    break;
                }

                case OPEN_CAMERA_FAIL: {
                    mOpenCameraFail = true;
                    CameraUtil.showError(mActivity,
                            R.string.cannot_connect_camera);
                    break;
                }
            }
        }
    }

    /**
     * The preview callback is stopped first while mCameraDevice is still set, since
     * stopPreviewCallback uses it. Callbacks are cleared before release. The secure camera uses
     * strongRelease except on the first start after screen-on. The state becomes 0 and
     * FocusOverlayManager is told the device is gone.
     */
    public void closeCamera() {
        Log.v(TAG, "closeCamera");

        stopPreviewCallback();
        mUI.destroyPreviewRenderer();

        if (mCameraDevice != null) {
            mCameraDevice.setZoomChangeListener(null);
            mCameraDevice.setFaceDetectionCallback(null, null);

            mCameraDevice.setPreviewDataCallback(null, null);
            mCameraDevice.setErrorCallback(null);
            if (mActivity.isSecureCamera() && !CameraActivity.isFirstStartAfterScreenOn()) {
                CameraHolder.instance().strongRelease();
            }
            else {
                CameraHolder.instance().release();
            }
            mFaceDetectionStarted = false;
            mCameraDevice = null;
            setCameraState(0);
            mFocusManager.onCameraReleased();
        }

    }

    /**
     * Clears both the raw Camera preview callback and the proxy's buffered callback, and only if
     * startPreviewCallback installed them.
     */
    public void stopPreviewCallback() {
        if (mPreviewCallbackStarted) {
            mPreviewCallbackStarted = false;
            mCameraDevice.getCamera().setPreviewCallback(null);
            mCameraDevice.setPreviewDataCallbackWithBuffer(null, null);
        }
    }

    /**
     * Buffer size is width * height * bitsPerPixel / 8; for 1440x1080 at 12 bits per pixel that is
     * 2,332,800 bytes. One buffer is queued, and frames are delivered to mUI through mHandler. It
     * returns false when no device or parameters are available.
     */
    public boolean startPreviewCallback() {
        if (mPreviewCallbackStarted) {
            return true;
        }

        Camera.Parameters params = mCameraDevice != null ? mCameraDevice.getParameters() : null;
        if (params == null) {
            return false;
        }

        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), pixelFormat);

        Camera.Size previewSize = params.getPreviewSize();
        int size = previewSize.width * previewSize.height
                * pixelFormat.bitsPerPixel / 8;

        for (int i = 0; i < 1; i++) {
            mCameraDevice.addCallbackBuffer(new byte[size]);
        }
        mCameraDevice.setPreviewDataCallbackWithBuffer(mHandler, mUI);
        mPreviewCallbackStarted = true;
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.v(TAG, "onConfigurationChanged");
        setDisplayOrientation();
    }

    /**
     * Back camera: sensor 90, display rotation 0 gives (90 - 0 + 360) % 360 = 90. Front camera:
     * sensor 270, rotation 0 gives (360 - 270) % 360 = 90; rotation 90 gives (360 - 360 % 360) %
     * 360 = 0. The result goes to the UI, focus manager and device.
     */
    private void setDisplayOrientation() {
        mDisplayRotation = CameraUtil.getDisplayRotation(mActivity);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Compensate the mirror of the front camera.
            result = (360 - (info.orientation + mDisplayRotation) % 360) % 360;
        } else {
            result = (info.orientation - mDisplayRotation + 360) % 360;
        }
        mDisplayOrientation = result;
        mCameraDisplayOrientation = mDisplayOrientation;
        mUI.setDisplayOrientation(mDisplayOrientation);
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(mDisplayOrientation);
        }
        // Change the camera display orientation
        if (mCameraDevice != null)
            mCameraDevice.setDisplayOrientation(mCameraDisplayOrientation);
    }

    /**
     * After a resume it re-checks every 100 ms until 5000 ms have passed since mOnResumeTime,
     * which is about 50 checks.
     */
    public void checkDisplayRotation() {
        if (CameraUtil.getDisplayRotation(mActivity) != mDisplayRotation) {
            setDisplayOrientation();
        }
        // Keep checking for a while after resume, the display rotation may
        // change late.
        if (SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDisplayRotation();
                }
            }, 100);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

        // Only snap to a new direction when the orientation changed by at
        // least 50 degrees, to avoid frequent switching.
        boolean isToUpdate = true;
        // mOrientation starts at 0, not ORIENTATION_UNKNOWN, so the 50-degree rule applies from
        // the first event.
        if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int diff = Math.abs(orientation - mOrientation);
            // Example from mOrientation 0: a raw 40 gives diff 40 and no change. A raw 60 updates
            // to (60 + 45) / 90 * 90 = 90. A raw 350 gives min(350, 10) = 10, so no change.
            if (Math.min(diff, 360 - diff) < 50) {
                isToUpdate = false;
            }
        }

        if (isToUpdate) {
            mOrientation = (((orientation + 45) / 90 * 90) % 360);
        }
        // Once an orientation is known, a pending tap-to-focus toast is shown at once instead of
        // waiting for its delay.
        if (mHandler.hasMessages(SHOW_TAP_TO_FOCUS_TOAST)) {
            mHandler.removeMessages(SHOW_TAP_TO_FOCUS_TOAST);
            showTapToFocusToast();
        }
        mUI.setOrientation(mOrientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys and the focus key act as a half-press on first press only, and return false
        // before first-time init so the system handles them. The camera and center keys shoot or
        // press the shutter.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_FOCUS:
                if (!mFirstTimeInitialized) {
                    return false;
                }
                if (event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonClick();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // If we get a dpad center event without any focused view, move
                // the focus to the shutter button and press it.
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                    mUI.pressShutterButton();
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a volume key takes the picture and releasing the focus key ends the
        // half-press, so a volume press goes focus-on-down, shoot-on-up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized) {
                    onShutterButtonFocus(false);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!mFirstTimeInitialized) {
                    return false;
                }
                onShutterButtonClick();
                return true;
        }
        return false;
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public void onUserInteraction() {
        // Each interaction restarts the two-minute keep-screen-on window while the activity is
        // alive.
        if (mActivity != null && !mActivity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    @Override
    public boolean onBackPressed() {
        return mUI.onBackPressed();
    }

    public void onStop() {
        mUI.onStop();
    }

    @Override
    public void onCaptureCancelled() {
        // Cancelling a capture intent returns RESULT_CANCELED with an empty intent and closes the
        // activity.
        mActivity.setResultEx(Activity.RESULT_CANCELED, new Intent());
        mActivity.finish();
    }

    @Override
    public void onCaptureRetake() {
        // Retake only restarts preview after resetting touch focus, and does nothing while paused.
        if (mPaused)
            return;
        setupPreview();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop result: its extras are copied to the caller's result, the activity finishes and the
        // private temp file written by onCaptureDone is deleted.
        if (requestCode == REQUEST_CROP) {
            Intent intent = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            mActivity.setResultEx(resultCode, intent);
            mActivity.finish();
            mActivity.getFileStreamPath("capture-temp.jpg").delete();
        } else if (requestCode == SELECT_PICTURE) {
            // A picked image opens in FilterShowActivity with read permission granted and the
            // current fullscreen flag, which is read from the window.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Intent editIntent = new Intent("action_simple_edit");
                editIntent.setClass(mActivity, FilterShowActivity.class);
                editIntent.setDataAndType(uri, "image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                editIntent.putExtra("launch-fullscreen",
                        (mActivity.getWindow().getAttributes().flags
                                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                mActivity.startActivityForResult(editIntent, REQUEST_EDIT);
            }
        }
    }

    @Override
    public void onMediaSaveServiceConnected(MediaSaveService s) {
        // Before first-time init, the listener is registered by initializeFirstTime instead.
        if (mFirstTimeInitialized) {
            s.setListener(this);
        }
    }

    @Override
    public void onOverriddenPreferencesClicked() {
        if (mPaused) return;
        mUI.showPreferencesToast();
    }

    @Override
    public void onRestorePreferencesClicked() {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events other than accelerometer and magnetometer are ignored. Each reading copies its
        // three values into the matching array, and the heading is recomputed from both arrays.
        int type = event.sensor.getType();
        float[] data;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            data = mGData;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            data = mMData;
        } else {
            return;
        }
        for (int i = 0; i < 3; i++) {
            data[i] = event.values[i];
        }
        float[] orientation = new float[3];
        SensorManager.getRotationMatrix(mRotationMatrix, null, mGData, mMData);
        SensorManager.getOrientation(mRotationMatrix, orientation);
        // Azimuth in radians becomes degrees and is wrapped into 0..359; for example -pi/2 gives
        // -90, which becomes 270.
        mHeading = (int) (orientation[0] * 180f / Math.PI) % 360;
        if (mHeading < 0) {
            mHeading += 360;
        }
    }

    @Override
    public void onSharedPreferenceChanged() {
        // Location recording follows the current app setting, and the preference subset is
        // reapplied when the camera is next idle.
        if (mPaused) return;

        mLocationManager.recordLocation(AppSettings.isRecordLocation(mActivity));
        setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * Writes the camera-local location preference and then runs onSharedPreferenceChanged.
     */
    private void setLocationPreference(String value) {
        mPreferences.edit()
                .putString("pref_camera_recordlocation_key", value)
                .apply();
        onSharedPreferenceChanged();
    }

    @Override
    public void onShutterButtonClick() {
        // Presses are ignored while the UI is not ready, the shutter is disabled, the module is
        // paused, or the state is 0 or 4.
        if (!mUI.readyToCapture() || !mUI.isShutterButtonEnabled() || mPaused
                || mCameraState == 4 || mCameraState == 0) {
            return;
        }

        // Do not take the picture if there is not enough storage.
        if (mActivity.getStorageSpaceBytes() <= 50000000L) {
            Log.i(TAG, "Not enough space or storage not ready. remaining="
                    + mActivity.getStorageSpaceBytes());
            return;
        }

        // If the user wants to do a snapshot while the previous one is still
        // in progress, remember the fact and do it after we finish the previous one.
        if ((mFocusManager.isFocusingSnapOnFinish() || mCameraState == 3)
                && !mIsImageCaptureIntent) {
            mSnapshotOnIdle = true;
            return;
        }

        String timer = mPreferences.getString("pref_camera_timer_key",
                mActivity.getString(R.string.pref_camera_timer_default));
        boolean playSound = !AppSettings.getBoolean(mActivity, "app_pref_settings_shutter_mute_key");
        // The timer preference is parsed as seconds. A press during a running countdown cancels it
        // and shoots at once; otherwise a positive timer starts a countdown and returns, and
        // onCountDownFinished snaps later.
        int seconds = Integer.parseInt(timer);
        if (mUI.isCountingDown()) {
            mUI.cancelCountDown();
        } else {
            if (seconds > 0) {
                mUI.startCountDown(seconds, playSound);
                return;
            }
            mUI.hideMoreButton();
            mUI.hideMultiScreenButton();
        }
        mSnapshotOnIdle = false;
        // FocusOverlayManager decides whether to focus first or capture directly; the shutter is
        // disabled until a result path re-enables it.
        mFocusManager.doSnap();
        mUI.enableShutter(false);
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
        // Half-presses are ignored during a snapshot or with preview stopped, and a press is
        // ignored when canTakePicture fails. Releasing the shutter during a countdown leaves focus
        // alone so the countdown can finish.
        if (mPaused || mCameraState == 3 || mCameraState == 0) return;

        // Do not do focus if there is not enough storage.
        if (pressed && !canTakePicture()) return;

        if (pressed) {
            if (!mUI.isTouchBlurEnabled()) {
                mFocusManager.onShutterDown();
            }
        } else if (!mUI.isCountingDown()) {
            mFocusManager.onShutterUp();
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        // Set first so callbacks arriving during the rest of pause return early. Sensor listeners
        // are removed here and registered again in onResumeTasks.
        mPaused = true;
        if (mSensorManager != null) {
            Sensor s = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (s != null) mSensorManager.unregisterListener(this, s);
            s = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (s != null) mSensorManager.unregisterListener(this, s);
        }
    }

    @Override
    public void onPauseAfterSuper() {
        Log.v(TAG, "onPause");

        // A running decode is cancelled and its after-capture screen removed, and the preview
        // block is lifted so the next resume can start preview.
        if (mDecodeBitmapTask != null) {
            mDecodeBitmapTask.cancel(false);
            mActivity.removeAfterCapture();
            mPreviewBlocked = false;
        }

        if (mCameraDevice != null && mCameraState != 0) {
            mCameraDevice.cancelAutoFocus();
        }

        stopPreview();

        if (mLocationManager != null) mLocationManager.recordLocation(false);

        mJpegImageData = null;

        // All pending messages and runnables are dropped, including open retries, idle parameter
        // updates and rotation checks, before the camera closes.
        mHandler.removeCallbacksAndMessages(null);

        // Reset the open camera failed counter
        mCameraOpenFailedCount = 0;

        closeCamera();
        resetScreenOn();
        mUI.onPause();

        mPendingSwitchCameraId = -1;

        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }

        MediaSaveService s = mActivity.getMediaSaveService();
        if (s != null) {
            s.setListener(null);
        }

        mUI.removeDisplayChangeListener();
    }

    /**
     * With updateUI, the focus mode saved by autoFocus is restored if the device still supports
     * it, and the focus UI is refreshed. The saved mode is cleared in every case.
     */
    public void resetCapture(boolean updateUI) {
        if (updateUI) {
            if (mFocusMode != null && mParameters != null && mParameters.getSupportedFocusModes().contains(mFocusMode)) {
                mParameters.setFocusMode(mFocusMode);
                if (mCameraDevice != null) {
                    mCameraDevice.setParameters(mParameters);
                }
            }
            mFocusManager.updateFocusUI();
        }
        mFocusMode = null;
    }

    public void startPreview() {
        // Preview needs an unblocked, resumed module, an open device, a ready SurfaceTexture and
        // parameters already pushed by prepareCamera; missing any of these just returns.
        if (mPreviewBlocked || mPaused || mCameraDevice == null) {
            return;
        }
        Log.d(TAG, "startPreview()");

        SurfaceTexture st = mUI.getSurfaceTexture();
        if (st == null) {
            Log.w(TAG, "startPreview: surfaceTexture is not ready.");
            return;
        }

        if (!mCameraPreviewParamsReady) {
            Log.w(TAG, "startPreview: parameters for preview is not ready.");
            return;
        }
        mCameraDevice.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {

            }
        });
        // If we're previewing already, stop the preview first (this will blank
        // the screen).
        if (mCameraState != 0) stopPreview();

        setDisplayOrientation();
        // Without a pending snapshot, continuous autofocus is cancelled and AE/AWB are unlocked
        // for fresh preview; a pending snapshot keeps the existing lock.
        if (!mSnapshotOnIdle) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    .equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }
            mFocusManager.setAeAwbLock(false);
        }

        // All parameters are applied before the texture is attached and preview starts, so preview
        // opens at the chosen size and fps.
        setCameraParameters(UPDATE_PARAM_ALL);

        mCameraDevice.setPreviewTexture(st);

        Log.v(TAG, "startPreview, st = " + st);

        mCameraDevice.startPreview();

        mFocusManager.onPreviewStarted();
        onPreviewStarted();
        boolean mirror = (CameraHolder.instance().getCameraInfo()[mCameraId]
                .facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters params = mCameraDevice.getParameters();
        Camera.Size size = params.getPreviewSize();
        mUI.setPreviewSize(size.width, size.height, mDisplayOrientation, mirror);
        mUI.onPreviewStarted(true);
        // The pending snapshot is posted rather than run inline, so the click runs after this
        // method has finished setting state and UI.
        if (mSnapshotOnIdle) {
            mHandler.post(mDoSnapRunnable);
        }
        mFocusMode = null;
    }

    @Override
    public void stopPreview() {
        // The UI is told and the state set to 0 even without a device, so callers get a consistent
        // stopped state.
        mUI.onPreviewStarted(false);

        if (mCameraDevice != null && mCameraState != 0) {
            Log.v(TAG, "stopPreview");

            mCameraDevice.stopPreview();

            mFaceDetectionStarted = false;
        }
        setCameraState(0);
        if (mFocusManager != null) mFocusManager.onPreviewStopped();
    }

    /**
     * Only torch mode counts as on; auto or on flash modes return false.
     */
    public boolean isFlashOn() {
        if (mParameters == null) {
            return false;
        }
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mParameters.getFlashMode());
    }

    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public int getCameraState() {
        return mCameraState;
    }

    public int getCaptureOrientation() {
        return mCaptureOrientation;
    }

    public void onResumeTasks() {
        Log.v(TAG, "Executing onResumeTasks.");

        // A disabled camera or a reported open failure stops the resume work until those flags are
        // cleared.
        if (mOpenCameraFail || mCameraDisabled) return;

        // The after-capture and auto-save settings are reread on every resume, and auto-save is
        // forced on when the after-capture screen is off.
        mShowAfterCapture = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("app_pref_settings_show_after_capture_key", true);
        mIsAutoSave = AppSettings.getBoolean(mActivity, "app_pref_settings_auto_save_key");
        if (!mShowAfterCapture) mIsAutoSave = true;

        mJpegPictureCallbackTime = 0;
        mZoomValue = 0;

        // Reset the exposure compensation
        resetExposureCompensation();
        // Reset the flash mode
        resetFlashMode();

        // After too many failed attempts, let the activity report the error.
        CameraManager.CameraOpenErrorCallback errorCallback = null;

        if (mCameraOpenFailedCount >= CAMERA_OPEN_RETRY_COUNT) {
            errorCallback = mActivity.getCameraOpenErrorCallback();
        }

        boolean openCamera = prepareCamera(errorCallback);

        // On success, first-time init is queued or second-time init runs. Then the display-change
        // listener, keep-screen-on and the two sensors are set up. On failure a retry is posted as
        // described at RETRY_OPEN_CAMERA_DELAY_MSEC.
        if (openCamera) {
            if (!mFirstTimeInitialized) {
                mHandler.sendEmptyMessage(FIRST_TIME_INIT);
            } else {
                initializeSecondTime();
            }

            // Initializing for display attach change listener
            mUI.initDisplayChangeListener();

            keepScreenOnAwhile();
            Sensor s = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (s != null) mSensorManager.registerListener(this, s,
                    SensorManager.SENSOR_DELAY_NORMAL);
            s = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (s != null) mSensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (mCameraOpenFailedCount <= CAMERA_OPEN_RETRY_COUNT) {

            // Retry to open the camera.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResumeTasks();
                }
            }, RETRY_OPEN_CAMERA_DELAY_MSEC);
        }

    }

    @Override
    public void onResumeAfterSuper() {
        // Still-image-camera actions, including the secure one, delay the resume tasks by
        // ON_RESUME_TASKS_DELAY_MSEC; other launches run them now. PhotoUI resumes in both cases.
        String action = mActivity.getIntent().getAction();
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)
                || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)) {
            Log.v(TAG, "On resume, from lock screen.");
            // Delay the resume tasks a little when launched from the lock screen.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResumeTasks();
                }
            }, ON_RESUME_TASKS_DELAY_MSEC);
        } else {
            Log.v(TAG, "On resume.");
            onResumeTasks();
        }
        mUI.onResume();
    }

    // Snapshots can only be taken after this is called. It should be called
    // once only.
    public void initializeFirstTime() {
        if (mFirstTimeInitialized || mPaused) {
            return;
        }

        // Initialize location service.
        mLocationManager.recordLocation(AppSettings.isRecordLocation(mActivity));
        keepMediaProviderInstance();

        // Initialize shutter button.
        mUI.initializeFirstTime();

        MediaSaveService s = mActivity.getMediaSaveService();
        if (s != null) {
            s.setListener(this);
        }

        mFirstTimeInitialized = true;

        mActivity.updateStorageSpaceAndHint();
    }

    /**
     * Opens with the activity's error callback, unlike the first retries in onResumeTasks, which
     * pass none.
     */
    public boolean prepareCamera() {
        return prepareCamera(mActivity.getCameraOpenErrorCallback());
    }

    /**
     * Order matters: capabilities need the opened device, the focus manager needs mInitialParams,
     * and parameters are pushed before mCameraPreviewParamsReady lets startPreview run.
     * CAMERA_OPEN_DONE is queued, so onCameraOpened runs after this method returns.
     */
    public boolean prepareCamera(CameraManager.CameraOpenErrorCallback callback) {
        Log.v(TAG, "Open camera device.");
        mCameraDevice = CameraUtil
                .openCamera(mActivity, mCameraId, mHandler, callback);
        if (mCameraDevice == null) {
            Log.e(TAG, "Failed to open camera:" + mCameraId);
            mCameraOpenFailedCount++;
            return false;
        }
        mCameraOpenFailedCount = 0;
        mParameters = mCameraDevice.getParameters();
        initializeCapabilities();       // mParameters must be initialized.
        if (mFocusManager == null) initializeFocusManager();
        setCameraParameters(UPDATE_PARAM_ALL);
        mHandler.sendEmptyMessage(CAMERA_OPEN_DONE);
        mCameraPreviewParamsReady = true;
        startPreview();
        mOnResumeTime = SystemClock.uptimeMillis();
        checkDisplayRotation();
        return true;
    }

    /**
     * Stores "1" unless it is already there, avoiding a needless write; the same reset runs on
     * init, resume and camera switch.
     */
    private void resetExposureCompensation() {
        String value = mPreferences.getString("pref_camera_exposure_key", "1");
        if (!"1".equals(value)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("pref_camera_exposure_key", "1");
            editor.apply();
        }
    }

    /**
     * Stores "off" in the flash key that updateCameraParametersPreference reads, unless already
     * "off", so each resume and switch starts with the flash off.
     */
    private void resetFlashMode() {
        String value = mPreferences.getString("pref_camera_video_flashmode_key", "off");
        if (!"off".equals(value)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("pref_camera_video_flashmode_key", "off");
            editor.apply();
        }
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON and restarts the timer; the earlier pending clear is removed first
     * so only one clear stays queued.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    /**
     * Drops the pending clear and removes the flag at once; used on pause.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The focus overlay needs the root view's size, so this runs from the CAMERA_OPEN_DONE message
     * rather than inside prepareCamera.
     */
    public void onCameraOpened() {
        View root = mUI.getRootView();
        // These depend on camera parameters.
        mFocusManager.setPreviewSize(root.getWidth(), root.getHeight());
        openCameraCommon();
    }

    /**
     * Shared by the first open and a switch. It loads preferences for the current camera, hands
     * them to PhotoUI, forces HDR+ off for capture intents, refreshes scene overrides and maybe
     * queues the focus hint.
     */
    private void openCameraCommon() {
        loadCameraPreferences();
        mUI.onCameraOpened(mPreferenceGroup,
                mPreferences, mParameters, this);
        if (mIsImageCaptureIntent) {
            mUI.overrideSettings("pref_camera_hdr_plus_key", mActivity.getString(R.string.setting_off_value));
        }
        updateSceneMode();
        showTapToFocusToastIfNeeded();
    }

    @Override
    public void onResumeBeforeSuper() {
        // Cleared before the super call so lifecycle work that follows sees the module as running,
        // and the shutter is re-enabled.
        mPaused = false;
        mUI.enableShutter(true);
    }

    @Override
    public void onDestroy() {
        // Releases the media provider client and the SoundPool and nulls both, so a second call
        // skips them.
        if (mMediaProviderClient != null) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mMediaActionSound != null) {
            mMediaActionSound.release();
        }
        mUI.onDestroy();
    }

    /**
     * State 2 is not listed, so focusing leaves gestures as they were; states 0, 3 and 4 disable
     * them and state 1 enables them.
     */
    public void setCameraState(int state) {
        mCameraState = state;
        switch (state) {
            case 0:
            case 3:
            case 4:
                mUI.enableGestures(false);
                break;
            case 1:
                mUI.enableGestures(true);
                break;
        }
    }

    /**
     * Writes the id into the loaded preference group; it requires loadCameraPreferences to have
     * run, because mPreferenceGroup is used without a null check.
     */
    public void setCameraId(int cameraId) {
        ListPreference pref = mPreferenceGroup.findPreference("pref_camera_id_key");
        if (pref != null) {
            pref.setValue("" + cameraId);
        }
    }

    public void setDebugUri(Uri uri) {
        mDebugUri = uri;
    }

    @Override
    public void setFocusParameters() {
        setCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * Blocking stops preview at once. Unblocking restarts it and lets PhotoUI refresh;
     * startPreview still applies its own checks.
     */
    public void setPreviewBlocked(boolean blocked) {
        mPreviewBlocked = blocked;
        if (blocked) {
            stopPreview();
            return;
        }
        startPreview();
        mUI.updateIfNeeded();
    }

    @Override
    public void setupPreview() {
        mFocusManager.resetTouchFocus();
        startPreview();
    }

    /**
     * Closes the current device and opens mPendingSwitchCameraId. It re-reads capabilities, resets
     * zoom and exposure, updates the mirror flag and parameters on the existing
     * FocusOverlayManager, restarts preview and reloads preferences. If the open fails, it returns
     * with no device and the pending id already cleared.
     */
    public void switchCamera() {
        if (mPaused) return;

        resetFlashMode();
        Log.v(TAG, "Start to switch camera. id=" + mPendingSwitchCameraId);
        mCameraId = mPendingSwitchCameraId;
        mPendingSwitchCameraId = -1;
        if (!mIsSelfieMode) {
            setCameraId(mCameraId);
        }

        closeCamera();
        mUI.clearFaces();
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }

        // Restart the camera and initialize the UI.
        mPreferences.setLocalId(mActivity, mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        mCameraDevice = CameraUtil.openCamera(mActivity, mCameraId, mHandler,
                mActivity.getCameraOpenErrorCallback());
        if (mCameraDevice == null) {
            Log.e(TAG, "Failed to open camera:" + mCameraId + ", aborting.");
            return;
        }
        mParameters = mCameraDevice.getParameters();
        initializeCapabilities();
        mZoomValue = 0;
        updateCameraParametersZoom();
        resetExposureCompensation();
        mMirror = (CameraHolder.instance().getCameraInfo()[mCameraId].facing
                == Camera.CameraInfo.CAMERA_FACING_FRONT);
        mFocusManager.setMirror(mMirror);
        mFocusManager.setParameters(mInitialParams);
        setupPreview();

        openCameraCommon();

        mHandler.sendEmptyMessage(SWITCH_CAMERA_START_ANIMATION);
    }

    /**
     * A readable URI opens the gallery on the camera bucket's file list with back treated as up;
     * an unreadable one opens it with type "*.*" and no data.
     */
    public void viewImage(Uri uri) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setClass(mActivity, GalleryActivity.class);
        if(isValidDataUri(uri)){
            String bucketParam = String.valueOf(CameraBucket.BUCKET_ID);
            Uri data = Uri.parse("content://media/external/file");
            data = data.buildUpon().appendQueryParameter("bucketId", bucketParam).build();
            i.setDataAndType(data, "vnd.android.cursor.dir");
            i.putExtra("mediaTypes", 0);
            i.putExtra("treat-back-as-up", true);
        }
        else{
            Log.e(TAG, "uri is not valid!");
            i.setType("*.*");
        }
        mActivity.startActivity(i);

    }

    /**
     * Reloads the albums that the next newly created GalleryFragment will show.
     */
    public void updateAlbumList() {
        mAlbumList = AppUtils.loadAlbums(mActivity);
    }
}

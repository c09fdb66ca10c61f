/*
 * Drives the photo camera screen. It inflates the camera layout into the given root view, connects
 * the buttons and submenu controllers to the PhotoModule controller, and turns taps, flings, focus
 * events and preview frames into camera, filter and overlay updates. Preview frames arrive in
 * onPreviewFrame and go to the face detector held by a shared PreviewCallbackProcessor, whose
 * fields are guarded by that processor's own monitor. A capture goes through capture(), which
 * queues a render request on the GL preview thread; the rendered frame comes back in
 * onCapturedBitmap, which fills multi-cell grids, paints the overlay and time stamp, and hands the
 * picture to the OnPictureTakenListener. The pie, zoom and gesture objects only exist after
 * onCameraOpened, which then restores persisted settings into the widgets through
 * initCameraSettings.
 */
package com.sellatia.camera.camera.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.ui.CameraRootView;
import com.sellatia.camera.camera.ui.CountDownView;
import com.sellatia.camera.camera.ui.FaceView;
import com.sellatia.camera.camera.ui.RenderOverlay;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.camera.CameraControls;
import com.sellatia.camera.main.ui.camera.CaptureView;
import com.sellatia.camera.main.ui.camera.DragButton;
import com.sellatia.camera.main.ui.submenu.ImageMenuView;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import com.sellatia.camera.main.ui.timestamp.TimeSelectionView;
import com.sellatia.camera.main.ui.toggle.MultiToggleButton;
import com.jfilter.jdk.datastruct.JBitmap;
import com.jfilter.jdk.jni.JFaceDetectorJNI;

import app.util.AppUtils;
import app.util.MenuUtils;

import app.camera.core.engine.control.StickerMoreListener;
import app.camera.core.engine.render.FocusIndicator;
import app.camera.core.engine.render.OverlayRenderer;
import app.camera.core.engine.render.PieRenderer;
import app.camera.core.engine.render.ZoomRenderer;
import app.photo.lib.camera.util.CameraUtil;
import app.camera.core.main.CaptureLimits;
import app.camera.overlay.FilterTable;
import app.camera.overlay.LayoutPresets;
import app.camera.overlay.MaskPresets;
import app.camera.core.main.preview.BitmapCaptureRequest;
import app.camera.core.main.preview.CaptureRequest;
import app.camera.core.main.preview.FilterSettings;
import app.camera.core.main.preview.RenderEngine;
import app.camera.core.main.preview.ShapeOverlay;
import app.camera.core.main.preview.ShapeRenderer;
import app.camera.core.main.stats.DiagnosticEvents;
import app.camera.core.main.stats.Diagnostics;
import app.camera.core.main.ui.menu.BeautyController;
import app.camera.menu.FilterChangeListener;
import app.camera.menu.FilterController;
import app.camera.menu.LayoutChangeListener;
import app.camera.menu.MaskAdapter;
import app.camera.menu.MaskChangeListener;
import app.camera.menu.MaskSubmenuController;
import app.camera.menu.MenuItem;
import app.camera.menu.MessageBoxListener;
import app.camera.menu.ScreenLayoutMenu;
import app.camera.menu.SubMenuVisibilityListener;
import app.camera.menu.TimeStampController;
import app.camera.menu.TimeStampLayoutLoader;
import app.camera.menu.TakePictureListener;
import app.camera.core.main.ui.stamp.TimeStampRenderer;
import app.camera.aspect.AspectRatio;
import app.camera.core.main.util.TimeTickHelper;
import app.face.detect.BaseFaceDetector;
import app.face.detect.FaceDetector;
import app.face.process.PreviewCallbackProcessor;

import java.util.Arrays;
import java.util.List;

/**
 * Implements the listener interfaces so that one object receives pie menu, tap, fling, focus,
 * surface texture, location, display, preview frame, face and filter render callbacks; most of
 * them forward to the PhotoModule controller or update the renderers on the render overlay.
 */
public class PhotoUI

        implements PieRenderer.PieListener,
        PreviewGestures.SingleTapListener,
        PreviewGestures.FlingListener,
        FocusOverlayManager.FocusUI,
        TextureView.SurfaceTextureListener,
        LocationManager.Listener,
        CameraRootView.DisplayChangeListener,
        CameraManager.CameraPreviewDataCallback,
        CameraManager.CameraFaceDetectionCallback,
        FilterSettings.Listener {

    /**
     * Minimum height, in dp, kept below the 3:4 preview for the bottom controls; initPreviewLayout
     * converts it to pixels and shrinks the preview when the screen cannot give that much space.
     */
    public static final int MIN_BOTTOM_SIZE = 110;
    private static final String TAG = "PhotoUI";
    /**
     * Fraction of the larger preview side used as the touch-blur radius. setBlurPosition
     * multiplies it by max(width, height) for the pie renderer, for example 0.4 × 1440 = 576 px,
     * and passes the raw fraction to the shape renderer.
     */
    public static float BLUR_RADIUS = 0.4f;
    /**
     * Longest side, in pixels, used when the last captured image is decoded for the circular
     * thumbnail in initCameraSettings.
     */
    public static final int THUMB_MAX_SIDE_LENGTH = 300;
    /**
     * Milliseconds after a blur tap before mResetTouchBlur clears the pie renderer's touch-blur
     * highlight.
     */
    private int RESET_TOUCH_BLUR_DELAY = 1000;
    /**
     * Preview aspect ratio kept at 1 or more, long side over short side; updatePreviewAspectRatio
     * inverts values below 1 and setTransformMatrix reads it.
     */
    private float mAspectRatio = 4f / 3f;
    private Animation mBounceAnim;
    private View mTouchButton;
    private Animation mCaptureAnim;
    private Animation mFilterChangeAnim;
    public ToggleButton mBlurButton;
    public View mExposureContainer;
    public TextView mExposureValueText;
    public SeekBar mExposureSeekBar;
    public View mExposureButton;
    public DragButton mClearButton;
    public LinearLayout mFlashButton;
    public View mSwitchCameraButton;
    public MultiToggleButton mTimerButton;
    public AlertDialog mDialog;
    public View mRootView;
    public ShutterButton mShutterButton;
    public TextView mTxtInfo;
    public ComboPreferences mPreferences;
    public ScreenLayoutMenu mScreenLayoutController;
    public FilterController mFilterController;
    public MaskSubmenuController mMaskController;
    public BeautyController mBeautyController;
    public TimeStampController mTimeStampController;
    public CameraPreference.OnPreferenceChangedListener mMenuListener;
    public ZoomRenderer mZoomRenderer;
    public ViewGroup mMessageBox;
    public View mAddItemIndicator;
    /**
     * Hides the message box; posted on mMainHandler 7 seconds after a box is shown and run
     * directly when the box is tapped.
     */
    public Runnable mDismissMessageBoxRunnable = new Runnable() {
        @Override
        public void run() {
            MenuUtils.hide(mMessageBox);
        }
    };
    public CameraActivity mActivity;
    public TimeStampRenderer mTimeStampRenderer;
    public PieRenderer mPieRenderer;
    public PhotoModule mController;
    public PreferenceGroup mPreferenceGroup;
    public Handler mMainHandler;
    public View mPreviewLayout;
    public Uri mThumbnailUri;
    public List<Integer> mZoomRatios;
    public PreviewCallbackProcessor mPreviewCallbackProcessor;
    public FilterSettings mPreviewController;
    /**
     * Last measured size of the preview layout. Both stay 0 until the first layout pass, and
     * callers only force a transform when both are non-zero.
     */
    public int mPreviewHeight = 0;
    public int mPreviewWidth = 0;
    /**
     * Choose which eye coordinate of sCurrentItem the plus and minus buttons in
     * onClickTestListener adjust: isLeftX takes precedence, then isRightY, then isLeftY; with all
     * three false a tap changes nothing.
     */
    public boolean isLeftY, isRightY;
    public boolean isLeftX;
    private int mZoomMax;
    private View mTimerBtnContainer;
    private View mFilterContainer;
    private View mMaskContainer;
    private View mBeautyContainer;
    private View mGalleryContainer;
    private View mMoreContainer;
    private CountDownView mCountDownView;
    private Switch mCheckerAutoSave;
    private TimeTickHelper mTimeTickHelper;
    private View mSeekBarFilterContainer;
    private RenderOverlay mRenderOverlay;
    private View mFlashOverlay;
    private PreviewGestures mGestures;
    private ImageView mCaptureAnimView;
    private View mStickerContainer;
    private View mStickerShutterDest;
    private View mSettingButton;
    private ImageView mGalleryButton;
    private ImageView mThumbView;
    private View mPreviewCover;
    private Toast mNotSelectableToast;
    private TextureView mTextureView;
    /**
     * Loaded from preferences in initCameraSettings; while true, showThumbLoading returns without
     * touching the loading indicator.
     */
    private boolean mShowAfterCapture = true;
    /**
     * Remembers whether the filter intensity bar was visible when the filter submenu closed, so
     * reopening the submenu shows it again.
     */
    private boolean mSeekBarFilterShow;
    /**
     * When true, onSingleTapUp also fires the shutter; set by the touch button, persisted, and
     * restored in initCameraSettings.
     */
    private boolean mIsTouchCaptureMode;
    private int mOrientation;
    private float mMarginStickerBot;
    /**
     * Set by setFocusPosition and cleared by the first focus success or failure; makes the focus
     * callbacks draw the indicator even while touch blur is off.
     */
    private boolean mIsTouchFocus;
    public CaptureView mCaptureView;
    /**
     * Set by captureStarted and cleared by resetCaptureUI; while set, onPreviewFrame skips face
     * detection.
     */
    private boolean mIsCaptureStarted = false;
    private boolean mIsPreviewStarted = false;
    /**
     * True while a camera switch runs; blocks repeated switch taps, the pie blur highlight and
     * filter-name animations until the posted re-enable runs.
     */
    public boolean mIsSwitchingCamera = false;
    /**
     * Marks that onSingleTapUp already placed the blur for this tap, so onFocusStarted does not
     * move it to the pie's focus point again.
     */
    private boolean mIsTouchBlur = false;
    private CameraControls mCameraControls;
    /**
     * Recomputes the preview transform only when the preview layout's size changes, so relayouts
     * at the same size do no work.
     */
    private View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            if (mPreviewWidth != width || mPreviewHeight != height) {
                mPreviewWidth = width;
                mPreviewHeight = height;
                setTransformMatrix(width, height);
            }
        }
    };
    private FaceView mFaceView;
    private Matrix mMatrix = null;
    /**
     * Shared by the screen-layout and mask controllers to show a short hint; the box view is
     * inflated on first use and reused afterwards.
     */
    private MessageBoxListener mOnShowMessageboxListener = new MessageBoxListener() {

        @Override
        public void showMessageBox(int resId, int bottomMarginDp) {

            if (mMessageBox == null) {
                // With attachToRoot true, inflate returns the root itself, which is why the
                // container is then looked up by id inside it.
                View view = mActivity.getLayoutInflater().inflate(R.layout.layout_message_box, (ViewGroup) mRootView, true);
                mMessageBox = (ViewGroup) view.findViewById(R.id.message_box_container);
                mMessageBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDismissMessageBoxRunnable.run();
                    }
                });
            }

            // The value is assigned straight to the layout params, which are in pixels; no dp
            // conversion happens here.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMessageBox.getLayoutParams();
            params.bottomMargin = bottomMarginDp;
            mMessageBox.setLayoutParams(params);

            TextView message = (TextView) mMessageBox.findViewById(R.id.message_box_text);
            if (message != null) {
                message.setText(resId);
            }
            MenuUtils.show(mMessageBox);

            // Removing the pending dismiss before posting a new one restarts the 7-second timer
            // when a second message arrives before the first expires.
            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMainHandler.postDelayed(mDismissMessageBoxRunnable, 7000);
        }

        @Override
        public void hideMessageBox() {
            clearMessageBox();
        }
    };

    /**
     * Keeps the bottom controls clear of an opening submenu: the screen-layout submenu closes the
     * more panel, the filter submenu hides the bottom container, and any other submenu shifts the
     * container up by only the amount it overlaps.
     */
    private SubMenuVisibilityListener mOnSubMenuVisibilityChangedListener = new SubMenuVisibilityListener() {
        @Override
        public void OnSubMenuVisibilityChanged(View contentView, boolean visible) {
            // A null content view maps to id -1, which reaches the last branch and returns there
            // without moving anything.
            int id = contentView != null ? contentView.getId() : -1;
            View bottomContainer = mRootView.findViewById(R.id.bottom_overlay_container);

            if (visible && id == R.id.submenu_screenlayout) {
                // hide more menu
                if (mMoreContainer.getVisibility() == View.VISIBLE) {
                    MenuUtils.hide(mMoreContainer);
                }
            } else if (id == R.id.submenu_filter) {
                bottomContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
            } else {

                if (contentView == null || bottomContainer == null)
                    return;

                float ty = 0;
                if (visible) {
                    // slide up
                    int[] xy = new int[2];
                    bottomContainer.getLocationOnScreen(xy);

                    int x = xy[0];
                    int y = xy[1];

                    // Example: a bottom container at screen y 1500 with height 200 and a submenu
                    // whose top is at 1600 gives dy = 1600 − 1700 = −100, so the container moves
                    // up 100 px; a non-negative dy means no overlap and the translation is left as
                    // it was.
                    float contentViewY = contentView.getY();
                    float dy = contentViewY - (y + bottomContainer.getHeight());
                    if (dy < 0) {
                        ty = dy;
                    } else {
                        // do nothing
                        return;
                    }
                }
                // When hiding, ty stays 0, which puts the container back at its laid-out position.
                bottomContainer.setTranslationY(ty);
            }
        }
    };

    /**
     * Nudges the chosen eye coordinate of sCurrentItem by 0.01 per tap, shows the three values in
     * mTxtInfo, and then hands the mask list a fresh preset array so the list redraws with the
     * changed points.
     */
    public View.OnClickListener onClickTestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Values are read before the switch, so each tap moves exactly one coordinate by 0.01
            // from its previous value.
            float leftX = sCurrentItem.getLeftEyeX(0);
            float rightX = sCurrentItem.getRightEyeX(0);
            float Y = sCurrentItem.getEyeY(0);

            switch (v.getId()) {


                case R.id.btn_cam_plus:

                    if (!isLeftX) {

                        if (isRightY) {

                            sCurrentItem.rightEyeX = rightX + 0.01f;

                        } else {

                            if (isLeftY) {

                                sCurrentItem.eyeY = Y + 0.01f;

                            }
                        }
                    } else {

                        sCurrentItem.leftEyeX = leftX + 0.01f;

                    }


                    break;
                case R.id.btn_cam_subtrack:
                    if (!isLeftX) {

                        if (isRightY) {

                            sCurrentItem.rightEyeX = rightX - 0.01f;

                        } else {

                            if (isLeftY) {

                                sCurrentItem.eyeY = Y - 0.01f;

                            }
                        }
                    } else {

                        sCurrentItem.leftEyeX = leftX - 0.01f;

                    }
                    break;


            }

            mTxtInfo.setText("LeftX: " + sCurrentItem.leftEyeX + "\nRightX: " + sCurrentItem.rightEyeX + "\n" + "Y: " + sCurrentItem.eyeY);

            // reload the mask list with the adjusted eye points
            MaskPresets.PresetMask[] items = MaskPresets.getAllMasks();
            // The adapter's items are replaced and notified in place, so the mask list keeps the
            // same adapter instance and scroll state.
            MaskAdapter adapter = mMaskController.maskAdapter;
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }


    };

    /**
     * Fires the shutter through the controller only while the shutter button is enabled; requests
     * made while it is disabled are dropped.
     */
    private TakePictureListener mOnTakePictureListener
            = new TakePictureListener() {
        public void onTakePicture() {
            if (mShutterButton.isEnabled()) {
                mController.onShutterButtonClick();
            }
        }
    };

    private Runnable mPreviewStarted = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onPreviewStarted()");
        }
    };

    /**
     * Last size reported to mSurfaceTextureSizeListener; setTransformMatrix only notifies when the
     * new width or height differs from it.
     */
    private float mSurfaceTextureUncroppedHeight;

    private int mPreviousBeautySeekBarVisibility = View.GONE;
    private int mPreviousExposureContainerVisibility = View.GONE;

    /**
     * Clears the touch-blur highlight; setBlurPosition removes and re-posts it on each tap, so
     * only the latest tap's timer is pending.
     */
    private Runnable mResetTouchBlur = new Runnable() {
        @Override
        public void run() {
            if (mPieRenderer != null) {
                mPieRenderer.clearTouchBlur();
            }
        }
    };

    /**
     * Static mask preset edited by onClickTestListener; it starts as the first preset and, being
     * static, is shared by every PhotoUI instance.
     */
    public static MaskPresets.PresetMask sCurrentItem = MaskPresets.presets[0];


    /**
     * Inflates the photo layout into parent, binds the GL preview to a new FilterSettings with
     * this object as its listener, and builds the controls. The order matters: initPreviewLayout
     * needs mPreviewLayout, and initCameraControl reads mPreviewController, mMainHandler and
     * mTimeTickHelper, all set before it runs.
     */
    public PhotoUI(CameraActivity activity, PhotoModule controller, ComboPreferences preferences, View parent) {
        Log.d(TAG, "PhotoUI constructor");
        mActivity = activity;
        mController = controller;
        mPreferences = preferences;
        mRootView = parent;
        activity.getLayoutInflater().inflate(R.layout.photo_module2,
                (ViewGroup) mRootView, true);
        mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        mFlashOverlay = mRootView.findViewById(R.id.flash_overlay);

        // capture view
        mCaptureAnimView = (ImageView) mRootView.findViewById(R.id.review_image);
        mCameraPreview = (GLSurfaceView) mRootView.findViewById(R.id.gl_surface_preview);

        mPreviewLayout = mRootView.findViewById(R.id.preview_layout);
        // The listener runs after each layout and calls setTransformMatrix when the preview size
        // changes.
        mPreviewLayout.addOnLayoutChangeListener(mLayoutListener);

        mPreviewController = new FilterSettings(mActivity);
        mPreviewController.attachView(mCameraPreview, this);

        mStickerShutterDest = mRootView.findViewById(R.id.imv_cam_sticker_shutter_dest);
        mStickerContainer = mRootView.findViewById(R.id.ll_cam_main_button);

        initPreviewLayout();

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        // The face view stub is optional; when present it is inflated once and also becomes the
        // surface texture size listener, so it learns the uncropped preview size.
        ViewStub faceViewStub = (ViewStub) mRootView.findViewById(R.id.face_view_stub);
        if (faceViewStub != null) {
            faceViewStub.inflate();
            mFaceView = (FaceView) mRootView.findViewById(R.id.face_view);
            setSurfaceTextureSizeChangedListener(mFaceView);
        }

        mCameraControls = (CameraControls) mRootView.findViewById(R.id.camera_controls);

        mAnimationManager = new AnimationManager();
        mMainHandler = new Handler(mActivity.getMainLooper());

        mPreviewCallbackProcessor = new PreviewCallbackProcessor();
        mTimeTickHelper = new TimeTickHelper(mActivity);

        // Extra offset subtracted in animShowShutter so the shrunken shutter group stops short of
        // its destination marker.
        mMarginStickerBot = mActivity.getResources().getDimension(R.dimen.cam_sticker_shutter_margin);

        initCameraControl();

        mPreviewCover = mRootView.findViewById(R.id.preview_cover);
    }

    /**
     * Shows the menu icons again and animates the shutter group back to full size and its laid-out
     * position, undoing animShowShutter when a submenu closes.
     */
    private void animRevertShutter() {
        showHideMenuIcon(View.VISIBLE);
        mStickerContainer.animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationY(0f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Hides the menu icons, then shrinks the shutter group to 66% and moves it by the vertical
     * distance from the shutter to the destination marker minus the margin. Example: shutter at
     * screen y 1800, marker at 1500 and a 20 px margin give translationY = −300 − 20 = −320.
     */
    private void animShowShutter() {
        showHideMenuIcon(View.INVISIBLE);

        int[] srcWidgetCoords = new int[2];
        mShutterButton.getLocationOnScreen(srcWidgetCoords);

        int[] destWidgetCoords = new int[2];
        mStickerShutterDest.getLocationOnScreen(destWidgetCoords);

        int deltaY = destWidgetCoords[1] - srcWidgetCoords[1];
        float transY = deltaY - mMarginStickerBot;

        // setListener(null) drops any listener left on the view's animator by an earlier animation
        // before this one starts.
        mStickerContainer.animate()
                .scaleX(0.66f)
                .scaleY(0.66f)
                .translationY(transY)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .start();
    }

    /**
     * Advances the grid capture count and queues a render request on the GL thread: a supplied
     * bitmap is downscaled and rendered through the filters, while a null bitmap asks the renderer
     * to grab the current preview frame. The picture arrives later in onCapturedBitmap; the return
     * value reports whether the capture view now holds every cell.
     */
    private boolean capture(Bitmap srcBitmap, boolean thumbnailPass) {

        if (mCaptureView != null) {
            // captureCount is incremented in place and clamped back to rows × columns when it
            // overshoots, so later cell indexing stays inside the grid. Example: a 2×2 grid at
            // count 4 goes to 5, is reset to 4, and is not redrawn.
            int count = mCaptureView.captureCount += 1;
            int total = mCaptureView.rows * mCaptureView.columns;
            if (count > total) {
                mCaptureView.captureCount = total;
            } else {
                mCaptureView.invalidate();
            }
        }

        boolean frontCamera = mController.isFrontCamera();
        int orientation = mController.getCaptureOrientation();

        if (srcBitmap != null) {
            FilterSettings fs = mPreviewController;
            // A request is only queued once the preview reports captureReady and the bitmap has a
            // non-zero size; otherwise the frame is dropped without error.
            if (fs.captureReady && srcBitmap.getWidth() != 0 && srcBitmap.getHeight() != 0) {
                int src_width = srcBitmap.getWidth();
                int src_height = srcBitmap.getHeight();
                int maxSide = CaptureLimits.MAX_SIDE;
                Bitmap scaled;

                // The longer side is scaled to CaptureLimits.MAX_SIDE with integer division and
                // the aspect ratio kept. Example: for a limit of 2048, a 4000×3000 source becomes
                // 2048 × 3000·2048/4000 = 2048×1536, and a portrait 3000×4000 becomes 1536×2048.
                if (src_width <= maxSide && src_height <= maxSide) {
                    scaled = srcBitmap;
                } else {
                    int width, height;
                    if (src_width > src_height) {
                        width = maxSide;
                        height = src_height * width / src_width;
                    } else {
                        height = maxSide;
                        width = src_width * height / src_height;
                    }
                    scaled = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
                    // The source is recycled only when a scaled copy was made, so a caller must
                    // not reuse the bitmap it passed in once it was larger than the limit.
                    srcBitmap.recycle();
                }

                // queueEvent runs the request on the GLSurfaceView's render thread, where the GL
                // context lives; the result returns to this object through
                // FilterSettings.Listener.
                fs.surfaceView.queueEvent(new BitmapCaptureRequest(fs, scaled, frontCamera, orientation,
                        this, thumbnailPass));
            }
        } else {
            FilterSettings fs = mPreviewController;
            if (fs.captureReady) {
                fs.surfaceView.queueEvent(new CaptureRequest(fs, frontCamera, orientation, this));
            }
        }

        return mCaptureView.hasCaptured();
    }

    /**
     * Gives the shutter focus in the way the current input mode allows and shows it pressed,
     * without performing a click.
     */
    public void pressShutterButton() {
        if (mShutterButton.isInTouchMode()) {
            mShutterButton.requestFocusFromTouch();
        } else {
            mShutterButton.requestFocus();
        }
        mShutterButton.setPressed(true);
    }

    public boolean isShutterPressed() {
        return mShutterButton.isPressed();
    }

    public boolean isShutterButtonEnabled() {
        return mShutterButton.isEnabled();
    }

    /**
     * Closes the more panel and the screen-layout menu before asking the controller to open the
     * gallery.
     */
    private void gotoGallery() {
        hideMoreButton();
        hideMultiScreenButton();
        mController.openGallery();
    }

    /**
     * Checks whether a full-width 3:4 preview leaves at least MIN_BOTTOM_SIZE dp below it; if not,
     * it keeps that bottom space and shrinks the preview to fit, keeping 3:4. Example: a 1080×1700
     * screen at 3× density leaves 1700 − 1440 = 260 px, below 330 px, so the preview becomes 1370
     * high and 1370·3/4 = 1027 wide.
     */
    private void initPreviewLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int realSrcWidth = metrics.widthPixels;
        int realSrcHeight = metrics.heightPixels;

        int realSrcMarginHeight = realSrcHeight - realSrcWidth * 4 / 3;
        int minBottomMargin = CameraUtil.dpToPx(MIN_BOTTOM_SIZE);

        // shrink the 3:4 preview when the bottom area would be too small
        if (realSrcMarginHeight < minBottomMargin) {

            int realDstHeight = realSrcHeight - minBottomMargin;

            ViewGroup.LayoutParams params = mPreviewLayout.getLayoutParams();
            params.height = realDstHeight;
            params.width = realDstHeight * 3 / 4;
            mPreviewLayout.setLayoutParams(params);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    private float mSurfaceTextureUncroppedWidth;

    private GLSurfaceView mCameraPreview;
    private SurfaceTexture mSurfaceTexture;
    private final Object mSurfaceTextureLock = new Object();
    private SurfaceTextureSizeChangedListener mSurfaceTextureSizeListener;
    private OnPictureTakenListener mOnPictureTakenListener;
    private final AnimationManager mAnimationManager;

    public void overrideSettings(final String ...keyvalues) {
    }

    /**
     * Moves the background-blur centre to (x, y) in preview coordinates. Points outside the
     * preview return false; a saved tap also sends a focus tap to the controller; the pie renderer
     * draws the blur unless a camera switch is running; and the shape overlay receives the centre
     * normalised to 0–1.
     */
    public boolean setBlurPosition(int x, int y, boolean to_save) {

        Log.d(TAG, "setBlurPosition(), x = " + x + ", y = " + y);

        // The rect is rebuilt from the preview's current size on each call, so its left and top
        // are 0.
        View preview = mRootView.findViewById(R.id.preview_layout);
        Rect rect = new Rect(0, 0, preview.getWidth(), preview.getHeight());

        if (!rect.contains(x, y)) {
            return false;
        }

        // to_save is false for the repositions from the blur toggle and onFocusStarted, which must
        // not start another focus tap.
        if (mController != null && to_save) {
            mController.onSingleTapUp(null, x, y);
        }

        float radius = BLUR_RADIUS;
        if (!mIsSwitchingCamera) {
            // Example: a 1080×1440 preview gives a radius of (int)(1440 × 0.4) = 576 px.
            int blurRadius = (int) (Math.max(rect.width(), rect.height()) * radius);
            //show blur area
            mMainHandler.removeCallbacks(mResetTouchBlur);
            mMainHandler.postDelayed(mResetTouchBlur, RESET_TOUCH_BLUR_DELAY);

            mPieRenderer.clearTouchBlur();
            PieRenderer pie = mPieRenderer;
            // The pie is marked suppressed when the controller reports that focus areas are not
            // supported by the camera.
            boolean suppress = !mController.isFocusAreaSupported();
            int width = pie.getWidth();
            int height = pie.getHeight();
            // Skipped until the pie renderer has a size, since the blur mask bitmap needs non-zero
            // dimensions.
            if (width > 0 && height > 0) {
                pie.suppressed = suppress;
                pie.touchBlurActive = true;
                pie.blurRadius = blurRadius;
                pie.blurRect = rect;
                // The focus point only moves while the pie is idle or focusing; in other states
                // the blur is still updated but the focus point stays where it was.
                if (pie.state == PieRenderer.STATE_IDLE || pie.state == PieRenderer.STATE_FOCUSING) {
                    pie.handler.removeCallbacks(pie.resetRunnable);
                    pie.focusX = x;
                    pie.focusY = y;
                    pie.moveFocus(x, y);
                }
                // The ARGB mask and its canvas are allocated once, at the pie's size on first use,
                // and reused for later taps.
                if (pie.blurMask == null) {
                    pie.blurMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pie.blurCanvas = new Canvas(pie.blurMask);
                }
                pie.visible = true;
                pie.update();
            }
        }
        x -= rect.left;
        y -= rect.top;

        // update cropping display
        if (mFilterController != null) {
            ShapeOverlay overlay = mFilterController.filterSettings.shapeOverlay;
            // Normalises the tap to 0–1 within the preview. Example: (540, 360) in 1080×1440 gives
            // (0.5, 0.25); blurCenter keeps 0.25 while the renderer receives y flipped vertically
            // as 1 − 0.25 = 0.75.
            float fx = (float) x / rect.width();
            float fy = (float) y / rect.height();
            PointF center = overlay.blurCenter;
            center.x = fx;
            center.y = fy;
            ShapeRenderer renderer = overlay.renderer;
            renderer.blurParams.radius = radius;
            renderer.blurParams.center = new PointF(fx, 1.0f - fy);
        }
        return true;

    }

    /**
     * Keeps the view with id ll_cam_test_sticker gone once the controls are set up.
     */
    private void testSticker() {
        mActivity.findViewById(R.id.ll_cam_test_sticker).setVisibility(View.GONE);
    }

    /**
     * Binds the camera screen's controls and creates each submenu controller once; the null checks
     * on fields let a repeated call reuse existing controllers and listeners. Creation order
     * matters: the screen-layout menu is built before the filter controller is attached to it, the
     * mask controller receives the filter controller, and the closing loop needs
     * mFilterController.
     */
    public void initCameraControl() {
        testSticker();
        mCaptureView = (CaptureView) mActivity.findViewById(R.id.capture_view);

        // setting
        mSettingButton = mRootView.findViewById(R.id.btn_setting);
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.stopPreview();
                // start setting activity.
                Intent intent = new Intent(mActivity, AppSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
            }
        });

        // switch camera begin================================
        mSwitchCameraButton = mRootView.findViewById(R.id.btn_switch_camera);
        mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // prevent double touch
                if (mIsSwitchingCamera) {
                    return;
                }

                // Cycles to the next camera id modulo the camera count, treating an out-of-range
                // current id as 0. Example: with 2 cameras, id 1 goes to (1 + 1) % 2 = 0, and id 5
                // is reset to 0 and goes to 1.
                int gotoCameraid = 0;
                int currentCameraId = mController.getCameraId();

                int num = CameraHolder.instance().getNumberOfCameras();

                if (num > 1) {
                    if (currentCameraId < 0 || currentCameraId >= num) {
                        currentCameraId = 0;
                    }
                    gotoCameraid = (currentCameraId + 1) % num;

                    // The button is disabled and mIsSwitchingCamera set before the switch, and
                    // both are undone in a posted runnable, so taps arriving during the switch are
                    // dropped.
                    mSwitchCameraButton.setEnabled(false);

                    /*
                     * Here we do capture view image snapshot to avoid GLSurface image ghost update
                     * and we preserve ghost image till first camera preview data receive.
                     */
                    // save old image.
                    mIsSwitchingCamera = true;
                    // The grid image and count are moved aside before onCameraPickerClicked and
                    // put back afterwards, so a partly filled grid survives the camera change.
                    CaptureView captureView = mCaptureView;
                    captureView.savedBitmap = captureView.capturedBitmap;
                    captureView.capturedBitmap = null;
                    captureView.savedCount = captureView.captureCount;
                    if (mMenuListener != null) {
                        mMenuListener.onCameraPickerClicked(gotoCameraid);
                    }
                    // restore old image.
                    CaptureView restored = mCaptureView;
                    restored.capturedBitmap = restored.savedBitmap;
                    restored.savedBitmap = null;
                    restored.captureCount = restored.savedCount;
                    // Posting defers re-enabling until the current main-thread message, including
                    // the switch work done above, has finished.
                    mSwitchCameraButton.post(new Runnable() {
                        @Override
                        public void run() {
                            mIsSwitchingCamera = false;
                            mSwitchCameraButton.setEnabled(true);
                        }
                    });
                }
            }
        });
        // switch camera end================================


        mGalleryContainer = mRootView.findViewById(R.id.rlt_cam_edit);
        mMaskContainer = mRootView.findViewById(R.id.rlt_cam_sticker);
        mBeautyContainer = mRootView.findViewById(R.id.rlt_cam_beauty);
        mFilterContainer = mRootView.findViewById(R.id.rlt_cam_filter);
        mMoreContainer = mRootView.findViewById(R.id.ll_cam_more);

        // Toggles the more panel; opening it also closes the screen-layout menu, so the two are
        // not shown together.
        View btnMore = mRootView.findViewById(R.id.btn_more);

        // click more
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMoreContainer.getVisibility() == View.VISIBLE) {
                    // hide more content
                    hideMoreButton();
                } else {
                    // show more content
                    MenuUtils.show(mMoreContainer);
                    hideMultiScreenButton();
                }
            }
        });
        mRootView.findViewById(R.id.ll_cam_sticker_more).setOnClickListener(new StickerMoreListener(this));

        // With a single camera the switch button is disabled and dimmed to half opacity; its
        // listener also does nothing when fewer than two cameras exist, which covers the fling
        // path that calls it.
        if (CameraHolder.instance().getNumberOfCameras() <= 1) {
            mSwitchCameraButton.setEnabled(false);
            mSwitchCameraButton.setAlpha(0.5f);
        }

        // The draggable clear button saves its position when a drag ends and opens the reset
        // dialog on click.
        if (mClearButton == null) {
            mClearButton = (DragButton) mRootView.findViewById(R.id.btn_clear);
            mClearButton.setOnDragButtonListener(new DragButton.DragButtonListener() {

                @Override
                public void onDragFinished(View v) {
                    float x = v.getX();
                    float y = v.getY();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    editor.putFloat("app_pref_settings_clear_position_x_key", x);
                    editor.putFloat("app_pref_settings_clear_position_y_key", y);
                    editor.apply();
                }

                @Override
                public void onClick(View v) {
                    showClearDialog();
                }
            });
            // restore clear button position.
            if (mPreviewLayout != null) {
                // Posted so the preview has been measured; if it still has zero size the saved
                // position is not restored, because this runnable is only posted once.
                mPreviewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewLayout.getWidth() == 0
                                || mPreviewLayout.getHeight() == 0) {
                            // wait for preview layout created.
                            return;
                        }

                        int w = ((View) mClearButton.getParent()).getWidth();
                        int h = mPreviewLayout.getHeight();
                        // Drag bounds are the parent's width by the preview's height, so the
                        // button can move across the full width but not below the preview.
                        mClearButton.bounds.set(0, 0, w, h);

                        float lastX = mClearButton.getX();
                        float lastY = mClearButton.getY();
                        PointF pos = new PointF();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                        // Falls back to the button's current position when nothing is saved, and
                        // clamps negative saved values to 0 so the button never starts beyond the
                        // top or left edge.
                        pos.x = prefs.getFloat("app_pref_settings_clear_position_x_key", lastX);
                        pos.y = prefs.getFloat("app_pref_settings_clear_position_y_key", lastY);
                        if (pos.x < 0) {
                            pos.x = 0;
                        }
                        if (pos.y < 0) {
                            pos.y = 0;
                        }
                        mClearButton.setX(pos.x);
                        mClearButton.setY(pos.y);
                    }
                });
            }
        }

        if (mScreenLayoutController == null) {
            // The screen-layout menu shares the preview's FilterSettings and reports layout,
            // multi-capture and filter changes back here.
            mScreenLayoutController = new ScreenLayoutMenu(mActivity, mRootView, mPreviewController);
            mScreenLayoutController.visibilityListener = mOnSubMenuVisibilityChangedListener;
            mScreenLayoutController.messageBox = mOnShowMessageboxListener;
            mScreenLayoutController.hideWithoutAnimation = true;

            mScreenLayoutController.listener = new LayoutChangeListener() {
                @Override
                public void onScreenLayoutChanged(int layout, int cols, int rows,
                                                  float ratio, boolean selectable, boolean animate) {

                    // blur only works on a single cell layout
                    LayoutPresets.LayoutItem config = mScreenLayoutController.currentItem;
                    // Blur is allowed with no layout selected, with a selectable multi-filter
                    // layout, or with at most one cell; a 2×2 capture grid therefore disables the
                    // blur button and the overlay's blur.
                    boolean blurAllowed = config == null || config.selectable
                            || config.columns * config.rows <= 1;

                    mBlurButton.setEnabled(blurAllowed);
                    mPreviewController.shapeOverlay.blurDisabled = !blurAllowed;
                    // sticker menu disabled
                    mRootView.findViewById(R.id.btn_filter).setEnabled(!selectable);
                    // Change view layout
                    if (mCaptureView != null) {
                        // A selectable layout renders several filters in one frame, so the capture
                        // view uses one 1×1 cell; other layouts take one frame per cell of cols ×
                        // rows.
                        if (selectable) {
                            mCaptureView.setLayout(1, 1, ratio);
                        } else {
                            mCaptureView.setLayout(cols, rows, ratio);
                        }
                    }
                    mTimeStampRenderer.setAspectRatio(ratio);
                }

                @Override
                public void onMultiCaptureTypeChanged(boolean captureAll) {
                    // Switching between capture-all-at-once and cell-by-cell discards any cells
                    // already taken.
                    mCaptureView.reset();
                    mCaptureView.setCaptureAtOnce(captureAll);
                }
            };

            mScreenLayoutController.filterListener = new FilterChangeListener() {

                @Override
                public void onFilterChanged(int id, String name, int intensity) {
                    startFilterChangeAnimation(name);

                }
            };
        }

        if (mFilterController == null) {
            mFilterController = new FilterController(mActivity, mRootView, mPreviewController);
            mFilterController.visibilityListener = mOnSubMenuVisibilityChangedListener;

            mFilterController.filterListener = new FilterChangeListener() {

                @Override
                public void onFilterChanged(int id, String name, int intensity) {
                    // The filter-name animation is skipped when name is null, when the stored
                    // screen-layout selection preference is true, or during a camera switch; the
                    // add-item indicator is hidden on each filter change either way.
                    if (name != null && !PreferenceManager.getDefaultSharedPreferences(mActivity)
                            .getBoolean("app_pref_camera_screenlayout_selected_key", false)) {
                        if (!mIsSwitchingCamera) {
                            startFilterChangeAnimation(name);
                        }
                    }
                    if (mAddItemIndicator != null) {
                        mAddItemIndicator.setVisibility(View.GONE);
                    }
                }
            };

            // Linking the filter controller to the screen-layout menu lets onFling reach it
            // through the menu.
            mScreenLayoutController.filterController = mFilterController;

            mSeekBarFilterContainer = mRootView.findViewById(R.id.ll_cam_filter_seekbar);
            // This replaces the shared visibility listener assigned above, so opening or closing
            // the filter submenu animates the shutter group instead of hiding the bottom
            // container.
            mFilterController.visibilityListener = new SubMenuVisibilityListener() {
                @Override
                public void OnSubMenuVisibilityChanged(View contentView, final boolean visible) {

                    // Posting with a 100 ms delay runs the shutter animation after the current
                    // visibility change has been dispatched.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                if (mSeekBarFilterShow) {
                                    mSeekBarFilterContainer.setVisibility(View.VISIBLE);
                                }
                                animShowShutter();
                            } else {
                                // The intensity bar's visibility is recorded before hiding it, so
                                // reopening the submenu restores whatever was last shown.
                                mSeekBarFilterShow = (mSeekBarFilterContainer.getVisibility() == View.VISIBLE);
                                mSeekBarFilterContainer.setVisibility(View.INVISIBLE);
                                animRevertShutter();
                            }
                        }
                    }, 100);

                }
            };
        }

        if (mMaskController == null) {
            mMaskController = new MaskSubmenuController(mActivity, mRootView, mPreviewController, mFilterController);
            mMaskController.visibilityListener = new SubMenuVisibilityListener() {
                @Override
                public void OnSubMenuVisibilityChanged(View contentView, final boolean visible) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                animShowShutter();
                            } else {
                                animRevertShutter();
                            }
                        }
                    }, 100);
                }
            };
            mMaskController.messageBox = mOnShowMessageboxListener;

            // Mask item 0 means no mask: preview callbacks stop and the native face detector is
            // destroyed. Any other item starts preview callbacks and, only if they started,
            // creates and initialises the detector once; the logo image follows the mask in both
            // cases.
            mMaskController.maskChangeListener = new MaskChangeListener() {
                @Override
                public void onMaskChanged(int itemId, int maskId, int resId, boolean enableFilterMenu) {
                    if (mPreviewCallbackProcessor == null) {
                        return;
                    }

                    mCaptureView.setLogoImage(maskId);
                    if (itemId == 0) {
                        mController.stopPreviewCallback();
                        // stop face detection
                        PreviewCallbackProcessor processor = mPreviewCallbackProcessor;
                        // Under the processor monitor, so a frame being detected finishes first.
                        synchronized (processor) {
                            Log.v(PreviewCallbackProcessor.TAG, "stop()");
                            if (processor.running) {
                                processor.running = false;
                                if (processor.detector != null) {
                                    Log.v("FaceDtector", "destroy()");
                                    // The native detector is destroyed before the Java wrapper is
                                    // dropped, so the next mask selection creates both again.
                                    JFaceDetectorJNI.destroy();
                                    processor.detector = null;
                                }
                            }
                        }
                    } else {
                        if (mController.startPreviewCallback()) {
                            // start face detection
                            PreviewCallbackProcessor processor = mPreviewCallbackProcessor;
                            // The mask controller receives face results, so it is set as the
                            // processor's listener before the detector is built from it.
                            processor.faceListener = mMaskController;
                            synchronized (processor) {
                                Log.v(PreviewCallbackProcessor.TAG, "start()");
                                if (!processor.running) {
                                    processor.running = true;
                                    if (processor.detector == null) {
                                        processor.detector = new FaceDetector(processor.faceListener);
                                        // Native initialisation only runs when create returns a
                                        // non-negative result; the Java detector is kept either
                                        // way.
                                        if (JFaceDetectorJNI.create() >= 0) {
                                            JFaceDetectorJNI.initialize();
                                        }
                                        FaceDetector detector = processor.detector;
                                        detector.callback = processor;
                                        // The detector copies the processor's current mirroring;
                                        // later changes arrive through setPreviewSize, which
                                        // updates both.
                                        detector.flipHorizontal = processor.flipHorizontal;
                                    }
                                }
                            }
                        }
                    }

                }
            };
        }

        if (mBeautyController == null) {
            mBeautyController = new BeautyController(mActivity, mRootView);
            // Opening or closing the beauty submenu moves the shutter group the same way as the
            // filter and mask submenus.
            mBeautyController.visibilityListener = new SubMenuVisibilityListener() {
                @Override
                public void OnSubMenuVisibilityChanged(View contentView, final boolean visible) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (visible) {
                                animShowShutter();
                            } else {
                                animRevertShutter();
                            }
                        }
                    }, 100);
                }
            };
        }

        // The time-stamp renderer is added to the render overlay once and shared with the
        // time-stamp controller and, later, the gesture handler.
        if (mTimeStampRenderer == null) {
            mTimeStampRenderer = new TimeStampRenderer(mActivity, mTimeTickHelper);
            mRenderOverlay.addRenderer(mTimeStampRenderer);
        }

        if (mTimeStampController == null) {
            mTimeStampController = new TimeStampController(mActivity, (ViewGroup) mRootView, mTimeStampRenderer, mTimeTickHelper);
        }

        if (mBlurButton == null) {
            // Blur button
            mBlurButton = (ToggleButton) mRootView.findViewById(R.id.btn_blur);
            // Turning blur on stores the flag in the overlay and preferences and, after 500 ms,
            // re-applies the blur at the pie's last focus point without a new focus tap; turning
            // it off clears the focus indicator. Nothing on the pie changes before onCameraOpened
            // creates it.
            mBlurButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    mPreviewController.shapeOverlay.blurOn = isChecked;
                    CameraSettings.writeBlur(mPreferences, isChecked);

                    // refresh touch
                    if (mPieRenderer != null) {
                        mPieRenderer.blurEnabled = isChecked;

                        if (isChecked) {
                            if (mPieRenderer != null) {
                                mMainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final PieRenderer pie = mPieRenderer;
                                        setBlurPosition(pie.focusX, pie.focusY, false);
                                    }
                                }, 500);
                            }
                        } else if (mFilterController != null) {
                            clearFocus();
                        }
                    }
                }
            });
        }

        if (mFlashButton == null) {
            mFlashButton = (LinearLayout) mRootView.findViewById(R.id.ll_cam_flash);
            mFlashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the selected state and the controller's flash mode together;
                    // initCameraSettings restores the selected state from the torch preference.
                    boolean on = !mFlashButton.isSelected();
                    mController.setFlashMode(on);
                    mFlashButton.setSelected(on);
                }
            });
        }

        if (mTouchButton == null) {
            mTouchButton = mRootView.findViewById(R.id.ll_cam_touch);
            mTouchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The selection, the in-memory touch capture flag and the stored preference
                    // are updated together so onSingleTapUp and the next camera open agree.
                    boolean selected = !mTouchButton.isSelected();
                    mTouchButton.setSelected(selected);

                    mIsTouchCaptureMode = selected;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    editor.putBoolean("app_pref_settings_touch_capture_key", selected);
                    editor.apply();
                }
            });
        }

        if (mTimerButton == null) {
            mTimerButton = (MultiToggleButton) mRootView.findViewById(R.id.btn_timer);
            mTimerButton.setOnSelectedChangeListener(new MultiToggleButton.SelectedChangeListener() {
                @Override
                public void onSelectedChange(int currentIndex) {
                    // Writes the chosen index to the timer preference, refreshes the count-down
                    // label, and marks the container selected for any non-zero index; nothing
                    // happens before onCameraOpened sets mPreferenceGroup.
                    if (mPreferenceGroup != null) {
                        ListPreference pref = mPreferenceGroup.findPreference("pref_camera_timer_key");
                        if (pref != null) {
                            pref.setValueIndex(currentIndex);

                            updateCountDownTimer();

                            if (mTimerButton.getSelectIndex() == 0) {
                                mTimerBtnContainer.setSelected(false);
                            } else {
                                mTimerBtnContainer.setSelected(true);
                            }
                        }
                    }
                }
            });
        }

        if (mTimerBtnContainer == null) {
            mTimerBtnContainer = mRootView.findViewById(R.id.ll_cam_timer);
            // The container forwards taps to the timer button so the whole area cycles the timer.
            mTimerBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTimerButton.performClick();
                }
            });
        }

        if (mCheckerAutoSave == null) {
            mCheckerAutoSave = (Switch) mRootView.findViewById(R.id.swt_cam_autosave);
            mCheckerAutoSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The controller is given the value read back through AppSettings after the
                    // edit has been applied to the shared preferences.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    editor.putBoolean("app_pref_settings_auto_save_key", isChecked);
                    editor.apply();
                    mController.setAutoSavePhoto(
                        AppSettings.getBoolean(mActivity, "app_pref_settings_auto_save_key"));
                }
            });
        }

        if (mGalleryButton == null) {
            mGalleryButton = (ImageView) mRootView.findViewById(R.id.btn_gallery);
            mGalleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoGallery();
                }
            });
        }

        View btnhome = mRootView.findViewById(R.id.btn_home);
        if (btnhome != null) {
            // The home button's click is consumed without action; a stored counter above 0,
            // defaulting to 2, shows the new indicator.
            btnhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore, go camera.
                }
            });

            int newIndicatorCount = PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getInt("app_pref_launcher_new_indi_key", 2);
            if (newIndicatorCount > 0) {
                mRootView.findViewById(R.id.indi_new_home).setVisibility(View.VISIBLE);
            }
        }

        mThumbView = (ImageView) mRootView.findViewById(R.id.preview_thumb);
        mThumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGallery();
            }
        });

        mAddItemIndicator = mRootView.findViewById(R.id.indi_add_item);

        // Calls onMenuAttached for each item already in the filter submenu except the favourite
        // header, so the menu listener is told about every existing filter item; each child is
        // cast to ImageMenuView and must be one.
        SubMenuContainer container = mFilterController.subMenu;
        int c = container.container.getChildCount();
        for (int i = 0; i < c; i++) {
            ImageMenuView imv = (ImageMenuView) container.container.getChildAt(i);
            if (imv != container.favoriteHeader) {
                if (container.menuListener != null) {
                    container.menuListener.onMenuAttached(imv);
                }
            }
        }
    }

    /**
     * Registers this object so onDisplayChanged can refresh the camera orientation when the device
     * flips.
     */
    public void initDisplayChangeListener() {
        ((CameraRootView) mRootView).setDisplayChangeListener(this);
    }

    public void removeDisplayChangeListener() {
        ((CameraRootView) mRootView).displayChangeListener = null;
    }

    /**
     * Copies persisted state into the controls after a camera opens: touch capture, filter and
     * beauty values, screen layout, masks, timer, flash, autosave, exposure range and the
     * last-capture thumbnail. It also resets the capture UI, so any partly filled grid is cleared.
     */
    public void initCameraSettings(PreferenceGroup prefGroup, ComboPreferences prefs, Camera.Parameters camParams) {
        boolean touchCaptureMode = PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("app_pref_settings_touch_capture_key", false);
        mIsTouchCaptureMode = touchCaptureMode;
        mTouchButton.setSelected(touchCaptureMode);

        if (mFilterController != null) {
            mFilterController.onPreferencesChanged(prefs);
            showBeautySeekBar(true);
        }

        if (mScreenLayoutController != null) {
            mScreenLayoutController.restoreSelection();
        }

        if (mMaskController != null) {
            mMaskController.refreshMasks();
        }

        resetCaptureUI();

        // Timer
        if (prefGroup != null) {
            // The group must contain the timer preference, since its current index is read without
            // a null check.
            ListPreference pref = prefGroup.findPreference("pref_camera_timer_key");

            int selectIndex = pref.getCurrentIndex();
            mTimerButton.setSelectIndex(selectIndex);

            updateCountDownTimer();
        }

        // Flash
        String flashMode = mPreferences.getString(
                "pref_camera_video_flashmode_key",
                mActivity.getString(R.string.pref_camera_flashmode_default));

        // Only the torch mode counts as flash on; any other stored value leaves the button
        // unselected.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            mFlashButton.setSelected(true);
        } else {
            mFlashButton.setSelected(false);
        }

        // Autosave
        boolean autosave = AppSettings.getBoolean(mActivity, "app_pref_settings_auto_save_key");
        mCheckerAutoSave.setChecked(autosave);

        //exposure
        if (camParams != null) {
            // The seek bar is zero-based, so positions are offset by the minimum compensation.
            // Example: a range of −12..12 gives max 24, and a current compensation of 0 sets
            // progress 12.
            final int minExposurePosition = camParams.getMinExposureCompensation();
            final int maxExposurePosition = camParams.getMaxExposureCompensation();
            final int curExposurePosition = camParams.getExposureCompensation();
            final boolean seekBarVisible = PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getBoolean("app_pref_camera_exposure_enabled_key", false);
            // Listeners are created once, so the minimum and maximum they capture come from the
            // first camera opened with parameters and are reused for later cameras.
            if (mExposureButton == null) {
                mExposureButton = mRootView.findViewById(R.id.toggle_exposure);
                mExposureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean on = !mExposureButton.isSelected();
                        mExposureContainer.setVisibility(on ? View.VISIBLE : View.GONE);
                        // Turning exposure off resets compensation to 0 in both preferences and
                        // camera and moves the bar to the matching position; the on/off state is
                        // stored either way.
                        if (!on) {
                            int value = 0;
                            CameraSettings.writeExposure(mPreferences, value);
                            mController.changeExposureCompensation(value);
                            mExposureSeekBar.setProgress(value - minExposurePosition);
                        }
                        mExposureButton.setSelected(on);
                        // save state
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity)
                                .edit();
                        editor.putBoolean("app_pref_camera_exposure_enabled_key", on);
                        editor.apply();
                    }
                });
            }
            if (mExposureContainer == null) {
                mExposureContainer = mRootView.findViewById(R.id.container_exposure);
            }
            if (mExposureValueText == null) {
                mExposureValueText = (TextView) mRootView.findViewById(R.id.exposure_value);
            }
            if (mExposureSeekBar == null) {
                mExposureSeekBar = (SeekBar) mRootView.findViewById(R.id.seekbar_exposure);
                AppUtils.tintSeekBar(mActivity, mExposureSeekBar);
                mExposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only the final position is persisted; moves during the drag just change
                        // the live compensation.
                        CameraSettings.writeExposure(mPreferences, seekBar.getProgress() + minExposurePosition);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        mExposureSeekBar.setAlpha(1f);
                        if (mExposureValueText != null) {
                            mExposureValueText.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // compensation
                        mController.changeExposureCompensation(minExposurePosition + progress);

                        // The label shows the position as a percentage of the matching end of the
                        // range. Example: with range −12..12, position 6 shows 6·100/12 = 50% and
                        // −3 shows −(−300/−12) = −25%; a zero end leaves 0%.
                        int currentPosition = progress + minExposurePosition;
                        int percent = 0;
                        // max exposure is 100%, and min exposure is -100%
                        if (currentPosition >= 0) {
                            if (maxExposurePosition != 0) {
                                percent = currentPosition * 100 / maxExposurePosition;
                            }
                        } else if (minExposurePosition != 0) {
                            percent = -(currentPosition * 100 / minExposurePosition);
                        }
                        // show exposure value
                        mExposureValueText.setText(percent + "%");

                        // keep the seek bar shown, then fade out the value text
                        FilterController filterController = mFilterController;
                        View exposureSeekBar = mExposureSeekBar;
                        View exposureValueText = mExposureValueText;
                        // The hold and fade animations are created once on the filter controller,
                        // then reset and restarted on every change, so the bar stays for about two
                        // seconds and the value text fades 1 s after the latest move.
                        if (filterController.holdAnimation == null) {
                            filterController.holdAnimation = new AlphaAnimation(1.0f, 1.0f);
                            filterController.holdAnimation.setStartOffset(1000);
                            filterController.holdAnimation.setDuration(1000);
                            filterController.holdAnimation.setFillAfter(true);
                        }
                        filterController.holdAnimation.reset();
                        if (exposureSeekBar != null) {
                            exposureSeekBar.clearAnimation();
                            exposureSeekBar.startAnimation(filterController.holdAnimation);
                        }
                        if (filterController.fadeAnimation == null) {
                            filterController.fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                            filterController.fadeAnimation.setStartOffset(1000);
                            filterController.fadeAnimation.setDuration(300);
                            filterController.fadeAnimation.setFillAfter(true);
                        }
                        filterController.fadeAnimation.reset();
                        if (exposureValueText != null) {
                            exposureValueText.clearAnimation();
                            exposureValueText.setAlpha(1.0f);
                            exposureValueText.startAnimation(filterController.fadeAnimation);
                        }
                    }
                });

            }
            // Applied on every camera open: the panel follows the stored toggle, and the value
            // label starts transparent until the bar is touched.
            mExposureButton.setSelected(seekBarVisible);
            mExposureContainer.setVisibility(seekBarVisible ? View.VISIBLE : View.GONE);
            mExposureSeekBar.setProgress(curExposurePosition - minExposurePosition);
            mExposureSeekBar.setMax(maxExposurePosition - minExposurePosition);
            mExposureSeekBar.setAlpha(1f);
            mExposureValueText.setAlpha(0f);
        }


        mShowAfterCapture = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("app_pref_settings_show_after_capture_key", true);
        if (mThumbView != null) {

            String uri = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("app_pref_last_capture_uri", null);
            Uri lastUri = (uri != null) ? Uri.parse(uri) : null;
            // The stored last-capture URI is decoded into the thumbnail only if the controller
            // still treats it as valid; otherwise the thumbnail is reset and the stored URI
            // cleared.
            if (mController.isValidDataUri(lastUri)) {
                mThumbnailUri = lastUri;
                Bitmap thumb = AppUtils.decodeScaledBitmap(lastUri, mActivity, THUMB_MAX_SIDE_LENGTH, null, true);
                if (thumb != null) {
                    setCaptureThumbnail(thumb);
                }
            } else {
                resetCaptureThumb();
            }
        }
    }

    /**
     * Reads the timer preference as whole seconds and shows the count-down label only for a
     * positive value, inflating the label on first use; Integer.parseInt throws if the stored
     * value is not a number.
     */
    public void updateCountDownTimer() {
        if (mPreferences == null) {
            return;
        }
        String timerValue = mPreferences.getString(
                "pref_camera_timer_key",
                mActivity.getString(R.string.pref_camera_timer_default));
        int seconds = Integer.parseInt(timerValue);

        if (mCountDownView == null) {
            initializeCountDown();
        }
        mCountDownView.setText(seconds);

        if (seconds > 0) {
            mCountDownView.setVisibility(View.VISIBLE);
        } else {
            mCountDownView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the count-down view into the preview layout and makes the controller the receiver
     * of its finish event.
     */
    private void initializeCountDown() {
        mActivity.getLayoutInflater().inflate(R.layout.count_down_to_capture2,
                (ViewGroup) mPreviewLayout, true);

        mCountDownView = (CountDownView) mRootView.findViewById(R.id.count_down_to_capture);
        mCountDownView.setCountDownFinishedListener(mController);
    }

    /**
     * Sets the shutter image and routes its events to the controller before making it visible.
     */
    public void initializeFirstTime() {
        // Initialize shutter button.
        mShutterButton.setImageResource(R.drawable.btn_jcam_shutter);
        mShutterButton.setOnShutterButtonListener(mController);
        mShutterButton.setVisibility(View.VISIBLE);
    }

    public void initializeSecondTime(Camera.Parameters camParams) {
        initializeZoom(camParams);
    }

    /**
     * Does nothing until onCameraOpened has created the zoom renderer. The circle size is
     * interpolated between the renderer's min and max circle by zoom / maxZoom, and the label
     * splits the zoom ratio, given in hundredths, into whole and tenth digits. Example: zoom 15 of
     * 30 with circles 100..300 gives 200; ratio 235 → 23 → 2 and 3.
     */
    public void initializeZoom(Camera.Parameters params) {
        if ((params == null) || !params.isZoomSupported()
                || (mZoomRenderer == null)) {
            return;
        }
        mZoomMax = params.getMaxZoom();
        mZoomRatios = params.getZoomRatios();
        if (mZoomRenderer != null) {
            ZoomRenderer zoomRenderer = mZoomRenderer;
            zoomRenderer.zoomMax = mZoomMax;
            int zoom = params.getZoom();
            float minCircle = zoomRenderer.minCircle;
            zoomRenderer.circleSize = (int) ((zoomRenderer.maxCircle - minCircle) * zoom / zoomRenderer.zoomMax
                    + minCircle);
            int value = mZoomRatios.get(params.getZoom()) / 10;
            mZoomRenderer.zoomInt = value / 10;
            mZoomRenderer.zoomFraction = value % 10;
            mZoomRenderer.listener = new ZoomChangeListener();
        }
    }

    /**
     * Toggles the pie menu: an open pie closes, otherwise any non-idle state is reset before the
     * pie is laid out and opened at its current centre.
     */
    private void openMenu() {
        if (mPieRenderer != null) {
            // If autofocus is not finished, cancel autofocus so that the
            // subsequent touch can be handled by PreviewGestures
            if (mController.getCameraState() == 2) {
                mController.cancelAutoFocus();
            }
            PieRenderer pie = mPieRenderer;
            boolean open;
            if (pie.state == PieRenderer.STATE_PIE && pie.isOpen()) {
                open = false;
            } else {
                if (pie.state != PieRenderer.STATE_IDLE) {
                    pie.resetState();
                }
                pie.state = PieRenderer.STATE_PIE;
                pie.layoutPie();
                pie.setCenter(pie.centerX, pie.centerY);
                open = true;
            }
            pie.menuOpen = open;
            pie.setMenuOpen(open);
        }
    }

    @Override
    public void onPieOpened(int centerX, int centerY) {
        // Face rectangles stop drawing while the pie menu is open and resume when it closes.
        if (mFaceView != null) {
            mFaceView.setBlockDraw(true);
        }
    }

    @Override
    public void onPieClosed() {
        if (mFaceView != null) {
            mFaceView.setBlockDraw(false);
        }
    }

    /**
     * Clears old faces and sets orientation and mirroring before unpausing, so the first results
     * are drawn correctly; it requires the face view to exist.
     */
    public void onStartFaceDetection(int orientation, boolean mirror) {
        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(orientation);
        mFaceView.setMirror(mirror);
        mFaceView.paused = false;
    }

    @Override
    public void pauseFaceDetection() {
        if (mFaceView != null) {
            mFaceView.paused = true;
        }
    }

    @Override
    public void resumeFaceDetection() {
        if (mFaceView != null) {
            mFaceView.paused = false;
        }
    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
    }

    @Override
    public void hideGpsOnScreenIndicator() {
    }

    @Override
    public void onDisplayChanged() {
        Log.d(TAG, "Device flip detected.");
        mController.updateCameraOrientation();
    }

    /**
     * Shows or hides the gallery, mask, beauty and filter entries together while the shutter group
     * is moved.
     */
    private void showHideMenuIcon(int visibility) {
        mGalleryContainer.setVisibility(visibility);
        mMaskContainer.setVisibility(visibility);
        mBeautyContainer.setVisibility(visibility);
        mFilterContainer.setVisibility(visibility);
    }


    public void showUI() {
        mCameraControls.setVisibility(View.VISIBLE);
    }

    public void hideUI() {
        mCameraControls.setVisibility(View.INVISIBLE);
    }

    private void lockTimeStampUI(boolean lock) {
    }

    private void showClearButton(boolean show) {
    }

    /**
     * Stores the preview aspect ratio and refreshes the preview transform.
     */
    public void updatePreviewAspectRatio(float aspectRatio) {
        // Non-positive ratios are rejected and values below 1 inverted, for example 0.75 becomes
        // 1.333, so portrait and landscape sizes map to the same ratio.
        if (aspectRatio <= 0) {
            Log.e(TAG, "Invalid aspect ratio: " + aspectRatio);
            return;
        }
        if (aspectRatio < 1) {
            // Make sure that the bigger number is the height.
            aspectRatio = 1f / aspectRatio;
        }
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            // force surface texture transform
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface,
                                          int width, int height) {
        synchronized (mSurfaceTextureLock) {
            Log.v(TAG, "SurfaceTexture ready. st = " + surface);
            boolean same = false;
            if (surface != null) {
                same = surface.equals(mSurfaceTexture);
            }

            mSurfaceTexture = surface;
            if (!same) {
                mController.onPreviewUIReady();
            }
            // force surface texture transform
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                setTransformMatrix(mPreviewWidth, mPreviewHeight);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        // Do nothing.
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mSurfaceTextureLock) {
            mSurfaceTexture = null;
            mController.onPreviewUIDestroyed();
            Log.w(TAG, "SurfaceTexture destroyed");
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Reloads masks when none are loaded or when the hashtag update time stored in settings
     * differs from the mask controller's last stamp.
     */
    public void updateIfNeeded() {
        if (mMaskController != null) {
            long prefStamp = AppSettings.getHashTagsUpdateTime(mMaskController.activity);
            if (mMaskController.maskItems == null || prefStamp != mMaskController.lastPrefStamp) {
                mMaskController.refreshMasks();
            }
        }

    }

    /**
     * Closes open submenus, stops the count-down, unregisters the time-tick receiver, clears
     * faces, message box and dialog, and pauses the GL view's render thread.
     */
    public void onPause() {
        if (mFilterController != null) {
            mFilterController.toggle();
        }

        if (mScreenLayoutController != null) {
            mScreenLayoutController.toggle();
        }
        if (mTimeStampController != null) {
            mTimeStampController.hideOnBack();
        }
        cancelCountDown();

        // stop listening to time ticks
        TimeTickHelper timeTickHelper = mTimeTickHelper;
        // The receiver is unregistered only while the listener list is non-empty, and the list is
        // cleared afterwards, so a second pause skips the unregister call.
        if (timeTickHelper.listeners.size() > 0) {
            timeTickHelper.context.unregisterReceiver(timeTickHelper);
        }
        timeTickHelper.listeners.clear();

        if (mFaceView != null) {
            mFaceView.clear();
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;

        if (mCameraPreview != null) {
            mCameraPreview.onPause();
        }

        mSurfaceTexture = null;
        clearMessageBox();
    }

    /**
     * Resumes the GL view's render thread to match onPause.
     */
    public void onResume() {
        if (mCameraPreview != null) {
            mCameraPreview.onResume();
        }

    }

    public void onStop() {
    }

    /**
     * Releases the shape overlay and render engine held by FilterSettings and clears the engine
     * field, so later filter changes find no engine to update.
     */
    public void onDestroy() {
        if (mPreviewController != null) {
            ShapeOverlay shapeOverlay = mPreviewController.shapeOverlay;
            if (shapeOverlay != null) {
                shapeOverlay.release();
            }
            RenderEngine renderEngine = mPreviewController.renderEngine;
            if (renderEngine != null) {
                renderEngine.release();
                mPreviewController.renderEngine = null;
            }
        }
        if (mCaptureView != null) {
            mCaptureView.reset();
        }
    }

    /**
     * Stops an active count-down by zeroing the remaining seconds and removing pending tick
     * messages, then hides the label; an idle count-down is left as it is.
     */
    public void cancelCountDown() {
        if (mCountDownView != null && mCountDownView.remainingSeconds > 0) {
            mCountDownView.remainingSeconds = 0;
            mCountDownView.handler.removeMessages(CountDownView.MSG_TICK);
            mCountDownView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isCountingDown() {
        return mCountDownView != null && mCountDownView.remainingSeconds > 0;
    }

    /**
     * Uses the bitmap directly without copying; the two-argument version recycles it after
     * cropping.
     */
    public void setCaptureThumbnail(Bitmap bitmap) {
        setCaptureThumbnail(bitmap, false);
    }

    public boolean readyToCapture() {

        return true;
    }

    public void setCaptureThumbnail(Bitmap bitmap, boolean copy) {
        if (bitmap != null && mGalleryButton != null) {

            // With copy set, a mutable copy is cropped and the caller's bitmap stays usable;
            // otherwise the passed bitmap is recycled once the circle is drawn.
            if (copy) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }

            mGalleryButton.setVisibility(View.GONE);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // crop the thumbnail into a circle
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                shader.getLocalMatrix(matrix);
                matrix.setTranslate((circle.getWidth() - bitmap.getWidth()) / 2,
                        (circle.getHeight() - bitmap.getHeight()) / 2);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setShader(shader);
                Canvas canvas = new Canvas(circle);
                float radius = canvas.getWidth() / 2;
                canvas.drawCircle(radius, radius, radius, paint);
                bitmap.recycle();
                bitmap = circle;
            }

            mThumbView.setImageBitmap(bitmap);
            mThumbView.setVisibility(View.VISIBLE);
        }
    }

    public void setCaptureUri(Uri captureUri) {
        // Stores the URI both in memory and in settings; a null URI also puts the gallery button
        // back in place of the thumbnail.
        mThumbnailUri = captureUri;
        AppSettings.setLastCaptureUri(mActivity, captureUri);
        if (captureUri == null) {
            resetCaptureThumb();
        }
    }

    /**
     * Clears the thumbnail, shows the gallery button again, and erases the stored last-capture
     * URI.
     */
    public void resetCaptureThumb() {
        mThumbnailUri = null;
        mGalleryButton.setVisibility(View.VISIBLE);

        mThumbView.setImageBitmap(null);
        mThumbView.setVisibility(View.GONE);

        // reset capture uri.
        AppSettings.setLastCaptureUri(mActivity, null);
    }

    public void showPreviewCover(boolean show) {
        if (mPreviewCover != null) {
            mPreviewCover.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void startCountDown(int sec, boolean playSound) {
        if (mCountDownView == null) {
            initializeCountDown();
        }
        CountDownView countDownView = mCountDownView;
        // Non-positive seconds are logged and ignored; otherwise the label becomes visible and the
        // count-down view is given sec and the sound choice.
        if (sec <= 0) {
            Log.w("CAM_CountDownView", "Invalid input for countdown timer: " + sec + " seconds");
        } else {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.playSound = playSound;
            countDownView.updateRemainingSeconds(sec);
        }
    }

    public boolean isMultiFilter() {
        // Relies on a current layout item being set on the screen-layout menu.
        return mScreenLayoutController.currentItem.selectable;
    }

    public void setDisplayOrientation(int orientation) {
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(orientation);
        }
    }

    /**
     * Creates the pie renderer, zoom renderer and gesture handler on the first camera open and
     * reuses them afterwards, then applies per-camera state: zoom support, zoom range and
     * persisted settings. Zoom, pie menu and touch focus only work after this, since those fields
     * stay null until here.
     */
    public void onCameraOpened(PreferenceGroup prefGroup,
                               ComboPreferences prefs, Camera.Parameters camParams,
                               CameraPreference.OnPreferenceChangedListener listener) {

        if (mPieRenderer == null) {
            mPieRenderer = new PieRenderer(mActivity);
            mPieRenderer.listener = this;
            mRenderOverlay.addRenderer(mPieRenderer);
        }
        mMenuListener = listener;

        if (mZoomRenderer == null) {
            mZoomRenderer = new ZoomRenderer(mActivity);
            mRenderOverlay.addRenderer(mZoomRenderer);
        }

        if (mGestures == null) {

            // The gesture handler receives this object as both its tap and fling listener.
            mGestures = new PreviewGestures(mActivity, mMainHandler, this, this,
                    mZoomRenderer, mPieRenderer, mTimeStampRenderer);
            mRenderOverlay.setGestures(mGestures);
        }

        mGestures.setZoomEnabled(camParams.isZoomSupported());
        mGestures.setRenderOverlay(mRenderOverlay);
        mRenderOverlay.requestLayout();

        initializeZoom(camParams);

        mPreferenceGroup = prefGroup;
        mPreferences = prefs;

        initCameraSettings(prefGroup, prefs, camParams);


    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {

        // switch camera when scroll vertical.
        float dx = Math.abs(e1.getX() - e2.getX());
        float dy = Math.abs(e1.getY() - e2.getY());

        if (dy > dx && dy > 100) {
            // scroll up or scroll down, switch camera
            mSwitchCameraButton.callOnClick();
            return true;
        }
        // start change filter.
        if (mFilterController == null) {
            return false;
        }

        if (mScreenLayoutController == null) {
            return false;
        }

        View previewView = mRenderOverlay;
        boolean ret = false;

        ScreenLayoutMenu layoutMenu = mScreenLayoutController;
        FilterController toolbar = layoutMenu.filterController;
        if (toolbar != null && layoutMenu.currentItem.selectable) {
            // multi filter layout: change the filter of the touched cell
            FilterTable.FilterItem[] filters = FilterTable.menuItems;
            int width = previewView.getWidth();
            int height = previewView.getHeight();
            float x = e1.getX();
            float y = e1.getY();
            float ratio;
            // The visible area is centred in the overlay, spanning its short side fully and ratio
            // × that side along the long side, with ratio 1 for square layouts and height / width
            // otherwise. Example: a 1080×1440 overlay gives area 1080×1440 at top 0; a square
            // layout gives 1080×1080 at top 180.
            if (layoutMenu.currentItem.ratio == AspectRatio.Ratio_1to1) {
                ratio = 1.0f;
            } else {
                ratio = (float) height / width;
            }
            RectF area;
            if (width > height) {
                float areaHeight = height;
                float areaWidth = ratio * areaHeight;
                float left = (width - areaWidth) / 2.0f;
                area = new RectF(left, 0.0f, areaWidth + left, areaHeight);
            } else {
                float areaWidth = width;
                float areaHeight = ratio * areaWidth;
                float top = (height - areaHeight) / 2.0f;
                area = new RectF(0.0f, top, areaWidth, areaHeight + top);
            }
            LayoutPresets.LayoutItem config = layoutMenu.currentItem;
            int columns = config.columns;
            int rows = config.rows;
            int count = rows * columns;
            RectF[] cells = new RectF[count];
            // Cells use integer sizes left to right and top to bottom, with the last column and
            // row stretched to the area's edge so rounding leaves no gap. Example: a 1080-wide
            // area in 7 columns gives 154 px cells and a last cell of 156 px.
            int cellWidth = (int) area.width() / columns;
            int cellHeight = (int) area.height() / rows;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < columns; col++) {
                    RectF cell = new RectF();
                    cell.left = area.left + cellWidth * col;
                    cell.top = area.top + cellHeight * row;
                    cell.right = col == columns - 1 ? area.right : area.left + (col + 1) * cellWidth;
                    cell.bottom = row == rows - 1 ? area.bottom : area.top + (row + 1) * cellHeight;
                    cells[row * columns + col] = cell;
                }
            }
            // The index stays -1 when the fling started outside every cell, which leaves filters
            // unchanged while still reporting the fling as handled.
            int index = -1;
            for (int i = 0; i < count; i++) {
                if (cells[i].contains(x, y)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                FilterController cellToolbar = layoutMenu.filterController;
                int filterId = layoutMenu.selectedDivisions[index];
                int position = cellToolbar.indexOfItemById(filters, filterId);
                // A leftward fling, negative x velocity, moves to the next filter and a rightward
                // one to the previous, both wrapping around the filter table; zero velocity keeps
                // the same filter.
                if (vx < 0) {
                    position++;
                    if (position >= filters.length) {
                        position = 0;
                    }
                } else if (vx > 0 && --position < 0) {
                    position = filters.length - 1;
                }
                layoutMenu.selectedDivisions[index] = filters[position].id;
                FilterSettings settings = layoutMenu.filterSettings;
                int newFilterId = filters[position].id;
                // The engine change is made while holding the shape overlay's monitor, so it is
                // serialised with other code that locks the same object.
                synchronized (settings.shapeOverlay) {
                    RenderEngine renderEngine = settings.renderEngine;
                    if (renderEngine != null) {
                        renderEngine.setFilter(index, MenuUtils.loadItem(settings.context, newFilterId));
                    }
                }
                // remember the filters of this layout
                Activity activity = layoutMenu.activity;
                LayoutPresets.LayoutItem current = layoutMenu.currentItem;
                int layoutId = current.id;
                // Only the first rows × columns entries are saved, under a key ending with the
                // layout id, so each layout keeps its own per-cell filters.
                int[] ids = Arrays.copyOfRange(layoutMenu.selectedDivisions, 0, current.rows * current.columns);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                String value = AppSettings.idsToString(ids);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("app_pref_camera_multifilter_division_" + layoutId, value);
                editor.apply();
                FilterChangeListener filterListener = layoutMenu.filterListener;
                if (filterListener != null) {
                    filterListener.onFilterChanged(filters[position].id,
                            filters[position].getLabel(layoutMenu.activity), 0);
                }
            }
            ret = true;
        }

        if (!ret) {
            FilterController filterController = mFilterController;
            // Less than 50 px of horizontal travel leaves the fling unhandled.
            if (Math.abs(e1.getX() - e2.getX()) < 50.0f) {
                return false;
            }
            View view = null;
            // Finds the selected child, selects its neighbour with wrap-around, steps over the
            // favourite header, and scrolls the strip to the new item.
            if (vx < 0) {
                // select the next filter
                SubMenuContainer menu = filterController.subMenu;
                ViewGroup items = menu.container;
                int childCount = items.getChildCount();
                for (int i = 0; i < items.getChildCount(); i++) {
                    if (items.getChildAt(i).isSelected()) {
                        int next = i + 1;
                        if (next >= childCount) {
                            next = 0;
                        }
                        view = items.getChildAt(next);
                        if (view == menu.favoriteHeader) {
                            view = items.getChildAt(next + 1);
                        }
                        menu.selectItem((ImageMenuView) view, true);
                        break;
                    }
                }
                menu.scrollToChild(view);
            } else if (vx > 0) {
                // select the previous filter
                SubMenuContainer menu = filterController.subMenu;
                ViewGroup items = menu.container;
                int childCount = items.getChildCount();
                for (int i = 0; i < items.getChildCount(); i++) {
                    if (items.getChildAt(i).isSelected()) {
                        int prev = i - 1;
                        if (prev < 0) {
                            prev = childCount - 1;
                        }
                        view = items.getChildAt(prev);
                        if (view == menu.favoriteHeader) {
                            view = items.getChildAt(prev - 1);
                        }
                        menu.selectItem((ImageMenuView) view, true);
                        break;
                    }
                }
                menu.scrollToChild(view);
            }
            // A horizontal fling of 50 px or more is reported as handled even with zero velocity.
            return true;
        }
        return ret;
    }

    @Override
    public boolean hasFaces() {

        // True only when the face view exists and holds at least one face.
        return mFaceView != null && mFaceView.faces != null && mFaceView.faces.length > 0;
    }

    public void clearFaces() {

        if (mFaceView != null) {
            mFaceView.clear();
        }
    }

    @Override
    public void clearFocus() {
        // Clears whichever indicator is active: the face view while faces are shown, otherwise the
        // pie renderer.
        FocusIndicator indicator = getFocusIndicator();
        if (indicator != null) {
            indicator.clear();
        }
    }

    public void clearMessageBox() {
        // Only a visible box is hidden and its pending auto-dismiss cancelled; hidden or
        // never-created boxes are left alone.
        if (mMessageBox != null && mMessageBox.getVisibility() == View.VISIBLE) {
            mMainHandler.removeCallbacks(mDismissMessageBoxRunnable);
            mMessageBox.setVisibility(View.GONE);
        }
    }

    public void hideMoreButton() {
        if (mMoreContainer.getVisibility() == View.VISIBLE) {
            // hide more content
            MenuUtils.hide(mMoreContainer);
        }
    }

    public void hideMultiScreenButton() {
        mScreenLayoutController.setVisible(false);
    }

    @Override
    public void onSingleTapUp(View view, int x, int y) {

        // hide filter first.
        if (mFilterController != null && mFilterController.toggle()) {
            return;
        }
        // hide screenlayout sub menu.
        if (mScreenLayoutController != null && mScreenLayoutController.toggle()) {
            return;
        }
        // hide mask submenu.
        if (mMaskController != null && mMaskController.toggle()) {
            return;
        }

        // hide beauty submenu.
        if (mBeautyController != null && mBeautyController.toggle()) {
            return;
        }

        // hide timestamp controller
        if (mTimeStampController != null && mTimeStampController.hideOnBack()) {
            return;
        }


        if (mMoreContainer != null && mMoreContainer.getVisibility() == View.VISIBLE) {
            // hide more content
            hideMoreButton();
            return;
        }

        if (mScreenLayoutController != null && mScreenLayoutController.getContentView().getVisibility() == View.VISIBLE) {
            hideMultiScreenButton();
            return;
        }

        if (isTouchBlurEnabled()) {
            setBlurPosition(x, y, true);
            mIsTouchBlur = true;
        } else {
            // In a single-cell layout the tap focuses at the point; in a multi-cell grid there is
            // no point focus, and only touch capture mode starts shutter focus.
            int total = mScreenLayoutController.getRows()
                    * mScreenLayoutController.getColumns();
            if (total <= 1) {
                mController.onSingleTapUp(null, x, y);
            } else if (mIsTouchCaptureMode) {
                mController.onShutterButtonFocus(true);
            }
        }
        // Runs after either branch, so in touch capture mode a blur tap both moves the blur and
        // takes the picture.
        if (mIsTouchCaptureMode && mShutterButton.isEnabled()) {
            mController.onShutterButtonClick();
        }
    }

    public boolean isTouchBlurEnabled() {
        // Needs the blur toggle both checked and enabled; onScreenLayoutChanged disables it for
        // multi-cell capture grids.
        return mBlurButton != null && mBlurButton.isChecked() && mBlurButton.isEnabled();
    }

    public boolean isCapturePreview() {
        // True for grids of more than one cell, for example 2 for a 1×2 layout.
        int total = mScreenLayoutController.getRows()
                * mScreenLayoutController.getColumns();
        return total > 1;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, CameraManager.CameraProxy camera) {
        // Logs each face's rectangle and eye points, or notes missing eye data, before the faces
        // are drawn.
        for (Camera.Face face : faces) {
            if (face != null) {
                Log.d(TAG, "face, left(" + face.rect.left + "), top(" + face.rect.top
                        + ", right(" + face.rect.right + "), bottom(" + face.rect.bottom + ")");
                Log.d(TAG, face.leftEye == null || face.rightEye == null ?
                        "eye info is empty" :
                        "eye left(" + face.leftEye.x + ", " + face.leftEye.y
                                + "), right(" + face.rightEye.x + ", " + face.rightEye.y + ")");
            }
        }
        mFaceView.setFaces(faces);
    }

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera) {
        if (!mIsPreviewStarted) {
            mIsPreviewStarted = true;
        }
        if (!mIsCaptureStarted) {
            // run face detection on the preview frame
            PreviewCallbackProcessor processor = mPreviewCallbackProcessor;
            synchronized (processor) {
                // Detection needs a detector and the preview size from setPreviewSize; the frame
                // uses the flipped orientation when the preview is mirrored.
                if (processor.detector != null && processor.previewWidth > 0
                        && processor.previewHeight > 0) {
                    JBitmap frame = new JBitmap(processor.previewWidth, processor.previewHeight, 1026, data);
                    frame.orientation = processor.flipHorizontal ? processor.flippedOrientation
                            : processor.orientation;
                    processor.detector.detect(frame);
                }
            }
        }
        camera.addCallbackBuffer(data);//将所有的bytes[]重新传递过去

    }

    public void captureStarted() {
        mIsCaptureStarted = true;
    }

    public void captureFinished() {
        resetCaptureUI();
    }

    public boolean captureBitmap(Bitmap bitmap, boolean thumbnailPass) {
        return capture(bitmap, thumbnailPass);
    }

    public boolean capturePreview() {
        return capture(null, false);
    }

    /**
     * Clears the capture grid, hides the loading indicator, shows the time-stamp selector again
     * and lets onPreviewFrame resume face detection.
     */
    public void resetCaptureUI() {

        mCaptureView.reset();
        showThumbLoading(false);
        mTimeStampController.selectionButton.setVisibility(View.VISIBLE);
        showClearButton(true);
        mIsCaptureStarted = false;
    }

    /**
     * Keeps preview callbacks in step with the preview: they stop when it stops and restart when
     * it starts with a mask other than index 0 selected; the overlay is told the state either way.
     */
    public void onPreviewStarted(boolean started) {
        if (!started) {
            // stop face detection.
            mController.stopPreviewCallback();
        } else if (mMaskController.maskIndex != 0) {
            // start face detection.
            mController.startPreviewCallback();

        }

        mPreviewController.shapeOverlay.previewStarted = started;

    }

    @Override
    public void onFocusStarted() {

        // Draws the focus start only when touch blur is on or the focus came from a pie tap;
        // unless onSingleTapUp already placed the blur for this tap, the blur is moved to the
        // pie's focus point. The flag is consumed here either way.
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            FocusIndicator focusIndicator = getFocusIndicator();
            focusIndicator.showStart();
            if (!mIsTouchBlur) {
                setBlurPosition(mPieRenderer.focusX, mPieRenderer.focusY, false);
            }
            mIsTouchBlur = false;
        }
    }

    @Override
    public void onFocusSucceeded(boolean timeout) {
        // The touch-focus flag is consumed by the first result, success or failure.
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            getFocusIndicator().showSuccess(timeout);
            mIsTouchFocus = false;
        }

    }

    @Override
    public void onFocusFailed(boolean timeout) {
        if (isTouchBlurEnabled() || mIsTouchFocus) {
            getFocusIndicator().showFail(timeout);
            mIsTouchFocus = false;
        }
    }

    private FocusIndicator getFocusIndicator() {
        // The face view acts as the focus indicator while faces are shown; otherwise the pie
        // renderer does.
        return (mFaceView != null &&
                mFaceView.faces != null &&
                mFaceView.faces.length > 0) ? mFaceView : mPieRenderer;
    }

    @Override
    public void onShowPress(View view, int x, int y) {
    }

    /**
     * Back closes panels in this order: filter, mask, beauty, screen layout, time stamp, more
     * panel, then pie menu. With nothing open it cancels an image-capture intent or swallows the
     * key while the camera is busy; false lets the activity handle back.
     */
    public boolean onBackPressed() {
        boolean consumed = false;

        if (mFilterController != null) {
            consumed = mFilterController.toggle();
            if (consumed) {
                return consumed;
            }
        }

        if (mMaskController != null) {
            consumed = mMaskController.toggle();
            if (consumed) {
                return consumed;
            }
        }

        if (mBeautyController != null) {

            consumed = mBeautyController.toggle();
            if (consumed) {
                return consumed;
            }
        }

        if (mScreenLayoutController != null && mScreenLayoutController.toggle()) {
            consumed = true;
            return consumed;
        }
        if (mTimeStampController != null && mTimeStampController.hideOnBack()) {
            consumed = true;
            return consumed;
        }
        if (mMoreContainer.getVisibility() == View.VISIBLE) {
            hideMoreButton();
            consumed = true;
            return consumed;
        }


        if (mPieRenderer != null && mPieRenderer.menuOpen) {
            mPieRenderer.setMenuOpen(false);
            consumed = true;
            return consumed;
        }

        if (!consumed && mController.isImageCaptureIntent()) {
            mController.onCaptureCancelled();
            consumed = true;
        } else if (!consumed && !mController.isCameraIdle()) {
            consumed = true;
        }


        return consumed;
    }

    public boolean arePreviewControlsVisible() {
        return mCameraControls.getVisibility() == View.VISIBLE;
    }

    public void enableGestures(boolean enable) {
        if (mGestures != null) {
            mGestures.setEnabled(enable);
        }
    }

    public void setOrientation(int orientation) {
        // When capture rotation is enabled globally, the device orientation is shifted by −90°
        // into 0–359, so 0 becomes 270. The detector rotation adds the sensor orientation, for
        // example device 90 with sensor 270 gives 0, and both plain and flipped values are
        // precomputed for onPreviewFrame.
        if (CameraUtil.sRotateCaptureOrientation) {
            orientation = (orientation - 90 + 360) % 360;
        }
        mOrientation = orientation;

        // update processor orientation
        PreviewCallbackProcessor processor = mPreviewCallbackProcessor;
        int rotation = (orientation + processor.cameraOrientation) % 360;
        processor.orientation = processor.toDetectorOrientation(rotation, false);
        processor.flippedOrientation = processor.toDetectorOrientation(rotation, true);

        if (mTimeStampRenderer != null) {
            // The time stamp is redrawn only when it is visible and its orientation changed.
            if (mTimeStampRenderer.visible && mOrientation != mTimeStampRenderer.orientation) {
                mTimeStampRenderer.orientation = mOrientation;
                mTimeStampRenderer.update();
            }
        }

        mCaptureView.setOrientation(mOrientation);
    }

    public int getRowByOrientation() {
        // For 90 or 270 degrees rows and columns swap, so a layout of 1 row and 3 columns reports
        // 3 rows and 1 column.
        return (mOrientation % 180) == 0 ? mScreenLayoutController.getRows() : mScreenLayoutController.getColumns();
    }

    public int getColumnByOrientation() {
        return (mOrientation % 180) == 0 ? mScreenLayoutController.getColumns() : mScreenLayoutController.getRows();
    }

    public int getPreviewScreenPixels() {
        int width = mCameraPreview.getWidth();
        return mCameraPreview.getHeight() * width;
    }

    /**
     * The overlay stores the size as displayed, swapping width and height for 90 and 270 degrees,
     * so a 1440×1080 preview at 90 becomes 1080×1440. The face processor keeps the raw size,
     * sensor orientation and mirroring, and an existing detector gets the new mirroring at once.
     */
    public void setPreviewSize(int width, int height, int orientation, boolean flipH) {
        ShapeOverlay shapeOverlay = mPreviewController.shapeOverlay;
        if (shapeOverlay != null) {
            if (orientation % 180 == 0) { // 0 / 180
                shapeOverlay.previewWidth = width;
                shapeOverlay.previewHeight = height;
            } else { // 90 / 270
                shapeOverlay.previewWidth = height;
                shapeOverlay.previewHeight = width;
            }
        }

        if (mPreviewCallbackProcessor != null) {
            PreviewCallbackProcessor processor = mPreviewCallbackProcessor;
            processor.previewWidth = width;
            processor.previewHeight = height;
            processor.cameraOrientation = orientation;
            Log.d(PreviewCallbackProcessor.TAG, "setFlipHorizontal: flipH [" + flipH + "]");
            processor.flipHorizontal = flipH;
            BaseFaceDetector detector = processor.detector;
            if (detector != null) {
                detector.flipHorizontal = flipH;
            }
        }
    }

    public Object getSurfaceTextureLock() {
        return mSurfaceTextureLock;
    }

    public void showThumbLoading(boolean show) {
        // Does nothing while show-after-capture is on.
        if (mShowAfterCapture) {
            return;
        }
        View loading = mRootView.findViewById(R.id.thumb_loading);
        if (loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void enableShutter(boolean enabled) {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(enabled);
        }
        // A disabled shutter is dimmed to 40% opacity.
        mShutterButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void animateFlash() {
        mAnimationManager.startFlashAnimation(mFlashOverlay);
    }

    public void destroyPreviewRenderer() {
    }

    public void setSwipingEnabled(boolean enable) {
    }

    /**
     * Shows or hides the skin-smoothing controls and sets the bar from the stored value,
     * defaulting to 0.5 on the front camera and 0 on the back; hiding sets the bar to 0 without
     * touching the preference. Example: a bar max of 100 with stored 0.3 gives progress 30.
     */
    public void showBeautySeekBar(boolean show) {
        FilterController filterController = mFilterController;
        View container = filterController.view.findViewById(R.id.container_skinsmoothing);
        int visibility = show ? View.VISIBLE : View.GONE;
        if (container != null) {
            container.setVisibility(visibility);
        }
        TextView valueText = filterController.skinSmoothingValueText;
        if (valueText != null) {
            valueText.setVisibility(visibility);
        }

        float value = 0.0f;
        if (show) {
            if (mController.isFrontCamera()) {
                value = 0.5f;
            }
            value = mPreferences.getFloat("pref_camera_beauty_value_key", value);
        }
        SeekBar seekBar = mFilterController.skinSmoothingSeekBar;
        seekBar.setProgress((int) (seekBar.getMax() * value));
    }

    /**
     * Records diagnostic events for a capture, creating the diagnostics instance on first use: one
     * for every capture, one more when a mask other than index 0 is selected, and one when a
     * visible time stamp has a layout.
     */
    public void sendCaptureEvent() {
        AspectRatio ratio = mScreenLayoutController.currentItem.ratio;
        if (Diagnostics.instance == null) {
            Diagnostics.instance = Diagnostics.create(mActivity);
        }

        boolean multi = mScreenLayoutController.currentItem.selectable;

        // filter
        MenuItem item = mFilterController.subMenu.getSelectedItem();
        if (item != null) {
            item.getLabel(mFilterController.activity);
        }
        if (!multi) {
            if (mScreenLayoutController.getColumns()
                    * mScreenLayoutController.getRows() > 1) {
                mScreenLayoutController.getColumns();
                mScreenLayoutController.getRows();
            }
        }

        DiagnosticEvents.record();

        int index = mMaskController.maskIndex;
        if (index != 0) {
            if (mMaskController.isHashtagIndex(index)) {
                MenuItem hashtag = mMaskController.selectedItem;
                if (hashtag != null && hashtag instanceof MaskPresets.FaceMask) {
                    MaskPresets.FaceMask mask = (MaskPresets.FaceMask) hashtag;
                    String tag = mask.faceInfo.text;
                    if (tag != null) {
                        tag.isEmpty();
                    }
                }
            }

            DiagnosticEvents.record();
        }


        if (mTimeStampRenderer != null && mTimeStampRenderer.visible) {
            TimeStampLayoutLoader.Layout entry = mTimeStampRenderer.stampInfo;
            if (entry == null) {
                return;
            }
            if (entry.hasText()) {
                String text = entry.text;
                if (text != null) {
                    text.isEmpty();
                }
                DiagnosticEvents.record();
                return;
            }
            TimeSelectionView tsv = mTimeStampController.timeSelectionView;
            if (tsv != null) {
                tsv.getPosition();
            } else {
                Activity activity = mTimeStampController.activity;
                PreferenceManager.getDefaultSharedPreferences(activity).getInt("app_pref_time_stamp_selected", 0);
            }
            DiagnosticEvents.record();
        }
    }


    /**
     * Suppresses and clears the pie while a pinch zoom runs and updates the zoom label with the
     * ratio the controller applied.
     */
    public class ZoomChangeListener
            implements ZoomRenderer.ZoomListener {

        private ZoomChangeListener() {
        }

        @Override
        public void onZoomStart() {
            if (mPieRenderer != null) {
                mPieRenderer.suppressed = true;
                mPieRenderer.clear();
            }
        }

        @Override
        public void onZoomEnd() {
            if (mPieRenderer != null) {
                mPieRenderer.suppressed = false;
            }
        }

        @Override
        public void onZoomValueChanged(int index) {
            // The controller may adjust the requested index, so the label uses the returned one;
            // ratio 150 gives 15, shown as 1 and 5.
            int newIndex = mController.onZoomChanged(index);
            if (mZoomRenderer != null) {
                int value = mZoomRatios.get(newIndex) / 10;
                mZoomRenderer.zoomInt = value / 10;
                mZoomRenderer.zoomFraction = value % 10;
            }
        }
    }

    /**
     * Receives the finished picture with its grid dimensions already ordered for the capture
     * orientation.
     */
    public interface OnPictureTakenListener {
        void onBitmapTaken(Bitmap bitmap, boolean front, int orientation, int columns, int rows);
    }

    public interface SurfaceTextureSizeChangedListener {

        /**
         * Receives the fitted preview size whenever setTransformMatrix computes a different one.
         */
        public void onSurfaceTextureSizeChanged(int uncroppedWidth, int uncroppedHeight);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
// PhotoUI

    public void setTransformMatrix(int width, int height) {
        // Computes the largest preview of mAspectRatio that fits width × height, reports it to the
        // size listener only when it changes, and sends the full view rect to the controller.
        // Example in portrait: 1080×1920 at 4:3 gives width min(1080, 1440) = 1080 and height
        // min(1920, 1440) = 1440.
        float scaledTextureWidth, scaledTextureHeight;

        float aspectRatio = mAspectRatio;
        if (width > height) {
            scaledTextureWidth = Math.min(width, (int) (height * aspectRatio));
            scaledTextureHeight = width / aspectRatio;
        } else {
            scaledTextureWidth = Math.min(width, (int) (height / aspectRatio));
            scaledTextureHeight = width * aspectRatio;
        }

        scaledTextureHeight = Math.min(height, (int) scaledTextureHeight);

        if (mSurfaceTextureUncroppedWidth != scaledTextureWidth
                || mSurfaceTextureUncroppedHeight != scaledTextureHeight) {
            mSurfaceTextureUncroppedWidth = scaledTextureWidth;
            mSurfaceTextureUncroppedHeight = scaledTextureHeight;
            if (mSurfaceTextureSizeListener != null) {
                mSurfaceTextureSizeListener.onSurfaceTextureSizeChanged(
                        (int) mSurfaceTextureUncroppedWidth,
                        (int) mSurfaceTextureUncroppedHeight);
            }
        }

        // The controller receives the whole view rect, not the fitted texture size.
        Rect previewRect = new Rect();
        CameraUtil.rectFToRect(new RectF(0, 0, width, height), previewRect);
        mController.onPreviewRectChanged(previewRect);

    }

    public void setSurfaceTextureSizeChangedListener(SurfaceTextureSizeChangedListener listener) {
        mSurfaceTextureSizeListener = listener;
    }

    public void setOnCaptureListener(OnPictureTakenListener listener) {
        mOnPictureTakenListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
// PieListener

    @Override
    public void setFocusPosition(int x, int y) {
        // A pie focus tap marks the next focus result as touch-driven, cancels any pending pie
        // reset and moves the focus ring at once.
        mIsTouchFocus = true;
        PieRenderer pie = mPieRenderer;
        pie.handler.removeCallbacks(pie.resetRunnable);
        pie.focusX = x;
        pie.focusY = y;
        pie.moveFocus(x, y);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
// FilterSettings.Listener

    @Override
    public void onCapturedBitmap(Bitmap bitmap, int orientation, boolean front) {
        // Called with each rendered frame. In a multi-cell grid the frame is drawn into the next
        // cell of one shared bitmap, and until every cell is filled the shutter is re-enabled and
        // the controller reset for the next shot. A finished picture gets the layout overlay and
        // time stamp painted in before reaching the listener.
        Log.d(TAG, "onCapturedBitmap, width(" + bitmap.getWidth() + ") height(" + bitmap.getHeight() + ")");

        CaptureView captureView = mCaptureView;
        boolean multiCapture = captureView.rows * captureView.columns > 1;

        if (multiCapture) {
            // draw the frame into its cell of the combined picture
            boolean completed;
            if (captureView.captureCount <= 0) {
                completed = false;
            } else {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                if (captureView.capturedBitmap == null) {
                    // The grid bitmap is allocated on the first cell at the frame's size, upscaled
                    // for square grids whose short side is below 1440: by 2 when the result stays
                    // at or under 1440, otherwise to exactly 1440. Example: a 1080 short side
                    // scales by 1440/1080 = 1.333; 600 scales by 2 to 1200.
                    float scale = 1.0f;
                    int min = Math.min(width, height);
                    if (captureView.columns == captureView.rows && min < 1440) {
                        if (min * 2.0f > 1440.0f) {
                            scale = 1440f / min;
                        } else {
                            scale = 2.0f;
                        }
                    }
                    captureView.capturedBitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale),
                            bitmap.getConfig());
                }
                Rect src = new Rect(0, 0, width, height);
                Rect[] cells = AppUtils.splitIntoCells(new Rect(0, 0, captureView.capturedBitmap.getWidth(),
                        captureView.capturedBitmap.getHeight()), captureView.rows, captureView.columns, false);
                // captureCount was already incremented in capture(), so the 1-based count picks
                // the cell; the second shot of a grid fills cells[1].
                Rect cell = cells[captureView.captureCount - 1];
                int columns = captureView.columns;
                int rows = captureView.rows;
                // For non-square grids only the centred share of the frame for one cell is copied.
                // Example: a 1080×1440 frame in 1 row by 2 columns copies a 540×1440 strip
                // starting at x = 270.
                if (columns != rows) {
                    int cellHeight = height / rows;
                    int cellWidth = width / columns;
                    int left = (width - cellWidth) / 2;
                    src.top = (height - cellHeight) / 2;
                    src.bottom = src.top + cellHeight;
                    src.left = left;
                    src.right = left + cellWidth;
                }
                Canvas canvas = new Canvas(captureView.capturedBitmap);
                // In capture-at-once mode the same frame fills every cell.
                if (captureView.captureAtOnce) {
                    for (int i = 0; i < cells.length; i++) {
                        canvas.drawBitmap(bitmap, src, cells[i], null);
                    }
                } else {
                    canvas.drawBitmap(bitmap, src, cell, null);
                }
                captureView.invalidate();
                completed = captureView.hasCaptured();
            }
            // The frame is recycled after drawing; once the grid is complete the combined bitmap
            // becomes the result.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // An incomplete grid stops here and waits for the next shot.
            if (!completed) {
                enableShutter(true);
                mController.resetCapture(true);
                return;
            }
            bitmap = mCaptureView.getCapturedBitmap();
        }

        Bitmap result = bitmap;

        mController.resetCapture(false);

        showThumbLoading(true);

        if (mOnPictureTakenListener != null) {
            // layout overlay
            if (mCaptureView != null && mCaptureView.overlay != null) {
                mCaptureView.drawOverlay(new Canvas(result), orientation);
            }

            // time stamp
            TimeStampRenderer stampRenderer = mTimeStampRenderer;
            if (stampRenderer != null && stampRenderer.visible && result != null) {
                Canvas canvas = new Canvas(result);
                if (stampRenderer.stampBitmap != null && stampRenderer.stampSrcRect != null
                        && stampRenderer.stampRect != null) {
                    // The stamp's on-screen rect is scaled by picture width over overlay width and
                    // rotated against the capture orientation around its centre. Example: a 3000
                    // px wide picture over a 1080 px overlay scales by about 2.78.
                    float scale = (float) result.getWidth() / stampRenderer.getWidth();
                    Rect dst = new Rect();
                    Rect stampRect = stampRenderer.stampRect;
                    dst.left = (int) (stampRect.left * scale);
                    dst.top = (int) (stampRect.top * scale);
                    dst.right = (int) (stampRect.right * scale);
                    dst.bottom = (int) (stampRect.bottom * scale);
                    canvas.save();
                    canvas.rotate((360 - orientation) % 360, dst.centerX(), dst.centerY());
                    canvas.drawBitmap(stampRenderer.stampBitmap, stampRenderer.stampSrcRect, dst, null);
                    canvas.restore();
                }
            }

            int rows = mScreenLayoutController.getRows();
            int columns = mScreenLayoutController.getColumns();
            // The listener gets columns and rows swapped for 90 or 270 degree captures, and 0 as
            // the orientation.
            boolean upright = orientation % 180 == 0;

            // call back
            mOnPictureTakenListener.onBitmapTaken(result, front, 0, upright ? columns : rows,
                    upright ? rows : columns);
        }
    }

    /**
     * On confirm, rewrites beauty settings for each camera, enabled at 0.5 on front cameras and
     * disabled at 0 otherwise, by switching the preference scope per camera id; it then resets app
     * defaults and pushes the reset state into the controls, thumbnail and time stamp.
     */
    public void showClearDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.clear_confirm_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mBlurButton.setChecked(false);
                        int currentCameraId = mController.getCameraId();
                        int cameraCount = CameraHolder.instance().getNumberOfCameras();
                        for (int cameraId = 0; cameraId < cameraCount; ++cameraId) {
                            mPreferences.setLocalId(mActivity, cameraId);

                            float beautyValue = 0f;
                            Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
                            if (info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                // enable beauty in front camera
                                CameraSettings.writeBeautyEnable(mPreferences, true);
                                beautyValue = 0.5f;
                            } else {
                                CameraSettings.writeBeautyEnable(mPreferences, false);
                            }
                            CameraSettings.writeBeautyValue(mPreferences, beautyValue);

                        }
                        // Restoring the current camera's scope keeps later preference reads on the
                        // open camera.
                        mPreferences.setLocalId(mActivity, currentCameraId);

                        // reset saved settings.
                        AppSettings.resetDefaults(mActivity);
                        // refresh menu controllers.
                        mFilterController.onPreferencesChanged(mPreferences);
                        showBeautySeekBar(true);
                        mScreenLayoutController.restoreSelection();
                        mMaskController.refreshMasks();
                        // update timer
                        mTimerButton.setSelectIndex(0);
                        updateCountDownTimer();
                        // exposure
                        mExposureButton.setSelected(false);
                        mExposureContainer.setVisibility(View.GONE);
                        mFlashButton.setSelected(false);
                        // gallery
                        resetCaptureThumb();

                        // reset time stamp
                        TimeStampController timeStampController = mTimeStampController;
                        TimeSelectionView selectionView = timeStampController.timeSelectionView;
                        if (selectionView != null) {
                            selectionView.setPosition(0);
                            timeStampController.timeSelectionView.updateView();
                        }
                        TimeStampRenderer stampRenderer = timeStampController.overlay;
                        if (stampRenderer != null) {
                            stampRenderer.setLayout(null);
                            OverlayRenderer overlayRenderer = timeStampController.overlay;
                            overlayRenderer.visible = false;
                            overlayRenderer.update();
                            timeStampController.overlay.setStampBitmap(null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Yes enables location recording; No cancels the dialog, and the cancel listener disables
     * recording, so No and back both end with recording off.
     */
    public void showLocationDialog() {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.remember_location_title)
                .setMessage(R.string.remember_location_prompt)
                .setPositiveButton(R.string.remember_location_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mController.enableRecordingLocation(true);
                        mDialog = null;
                    }
                })
                .setNegativeButton(R.string.remember_location_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mController.enableRecordingLocation(false);
                        mDialog = null;
                    }
                }).show();
    }

    public void showPreferencesToast() {
        // The toast is created once and reused for later calls.
        if (mNotSelectableToast == null) {
            Activity activity = mActivity;
            mNotSelectableToast = Toast.makeText(activity,
                    activity.getResources().getString(R.string.not_selectable_in_scene_mode), Toast.LENGTH_SHORT);
        }
        mNotSelectableToast.show();
    }

    /**
     * Sets both name labels and restarts the shared animation; the container is visible only from
     * the animation's start to its end.
     */
    public void startFilterChangeAnimation(String name) {
        ((TextView) mActivity.findViewById(R.id.filter_name)).setText(name);
        ((TextView) mActivity.findViewById(R.id.filter_name_bold)).setText(name);
        final View container = mActivity.findViewById(R.id.filter_name_container);
        if (mFilterChangeAnim == null) {
            mFilterChangeAnim = AnimationUtils.loadAnimation(mActivity, R.anim.filter_change_anim);
            mFilterChangeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
        mFilterChangeAnim.reset();
        container.clearAnimation();
        container.startAnimation(mFilterChangeAnim);
    }

}

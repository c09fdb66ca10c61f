/*
 * Hosts one PhotoModule in a fragment activity and passes it the lifecycle, key, configuration,
 * orientation and activity-result events, while stacking the after-capture photo view, hashtag
 * list and gallery fragments over the preview. onCreate picks secure mode from the intent, then
 * either starts the permission screen or initialises the module 100 ms later; onStart and onStop
 * bind and unbind MediaSaveService, whose connection hands the service to the module. Saving
 * decodes the photo, lets the after-capture fragment apply a frame and passes the bitmap to the
 * save service, whose callback shows a toast or a failure dialog. Free storage is cached in a
 * field and turned into an on-screen hint.
 */
package com.sellatia.camera.camera.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.activity.PermissionActivity;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

import app.util.AppUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.photo.lib.camera.util.CameraUtil;
import app.camera.core.main.stats.Diagnostics;
import app.capture.fragment.FragmentEventListener;
import app.capture.fragment.HashTagListFragment;
import app.capture.fragment.PhotoViewFragment;
import app.photo.lib.image.io.CursorUtils;
import app.lib.core.common.permission.PermissionUtil;
import app.lib.core.media.file.FileUtil;
import app.gallery.GalleryFragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CameraActivity extends FragmentActivity
        implements ActionBar.OnMenuVisibilityListener, FragmentEventListener, PermissionUtil.PermissionListener
{
    /**
     * Tag used to add, find and remove the PhotoViewFragment; onFragmentFinished compares it to
     * pick the exit animation, so every place must use this same value.
     */
    private static final String AFTER_CAPTURE_FRAGMENT = "PhotoViewFragment";

    @SuppressWarnings("deprecation")
    public static final String ACTION_IMAGE_CAPTURE_SECURE =
            MediaStore.ACTION_IMAGE_CAPTURE_SECURE;
    public static final String ACTION_TRIM_VIDEO =
            "com.sellatia.camera.camera.action.TRIM";
    public static final String TAG = "Unity";
    public static final String MEDIA_ITEM_PATH = "media-item-path";
    public static final String SECURE_CAMERA_EXTRA = "secure_camera";
    /**
     * onActivityResult drops results with this code completely: neither the module nor the
     * superclass sees them.
     */
    public static final int REQ_CODE_DONT_SWITCH_TO_PREVIEW = 142;
    public static final int REQ_CODE_GCAM_DEBUG_POSTCAPTURE = 999;
    public static final int REQ_CODE_CAMERA_PERMISSION = 3000;
    public final static String CAMERA_SELFIE = "camera_selfie";
    public static final int REQ_CODE_OPEN_GALLERY = 909;
    @SuppressWarnings("deprecation")
    private static final String INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE =
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE;
    /**
     * Process-wide flag that starts true, is set true again by ScreenOffReceiver on each
     * screen-off broadcast, and is cleared only through resetFirstStartAfterScreenOn.
     */
    public static boolean sFirstStartAfterScreenOn = true;
    public AlertDialog mAlertDialog;
    /**
     * Created in onCreate and used without a null check by most callbacks, so those callbacks rely
     * on onCreate having run first.
     */
    public PhotoModule mCurrentModule;
    /**
     * Last orientation in degrees (0 to 359) reported by the listener; ORIENTATION_UNKNOWN
     * readings never overwrite it.
     */
    public int mLastRawOrientation;
    public MediaSaveService mMediaSaveService;
    private static final int HIDE_ACTION_BAR = 1;
    /**
     * ORs the layout flags that let content extend behind the navigation bar and under the status
     * bar.
     */
    private final int DEFAULT_SYSTEM_UI_VISIBILITY = 0
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Delay before a queued HIDE_ACTION_BAR message reaches MainHandler.
     */
    private final static long SHOW_ACTION_BAR_TIMEOUT_MS = 3000;
    private boolean mAutoRotateScreen;
    private boolean mSecureCamera;
    private boolean mFirstTime;
    private int mResultCodeForTesting;
    private Intent mResultDataForTesting;
    private ActionBar mActionBar;
    private Handler mMainHandler;
    private OnActionBarVisibilityListener mOnActionBarVisibilityListener;
    private OnScreenHint mStorageHint;
    /**
     * Starts at exactly 50,000,000 bytes. updateStorageHint treats only values strictly above that
     * as enough space, so this starting value would produce the low-space message if it were shown
     * before updateStorageSpace runs.
     */
    private long mStorageSpaceBytes = 50000000L;
    private View mCameraModuleRootView;
    private View mSplash;
    private Intent mVideoShareIntent;
    private Intent mImageShareIntent;
    private MyOrientationEventListener mOrientationListener;
    /**
     * The binder is cast to MediaSaveService.LocalBinder, so this connection only works with an
     * in-process binding to that service.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            mMediaSaveService = ((MediaSaveService.LocalBinder) binder).getService();
            // mCurrentModule already exists here because onCreate creates it before onStart binds
            // the service.
            mCurrentModule.onMediaSaveServiceConnected(mMediaSaveService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Detach from the service so it does not deliver any events later
            // on.
            if (mMediaSaveService != null)
            {
                // After this, getMediaSaveService returns null, and saveToGallery returns false
                // until the service connects again.
                mMediaSaveService.setListener(null);
                mMediaSaveService = null;
            }
        }
    };
    private boolean mPendingDeletion;
    private HashMap<Integer, ActivityCompat.OnRequestPermissionsResultCallback> mPermissionCallbacks = new HashMap<>();

    private static BroadcastReceiver sScreenOffReceiver;
    public boolean mIsPaused = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, both only when mSecureCamera is true,
     * so the two calls must stay paired on that flag.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A secure camera is closed when the screen turns off.
            finish();
        }
    };

    /**
     * One instance per process is registered on the application context, guarded by the static
     * sScreenOffReceiver, so it keeps receiving after this activity is gone; its only job is to
     * raise the static flag.
     */
    public static class ScreenOffReceiver extends BroadcastReceiver
    {
        private ScreenOffReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            sFirstStartAfterScreenOn = true;
        }
    }

    private void showAppLaunchDialog()
    {
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AppSettings.APP_LAUNCH_KEY, false);
    }

    // Removes a finished fragment and unblocks the preview.
    @Override
    public void onFragmentFinished(Fragment fragment)
    {
        // A null fragment returns before the preview is unblocked, so the block set when a
        // fragment was shown stays in place.
        if (fragment == null)
        {
            return;
        }
        // Undoes the setPreviewBlocked(true) made by goToAfterCapture and showHashTagList,
        // whatever the fragment's tag.
        mCurrentModule.setPreviewBlocked(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        String tag = fragment.getTag();
        // The after-capture view leaves by sliding right, and the hashtag list slides down, the
        // reverse of the slide_in_up it entered with; a fragment with any other tag is removed
        // without animation.
        if (AFTER_CAPTURE_FRAGMENT.equals(tag))
        {
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if ("HashTagListFragment".equals(tag))
        {
            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
        }

        ft.remove(fragment);
        ft.commit();
    }

    /**
     * The picked image comes back in onActivityResult under REQ_CODE_OPEN_GALLERY, which resolves
     * its path and EXIF orientation and opens the sticker editor.
     */
    public void openAlbumSticker()
    {
        Intent getContentIntent = new Intent();
        getContentIntent.setType("image/*");
        getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            Intent intent = Intent.createChooser(getContentIntent, "Select Photo");
            startActivityForResult(intent, REQ_CODE_OPEN_GALLERY);
        } catch(ActivityNotFoundException e){
            // Shown when no app can handle the chooser.
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("null")
    public void goToStickerActivity(Activity activity, String path, int orientation, int requestCode)
    {
        Intent editIntent = new Intent(activity, StickerActivity.class);
        editIntent.putExtra("path", path);
        editIntent.putExtra("orientation", orientation);
        activity.startActivity(editIntent);
    }

    public void gotoGallery()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQ_CODE_CAMERA_PERMISSION)
        {
            // Any result other than RESULT_OK from the permission screen ends the whole activity
            // as cancelled; the module was already initialised in onCreate before that screen
            // opened.
            if (resultCode != RESULT_OK)
            {
                setResult(RESULT_CANCELED);
                finish();
            } else
            {
                mCurrentModule.updateAlbumList();
            }
        } else if (requestCode == REQ_CODE_OPEN_GALLERY)
        {
            if (data != null && data.getData() != null)
            {
                Uri selectedImageUri = data.getData();

                // The picked content URI is turned into a file path, because both EXIF branches
                // below read a file.
                String path = FileUtil.getPathFromUri(this, selectedImageUri);

                InputStream in = null;
                ExifInterface exif = null;
                // Stays ORIENTATION_UNDEFINED (0) if opening or reading fails; when EXIF reads but
                // has no orientation tag, the default is ORIENTATION_NORMAL (1).
                int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                try
                {
                    in = new FileInputStream(path);
                    // API 24 and above read EXIF from the open stream; older levels read it from
                    // the path, and the stream is only closed.
                    if (Build.VERSION.SDK_INT > 23)
                        exif = new ExifInterface(in);
                    else
                        exif = new ExifInterface(path);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    CursorUtils.closeSilently(in);
                }

                // The editor opens even when reading EXIF failed, receiving the undefined
                // orientation.
                goToStickerActivity(this, path, orientation, requestCode);

            }
        } else if (requestCode != REQ_CODE_DONT_SWITCH_TO_PREVIEW)
        {
            // Every other request code goes to the module first, then to the superclass.
            mCurrentModule.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // If after-capture is shown, hide it and return to capture.
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        // Back is consumed in priority order: after-capture view, visible gallery, hashtag list,
        // module, then the default behaviour.
        if (photoViewFragment != null)
        {
            photoViewFragment.handleBackPress();
            return;
        }

        // If gallery-album view is shown, hide it.
        GalleryFragment galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(
                "GalleryFragmentTag");
        // A gallery fragment that exists but is hidden does not consume back.
        if (galleryFragment != null)
        {
            if (galleryFragment.isVisible())
            {
                galleryFragment.onBackClicked();
                return;
            }
        }
        // when open add tag fragment, click back button -> save text add return
        // photo view
        HashTagListFragment hashTagListFragment = getHashTagListFragment();
        if (hashTagListFragment != null)
        {
            // Saving the typed text and closing consumes the back press, so the module never sees
            // it.
            hashTagListFragment.saveAndClose();
        } else if (!mCurrentModule.onBackPressed())
        {
            if (isTaskRoot())
            {
                // showCloseAd returns false, so the default back handling runs in both branches.
                if (!showCloseAd())
                {
                    super.onBackPressed();
                }
            } else
            {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera);

        AppUtils.initAds(this);
        // Handler on the main looper that receives the HIDE_ACTION_BAR messages queued by the
        // action-bar methods.
        mMainHandler = new MainHandler(getMainLooper());

        Intent intent = getIntent();
        String action = intent.getAction();
        // The secure still-camera and secure image-capture actions always mean secure mode; any
        // other action can turn it on through SECURE_CAMERA_EXTRA.
        if (INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE.equals(action))
        {
            mSecureCamera = true;
        } else
        {
            mSecureCamera = intent.getBooleanExtra(SECURE_CAMERA_EXTRA, false);
        }

        if (mSecureCamera)
        {
            // Change the window flags so that secure camera can show when
            // locked
            WindowManager.LayoutParams params = window.getAttributes();
            // Lets the camera window appear above the lock screen.
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(params);

            // Should close the activity when screen turns off.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, filter);
            // The static guard ensures the application-level receiver is registered at most once
            // per process, however many secure activities are created.
            if (sScreenOffReceiver == null)
            {
                sScreenOffReceiver = new ScreenOffReceiver();
                getApplicationContext().registerReceiver(sScreenOffReceiver, filter);
            }
        }

        mCameraModuleRootView = findViewById(R.id.camera_app_root);
        mOrientationListener = new MyOrientationEventListener(this);
        // The module is only constructed here; init runs in one of the two branches below.
        mCurrentModule = new PhotoModule();

        mSplash = findViewById(R.id.imv_cam_splash);
        mFirstTime = true;
        final Handler myHandler = new Handler(Looper.getMainLooper());
        if (!PermissionUtil.hasPermission(this, PermissionUtil.PermissionType.CAMERA))
        {
            // Without camera permission, the module is initialised right away and mFirstTime is
            // cleared before PermissionActivity is started. The result comes back under
            // REQ_CODE_CAMERA_PERMISSION.
            mCurrentModule.init(this, mCameraModuleRootView);
            mFirstTime = false;
            Intent permissionIntent = new Intent(this, PermissionActivity.class);
            permissionIntent.putExtra("request_permission", PermissionUtil.PermissionType.CAMERA);
            startActivityForResult(permissionIntent, REQ_CODE_CAMERA_PERMISSION);
        } else
        {
            // With permission already granted, the module is initialised 100 ms later, and that
            // runnable enables orientation and performs both resume halves itself. mFirstTime stays
            // true until the first onResume, so that onResume skips the module and the resume is
            // not run twice.
            myHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    mCurrentModule.init(CameraActivity.this, mCameraModuleRootView);
                    mOrientationListener.enable();
                    mCurrentModule.onResumeBeforeSuper();
                    mCurrentModule.onResumeAfterSuper();
                }
            }, 100);
        }
        // The splash is hidden after 2000 ms on both permission paths, and the window changes from
        // fullscreen to forced non-fullscreen, so the status bar appears.
        myHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mSplash.setVisibility(View.GONE);
                Window activityWindow = CameraActivity.this.getWindow();
                activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activityWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            }
        }, 2000);

        Diagnostics.recordLaunch();
    }

    @Override
    public void onDestroy()
    {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
        if (mSecureCamera)
        {
            unregisterReceiver(mScreenOffReceiver);
        }

        mCurrentModule.onDestroy();
        super.onDestroy();

        // only run in main activity
        if (isTaskRoot())
        {
            // Kill the process when most of the heap is still allocated.
            Log.d("AppUtil", "processKillLowMemory");
            long maxMemory = Runtime.getRuntime().maxMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            long allocMemory = totalMemory - Runtime.getRuntime().freeMemory();
            Log.d("AppUtil", "maxMemory:" + maxMemory + ", totalMemory:" + totalMemory
                    + ", allocMemory:" + allocMemory);
            // Kills the process when more than 70% of the maximum heap is in use; for example,
            // with a 256 MB limit the threshold is 179.2 MB, so 200 MB allocated triggers the
            // kill.
            if (allocMemory > maxMemory * 0.7F)
            {
                Log.e("AppUtil", "low memory, process kill");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If after-capture is shown, the volume, camera and center keys
        // close it.
        PhotoViewFragment photoViewFragment = getAfterCaptureFragment();
        if (photoViewFragment != null)
        {
            // Only these four keys close the after-capture view; other keys fall through to the
            // module even while it is shown.
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_CAMERA:
                    photoViewFragment.handleBackPress();
                    return true;
                default:
                    break;
            }
        }

        // The module returns true when it consumed the key; otherwise the superclass handles it.
        if (!mCurrentModule.onKeyDown(keyCode, event))
        {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // As in onKeyDown, the superclass sees the key only when the module did not consume it.
        if (mCurrentModule.onKeyUp(keyCode, event))
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // The superclass is updated first, then the module reacts to the new configuration.
        mCurrentModule.onConfigurationChanged(config);
    }

    // System Bars is ActionBar and NavigationBar.
    public void setSystemBarsVisibility(boolean visible)
    {
        // Passes false, so the bars are never scheduled to auto-hide from this entry point.
        setSystemBarsVisibility(visible, false);
    }

    @Override
    public void onLowMemory()
    {
        Log.e(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible)
    {
        // Cancels any pending hide; once the menu closes, a new hide is scheduled 3000 ms later.
        mMainHandler.removeMessages(HIDE_ACTION_BAR);
        if (!isVisible)
        {
            mMainHandler.sendEmptyMessageDelayed(HIDE_ACTION_BAR,
                    SHOW_ACTION_BAR_TIMEOUT_MS);
        }
    }

    @Override
    public void onPause()
    {
        // Set before the module pauses, so a save failure reported during pausing already sees the
        // paused state and also shows a toast.
        mIsPaused = true;
        mOrientationListener.disable();
        // The module pauses in two halves, around the superclass call, matching the two resume
        // halves.
        mCurrentModule.onPauseBeforeSuper();
        super.onPause();
        mCurrentModule.onPauseAfterSuper();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // An after-capture fragment restored from saved state is removed, so the activity reopens
        // on the live preview.
        removeAfterCapture();
    }

    @Override
    public void onResume()
    {
        // Without camera permission nothing else runs: mIsPaused stays true and mFirstTime is not
        // cleared.
        if (!PermissionUtil.hasPermission(this, PermissionUtil.PermissionType.CAMERA))
        {
            super.onResume();
            return;
        }

        mIsPaused = false;
        // Add for rotate screen or not
        int value = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        if (value == 0)
        {
            mAutoRotateScreen = false;
        } else
        {
            mAutoRotateScreen = true;
        }

        // Skipped on the first resume after onCreate, because the delayed init runnable enables
        // orientation and runs both resume halves itself.
        if (mCurrentModule != null && !mFirstTime)
        {
            mOrientationListener.enable();
            mCurrentModule.onResumeBeforeSuper();
        }
        super.onResume();
        if (mCurrentModule != null && !mFirstTime)
        {
            mCurrentModule.onResumeAfterSuper();
        }

        mFirstTime = false;// it is not first time anymore
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The service is bound on every start and unbound on every stop, so it is only held while
        // the activity is visible.
        bindMediaSaveService();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        unbindMediaSaveService();
        // The module is stopped after the service is unbound.
        mCurrentModule.onStop();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        mCurrentModule.onUserInteraction();
    }

    private boolean isCaptureIntent()
    {
        String action = getIntent().getAction();
        // True for the video-capture, image-capture and secure image-capture actions.
        return (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE.equals(action));
    }

    @Override
    public void setOnRequestPermissionResultCallback(int requestCode,
                                                     ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        // One callback per request code; registering again under the same code replaces the
        // earlier one.
        mPermissionCallbacks.put(requestCode, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Results whose request code has no registered callback are ignored.
        ActivityCompat.OnRequestPermissionsResultCallback callback = mPermissionCallbacks.get(requestCode);
        if (callback != null)
        {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public PhotoViewFragment getAfterCaptureFragment()
    {
        return (PhotoViewFragment) getSupportFragmentManager().findFragmentByTag(AFTER_CAPTURE_FRAGMENT);
    }

    private HashTagListFragment getHashTagListFragment()
    {
        return (HashTagListFragment) getSupportFragmentManager().findFragmentByTag("HashTagListFragment");
    }

    public void notifyNewMedia(Uri uri)
    {
        // Do nothing.
    }

    public void captureDone(Uri photoUri, Bitmap bitmap)
    {
        // Nothing happens unless the after-capture view is already shown, so goToAfterCapture must
        // come first.
        PhotoViewFragment fragment = getAfterCaptureFragment();
        if (fragment == null)
        {
            return;
        }

        fragment.sourceUri = photoUri;
        // A URI is preferred over the bitmap; when both are null, only sourceUri is set to null.
        if (photoUri != null)
        {
            fragment.loadImage(photoUri);
        } else if (bitmap != null)
        {
            // The fragment gets its own mutable copy, not the caller's bitmap.
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            fragment.sourceBitmap = copy;
            fragment.showBitmap(copy);
        }
    }

    public void saveDone(Uri uri)
    {
        // Passes the saved image's URI to the after-capture view, if one is shown.
        PhotoViewFragment fragment = getAfterCaptureFragment();
        if (fragment == null)
        {
            return;
        }
        fragment.onImageUriReady(uri);
    }

    public void goToAfterCapture(boolean fromMultiShotLast, int colCount, int rowCount)
    {
        PhotoViewFragment fragment = getAfterCaptureFragment();
        // A second call while the view is open returns without adding another fragment.
        if (fragment != null)
        {
            return;
        }

        mCurrentModule.setPreviewBlocked(true);

        // Collage editing only for a multi-cell capture.
        int editMode = 0;
        // Collage edit mode is used only for a grid of more than one cell that did not come from
        // the last multi-shot frame; for example, 2 columns by 2 rows gives 4 cells and editMode
        // 1, and 1 by 1 gives editMode 0.
        if (!fromMultiShotLast && colCount * rowCount > 1)
        {
            editMode = 1;
        }
        // The auto-save preference is passed to the fragment as "autoSaveMode".
        boolean autoSave = AppSettings.getBoolean(this, "app_pref_settings_auto_save_key");
        Fragment photoViewFragment = new PhotoViewFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("autoSaveMode", autoSave);
        bundle.putInt("editMode", editMode);
        bundle.putInt("colCount", colCount);
        bundle.putInt("rowCount", rowCount);

        photoViewFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.after_capture_fragment, photoViewFragment,
                AFTER_CAPTURE_FRAGMENT);
        // commitAllowingStateLoss avoids the exception that commit throws after state is saved, at
        // the cost that the add can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }

    public void showHashTagList()
    {
        // Returns early if the list is already shown, so repeated calls never stack two lists.
        HashTagListFragment fragment = getHashTagListFragment();
        if (fragment != null)
        {
            return;
        }

        mCurrentModule.setPreviewBlocked(true);
        HashTagListFragment addTagFragment = new HashTagListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
        // Uses the same container as the after-capture view, so the list is laid over it.
        ft.add(R.id.after_capture_fragment, addTagFragment, "HashTagListFragment");
        ft.commit();
    }

    public void removeAfterCapture()
    {
        // Removes the fragment without animation and leaves the preview-blocked state as it is.
        PhotoViewFragment fragment = getAfterCaptureFragment();
        if (fragment != null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    public CameraManager.CameraOpenErrorCallback getCameraOpenErrorCallback()
    {
        return mCameraOpenErrorCallback;
    }

    public long getStorageSpaceBytes()
    {
        // Returns the cached value; it changes only when updateStorageSpace runs.
        return mStorageSpaceBytes;
    }

    public void updateStorageSpace()
    {
        // Without storage permission, 50,000,001 bytes is stored, one byte above the threshold in
        // updateStorageHint, so no low-space message appears unless that value equals a Storage
        // status constant.
        mStorageSpaceBytes = PermissionUtil.hasPermission(this, PermissionUtil.PermissionType.EXTERNAL_STORAGE)
                ? Storage.getAvailableSpace() : 50000001L;
    }

    public void updateStorageSpaceAndHint()
    {
        updateStorageSpace();
        updateStorageHint(mStorageSpaceBytes);
    }

    public void updateStorageHint(long storageSpace)
    {
        String message;
        // The three Storage status values are checked before the size threshold; for example,
        // 40,000,000 bytes gives the low-space message, while 60,000,000 gives none.
        if (storageSpace == Storage.UNAVAILABLE)
        {
            message = getString(R.string.no_storage);
        } else if (storageSpace == Storage.PREPARING)
        {
            message = getString(R.string.preparing_sd);
        } else if (storageSpace == Storage.UNKNOWN_SIZE)
        {
            message = getString(R.string.access_sd_fail);
        } else if (storageSpace > 50000000L)
        {
            message = null;
        } else
        {
            message = getString(R.string.spaceIsLow_content);
        }

        if (message != null)
        {
            // One hint object is created and then reused with new text; when no message is needed
            // it is cancelled and dropped, so the next message creates a fresh one.
            if (mStorageHint == null)
            {
                mStorageHint = OnScreenHint.makeText(this, message);
            } else
            {
                mStorageHint.setText(message);
            }
            mStorageHint.show();
        } else if (mStorageHint != null)
        {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    public void setResultEx(int resultCode)
    {
        // Keeps the result code in a field as well as setting it as the activity result.
        mResultCodeForTesting = resultCode;
        setResult(resultCode);
    }

    public void setResultEx(int resultCode, Intent data)
    {
        mResultCodeForTesting = resultCode;
        // Keeps the code and data in fields as well as setting them as the activity result.
        mResultDataForTesting = data;
        setResult(resultCode, data);
    }

    public MediaSaveService getMediaSaveService()
    {
        return mMediaSaveService;
    }

    public void setOnActionBarVisibilityListener(OnActionBarVisibilityListener listener)
    {
        mOnActionBarVisibilityListener = listener;
    }

    public boolean isAutoRotateScreen()
    {
        return mAutoRotateScreen;
    }

    /**
     * The action bar changes, and the listener is told, only when the requested state differs from
     * the current one; any pending hide is cancelled first either way.
     */
    private void setSystemBarsVisibility(boolean visible, boolean shouldAutoHide)
    {
        mMainHandler.removeMessages(HIDE_ACTION_BAR);
        if (visible != mActionBar.isShowing())
        {
            if (visible)
            {
                mActionBar.show();
            } else
            {
                mActionBar.hide();
            }
            if (mOnActionBarVisibilityListener != null)
            {
                mOnActionBarVisibilityListener.onActionBarVisibilityChanged(visible);
            }
        }
        // A hide is scheduled only when showing the bars and auto-hide was requested.
        if (visible && shouldAutoHide)
        {
            mMainHandler.sendEmptyMessageDelayed(HIDE_ACTION_BAR,
                    SHOW_ACTION_BAR_TIMEOUT_MS);
        }
    }

    private void bindMediaSaveService()
    {
        Intent intent = new Intent(this, MediaSaveService.class);
        // Bind to MediaSaveService
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    private void unbindMediaSaveService()
    {
        if (mConnection != null)
        {
            unbindService(mConnection);
        }
    }

    public boolean isSecureCamera()
    {
        return mSecureCamera;
    }

    @Override
    public boolean saveToGallery(Uri photoUri, Uri editedUri, int orientation)
    {
        // Title and source code passed to the failure alert when the image cannot be decoded.
        String title = "Post_Gallery";
        int source = 1000;

        ContentResolver cr = getContentResolver();
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decoded as mutable so that the frame step below receives a bitmap it can draw on.
        opt.inMutable = true;
        InputStream input = null;
        try
        {
            input = cr.openInputStream(photoUri);
            bitmap = BitmapFactory.decodeStream(input, null, opt);
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            CursorUtils.closeSilently(input);
        }

        // Returns false with an alert when decoding fails; when the service is not bound, it
        // returns false without an alert.
        if (bitmap == null)
        {
            showAlertSaveFailed(title, source);
            return false;
        } else
        {
            PhotoViewFragment fragment = getAfterCaptureFragment();
            if (fragment != null)
            {
                // The frame is applied at the current size of the fragment's photo view before the
                // bitmap is handed to the save service.
                fragment.applyPhotoFrame(bitmap, fragment.photoView.getWidth(),
                        fragment.photoView.getHeight());
            }

            MediaSaveService mediaSaveService = getMediaSaveService();
            if (mediaSaveService == null)
            {
                return false;
            }
            mediaSaveService.saveBitmapToGallery(bitmap, orientation, photoUri, editedUri,
                    new MediaSaveService.OnMediaSavedListener()
                    {
                        @Override
                        public void onMediaSaved(Uri uri)
                        {
                            // A null URI, or one that CursorUtils reports as missing, counts as a
                            // failed save and shows the alert with the service's error code.
                            if (uri != null && !CursorUtils.isMissing(uri))
                            {
                                PhotoViewFragment viewFragment = getAfterCaptureFragment();
                                if (viewFragment != null)
                                {
                                    viewFragment.onImageUriReady(uri);
                                }
                                Toast.makeText(CameraActivity.this,
                                        getString(R.string.saved),
                                        Toast.LENGTH_SHORT).show();

                            } else
                            {
                                showAlertSaveFailed("Post_Gallery",
                                        MediaSaveService.errorCode);
                            }

                        }
                    });
            // True only means the save was handed to the service; the outcome comes later in
            // onMediaSaved.
            return true;
        }
    }

    public void showAlertSaveFailed(final String title, final int source)
    {
        // Posted to the UI thread, so the save service callback can call this from another thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // While paused, a toast is shown as well; the dialog is built in either case.
                if (mIsPaused)
                {
                    Toast.makeText(CameraActivity.this,
                            R.string.fail_save_gallery_message, Toast.LENGTH_SHORT)
                            .show();
                }
                mAlertDialog = new AlertDialog.Builder(CameraActivity.this)
                        .setMessage(R.string.fail_save_gallery_message)
                        .setPositiveButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The field is cleared on OK or cancel, so onDestroy only
                                        // dismisses a dialog that is still open.
                                        mAlertDialog = null;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                mAlertDialog = null;
                            }
                        }).show();
            }
        });

        // Runs on the calling thread right away, possibly before the dialog runnable.
        Diagnostics.recordFailure();
    }


    /* Implement Rotate Screen or not */
    public class MyOrientationEventListener extends OrientationEventListener
    {

        public MyOrientationEventListener(Context context)
        {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation)
        {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation != ORIENTATION_UNKNOWN)
            {
                mLastRawOrientation = orientation;
                mCurrentModule.onOrientationChanged(orientation);
            }
        }
    }

    /**
     * Called by setSystemBarsVisibility only when the action bar actually changes state.
     */
    public interface OnActionBarVisibilityListener
    {
        public void onActionBarVisibilityChanged(boolean isVisible);
    }

    /**
     * Returned by getCameraOpenErrorCallback; each failure kind shows a toast, and both connection
     * failures share one message.
     */
    private CameraManager.CameraOpenErrorCallback mCameraOpenErrorCallback = new CameraManager.CameraOpenErrorCallback()
    {
        @Override
        public void onCameraDisabled(int cameraId)
        {
            CameraUtil.showToast(CameraActivity.this, R.string.camera_disabled);
        }

        @Override
        public void onDeviceOpenFailure(int cameraId)
        {
            CameraUtil.showToast(CameraActivity.this, R.string.cannot_connect_camera);
        }

        @Override
        public void onReconnectionFailure(CameraManager mgr)
        {
            CameraUtil.showToast(CameraActivity.this, R.string.cannot_connect_camera);
        }
    };

    private boolean showCloseAd()
    {
        return false;
    }

    public static boolean isFirstStartAfterScreenOn()
    {
        // True at process start and after each screen-off broadcast, until
        // resetFirstStartAfterScreenOn is called.
        return sFirstStartAfterScreenOn;
    }

    public static void resetFirstStartAfterScreenOn()
    {
        sFirstStartAfterScreenOn = false;
    }

    /**
     * Receives the delayed HIDE_ACTION_BAR messages queued by onMenuVisibilityChanged and
     * setSystemBarsVisibility.
     */
    public class MainHandler extends Handler
    {
        public MainHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HIDE_ACTION_BAR:
                {
                    // Handling a HIDE_ACTION_BAR message removes any other queued HIDE_ACTION_BAR
                    // messages; messages with any other what value are ignored.
                    removeMessages(HIDE_ACTION_BAR);
                    break;
                }
            }
        }
    }
}

/*
 * Shows a captured or picked photo, loads it off the main thread, draws an optional grid frame and
 * logo onto a copy, and offers save, delete, edit, share and back actions. onCreate reads the
 * arguments. onCreateView builds the controls and starts ImageLoadTask, whose onPostExecute stores
 * sourceBitmap and calls renderFrame. renderFrame copies that bitmap into workingBitmap, runs
 * applyPhotoFrame and showBitmap, and showBitmap posts logoUpdater to size the logo overlay.
 * Saving is delegated to the host activity, which must implement FragmentEventListener, and
 * onImageUriReady receives the stored Uri, ends loading and may open the editor.
 */
package app.capture.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import app.camera.menu.LogoController;
import app.camera.menu.MenuItem;
import app.camera.menu.SnsMenu;
import app.camera.overlay.FrameTable;
import app.photo.lib.image.io.CursorUtils;
import app.photo.lib.camera.exif.ExifReader;
import app.photo.lib.camera.util.CameraUtil;
import app.util.MenuUtils;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.camera.main.Storage;
import com.sellatia.camera.main.AppSettings;
import com.sellatia.camera.main.ui.submenu.SubMenuContainer;
import com.sellatia.camera.main.ui.toggle.MultiToggleButton;

import app.util.AppUtils;

import java.io.IOException;

public class PhotoViewFragment extends Fragment {
    private static final String TAG = "PhotoViewFragment";
    /**
     * Read from the "sourceUri" argument; it is loaded in onCreateView and passed to saveToGallery
     * as the image to store.
     */
    public Uri sourceUri = null;
    /**
     * True from onAttach until onDetach; logoUpdater checks it so a run after detaching logs and
     * returns instead of reading resources.
     */
    public boolean attached = false;
    public Activity activity;
    /**
     * Mutable copy of sourceBitmap that the frame and logo are drawn on; renderFrame recycles and
     * replaces it on each call, and onDestroy releases it.
     */
    public Bitmap workingBitmap = null;
    /**
     * Decoded and rotated image that is never drawn on, so each renderFrame can redraw the frame
     * from an untouched copy.
     */
    public Bitmap sourceBitmap = null;
    /**
     * Uri of the stored image, null until onImageUriReady sets it; delete only acts when it is
     * set, and the editor is opened with it.
     */
    public Uri imageUri = null;
    public Uri outputUri = null;
    public Uri pendingUri;
    public boolean autoSaveMode = false;
    public boolean galleryMode = false;
    /**
     * Set only by updateButtons; true while the save controls are shown, which makes the edit
     * button save first.
     */
    public boolean saveMode = false;
    /**
     * Set when edit is pressed before saving; onImageUriReady clears it and opens the editor once
     * the stored Uri exists.
     */
    public boolean pendingEdit;
    /**
     * Becomes true in onImageUriReady; until then onCreateView shows the loading indicator.
     */
    public boolean imageLoaded = false;
    public View rootView;
    public ImageView photoView;
    /**
     * 2 shows the filter button, 1 shows the photo frame toggle, any other value shows neither.
     */
    public int editMode = 0;
    public ImageLoadTask loadTask = null;
    public ImageView deleteOrSaveButton;
    public TextView saveDeleteLabel;
    public ImageView savedIcon;
    /**
     * Grid size for applyPhotoFrame; the default 1 by 1 gives a single cell, so only the outer
     * border is drawn.
     */
    public int colCount = 1;
    public int rowCount = 1;

    public Runnable containerUpdater = new Runnable() {
        @Override
        public void run() {
            MenuUtils.hide(container);
        }
    };

    /**
     * Rotation in degrees (0, 90, 180 or 270) applied by the last load; passed to saveToGallery.
     */
    public int orientation = 0;
    public GestureDetector gestureDetector;

    /**
     * Forwards touches to gestureDetector, which onCreateView assigns before it returns the view.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    public ViewGroup container;

    /**
     * The host activity, set in onAttach and cleared in onDetach; saveImage and finishFragment do
     * nothing while it is null.
     */
    public FragmentEventListener listener;

    public PhotoViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Keys missing from the arguments keep the field initial values given above.
        Bundle args = getArguments();
        if (args != null) {
            sourceUri = args.getParcelable("sourceUri");
            autoSaveMode = args.getBoolean("autoSaveMode", autoSaveMode);
            galleryMode = args.getBoolean("galleryMode", galleryMode);
            editMode = args.getInt("editMode", editMode);
            colCount = args.getInt("colCount", colCount);
            rowCount = args.getInt("rowCount", rowCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);
        // A horizontal fling on the root view acts like the back button, through gestureListener.
        rootView.setOnTouchListener(touchListener);
        photoView = (ImageView) rootView.findViewById(R.id.photoView);
        photoFrameView = rootView.findViewById(R.id.photoFrame);
        logoView = rootView.findViewById(R.id.photo_logo);

        rootView.findViewById(R.id.fml_cam_shutter_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });

        View photoEditBtn = rootView.findViewById(R.id.imv_cam_shutter_editor);
        photoEditBtn.setOnClickListener(new View.OnClickListener() {
            // An unsaved photo has no Uri yet, so it is saved first and pendingEdit lets
            // onImageUriReady open the editor afterwards.
            @Override
            public void onClick(View view) {
                if (saveMode) {
                    pendingEdit = true;
                    saveImage(PhotoViewFragment.this);
                } else {
                    AppUtils.openStickerEditor(activity, imageUri);
                }
            }
        });

        rootView.findViewById(R.id.imv_cam_shutter_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares through the first SNS entry; shutterMenu is assigned further down, before
                // the view is returned and can be clicked.
                shutterMenu.onItemSelected(null, shutterMenu.snsItems[0], true);
            }
        });

        // Save controls are offered only when the photo was not already auto-saved or saved.
        updateButtons(!autoSaveMode && imageUri == null);

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int buttonHeight = CameraUtil.dpToPx(110);

        // Fits the frame to 3:4 when the space above the buttons is shorter than 3:4 at full
        // width. For a 1080 by 1700 screen with 330 px of buttons, photoHeight is 1370, below
        // 1440, so the frame becomes 1027 by 1370 (integer division).
        int photoHeight = height - buttonHeight;
        if (photoHeight < width * 4 / 3) {
            ViewGroup.LayoutParams lp = photoFrameView.getLayoutParams();
            lp.height = photoHeight;
            lp.width = photoHeight * 3 / 4;
            photoFrameView.setLayoutParams(lp);
        }

        if (editMode == 2) {
            View btnFilter = rootView.findViewById(R.id.btn_filter);
            btnFilter.setVisibility(View.VISIBLE);
            btnFilter.setOnClickListener(new FilterClickListener(this));
        } else if (editMode == 1) {
            MultiToggleButton photoFrameBtn = (MultiToggleButton) rootView.findViewById(R.id.btn_photo_frame);
            photoFrameBtn.setVisibility(View.VISIBLE);
            photoFrameBtn.setOnSelectedChangeListener(new PhotoFrameChangeListener(this));
        }

        if(logoView != null) {
            // When the logo setting is off, logoController stays null. That also skips drawing the
            // logo into the bitmap and positioning logoView.
            if(! AppSettings.getBoolean(activity, "app_pref_settings_logo_key")) {
                logoView.setVisibility(View.GONE);
            }
            else {
                logoController = new LogoController(activity, rootView);
                final SubMenuContainer menu = logoController.logoMenu;
                final MenuItem[] items = FrameTable.logos;
                // The stored index must lie within FrameTable.logos.
                logoController.scrollTo(menu, menu.indexOf(items[PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_photo_logo_index", 0)]));

                // In gallery mode the logo menu's close control is hidden.
                if (galleryMode) {
                    View closeBtn = logoController.getContentView().findViewById(R.id.submenu_close_container);
                    if (null != closeBtn) {
                        closeBtn.setVisibility(View.GONE);
                    }
                }
                logoController.logoListener = new FragmentMenuListener(this);
                logoController.callback = new LogoMenuCallback(this);
            }
        }

        shutterMenu = new SnsMenu(activity, rootView);

        if(galleryMode) {
            View closeBtn = shutterMenu.getContentView().findViewById(R.id.submenu_close_container);
            if (null != closeBtn) {
                closeBtn.setVisibility(View.GONE);
            }
        }

        shutterMenu.snsListener = new PhotoSnsListener(this);

        gestureDetector = new GestureDetector(activity, gestureListener);

        // Keeps the loading indicator up until a stored Uri has arrived.
        setLoading(!imageLoaded);

        // A bitmap held from an earlier load is redrawn at once; a source Uri still triggers a
        // fresh load.
        if (sourceBitmap != null) {
            renderFrame();
        }
        if (sourceUri != null) {
            loadImage(sourceUri);
        }

        // After a while, show the watermark indicator.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                View indicator = PhotoViewFragment.this.logoView;

                final Context context = PhotoViewFragment.this.activity;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                int indicatorCount = sharedPref.getInt("pref_show_indicator_more_watermark", 1);

                // reduce the count
                if (indicatorCount > 0)
                {
                    indicatorCount--;
                    if (indicatorCount >= 0)
                    {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PhotoViewFragment.this.activity).edit();
                        editor.putInt("pref_show_indicator_more_watermark", indicatorCount);
                        editor.apply();

                        new Handler(PhotoViewFragment.this.activity.getMainLooper())
                                .post(new MessageBoxPositioner(PhotoViewFragment.this, indicator));
                    }
                }

            }
        }, 1000);

        return rootView;
    }

    /**
     * Returns without action when no host is attached; otherwise shows loading and asks the host
     * to store the image.
     */
    public static void saveImage(final PhotoViewFragment fragment) {
        if (fragment.listener == null) {
            return;
        }

        final boolean ok;
        {
            fragment.setLoading(true);

            // Passes the source Uri, the current imageUri and the applied rotation; on success the
            // controls switch to delete mode, and onImageUriReady later clears loading.
            ok = fragment.listener.saveToGallery(fragment.sourceUri, fragment.imageUri, fragment.orientation);
        }

        if (ok) {
            fragment.updateButtons(false);
        }
    }

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (imageUri != null) {
                final ContentResolver resolver = activity.getContentResolver();
                // The toast and the close happen only when the delete succeeded; otherwise the
                // screen stays as it is.
                boolean deleted = Storage.deleteImageWithResult(resolver, imageUri);
                if (deleted) {
                    Toast.makeText(activity, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    finishFragment();
                }
            }
        }
    };

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            saveImage(PhotoViewFragment.this);
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // cancel(false) does not interrupt a running decode, but a cancelled task skips its
        // onPostExecute work, so no bitmap is stored after teardown.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        if (sourceBitmap != null) {
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
        }
        // The view drops its bitmap before workingBitmap is recycled, so it never draws a recycled
        // bitmap.
        if (photoView != null) {
            photoView.setImageBitmap(null);
        }
        if (workingBitmap != null) {
            if (!workingBitmap.isRecycled()) {
                workingBitmap.recycle();
            }
            workingBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        listener = null;
        attached = false;
        if (logoView != null) {
            // Drops any pending logo layout pass that would run after detaching.
            logoView.removeCallbacks(logoUpdater);
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The host must implement FragmentEventListener; any other context makes attaching fail
        // with a RuntimeException.
        if (context instanceof FragmentEventListener) {
            listener = (FragmentEventListener) context;
            attached = true;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentEventListener");
        }
    }

    public void finishFragment() {
        if (listener != null) {
            listener.onFragmentFinished(this);
        }
    }

    /**
     * Looks the controls up again on each call and stores them in the fields that setLoading uses.
     * The delete button always gets the delete icon and listener; saveMode only decides
     * visibility, labels and whether the finish button saves.
     */
    public void updateButtons(boolean saveMode) {
        this.saveMode = saveMode;
        deleteOrSaveButton = (ImageView) rootView.findViewById(R.id.btn_delete_or_save);
        savedIcon = (ImageView) rootView.findViewById(R.id.imv_cam_saved_icon);
        ImageView finishButton = (ImageView) rootView.findViewById(R.id.imv_cam_save);
        saveDeleteLabel = (TextView) rootView.findViewById(R.id.txt_save_cam_delete);

        deleteOrSaveButton.setOnClickListener(deleteClickListener);
        deleteOrSaveButton.setImageResource(R.drawable.ic_delete);

        if (saveMode) // if saving is available
        {
            deleteOrSaveButton.setVisibility(View.INVISIBLE);
            savedIcon.setImageResource(R.drawable.ic_came_save);
            saveDeleteLabel.setText(R.string.save);
            saveDeleteLabel.setVisibility(View.INVISIBLE);

            finishButton.setOnClickListener(saveClickListener);
            TypedValue outValue = new TypedValue();
            // Gives the save button a borderless touch ripple from the theme; the delete branch
            // removes it again with resource 0.
            requireContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            finishButton.setBackgroundResource(outValue.resourceId);
        } else {
            deleteOrSaveButton.setVisibility(View.VISIBLE);
            savedIcon.setImageResource(R.drawable.ic_cam_done);
            saveDeleteLabel.setText(R.string.delete);
            saveDeleteLabel.setVisibility(View.VISIBLE);

            finishButton.setOnClickListener(null);
            finishButton.setBackgroundResource(0);
        }
    }

    public GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // The start event can be absent, in which case no distance can be measured.
            if (e1 == null) {
                return false;
            }

            float vx = Math.abs(velocityX);
            float vy = Math.abs(velocityY);
            // Both speed and travel must be mostly horizontal. Velocity (1200, 300) with travel
            // (250, 40) counts as a back action; a diagonal travel of (100, 200) does not.
            if (vx > vy) {
                float distX = Math.abs(e1.getX() - e2.getX());
                float distY = Math.abs(e1.getY() - e2.getY());
                if (distX > distY) { // Horizontal Flick
                    handleBackPress();
                    return true; // screen transit
                }
            }
            return false; // no transit
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    public void handleBackPress() {
        // Open menus are closed first: when the logo menu's toggle reports true, the press stops
        // there, then the same for the share menu, and only then the screen closes.
        if (logoController != null && logoController.toggle()) {
            return;
        }

        if (shutterMenu != null && shutterMenu.toggle()) {
            return;
        }

        finishFragment();
    }

    public final void loadImage(Uri uri) {
        if (uri != null) {
            // A previous load is cancelled so only the newest task can deliver a bitmap.
            if (loadTask != null) {
                loadTask.cancel(false);
            }
            loadTask = new ImageLoadTask();
            loadTask.execute(uri);
            return;
        }
        // A null Uri cannot be loaded, so the screen reports it and closes.
        Toast.makeText(activity, getString(R.string.cannot_load_image), Toast.LENGTH_SHORT).show();
        finishFragment();
    }

    public class ImageLoadTask extends AsyncTask<Uri, Object, Object> {
        public int rotation = 0;
        public Rect bounds = new Rect();
        public int maxSize;
        public Context context;

        /**
         * Reads the display and activity on the main thread so the background work never touches
         * the fragment; the longer screen side caps the decoded size.
         */
        public ImageLoadTask() {
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            maxSize = Math.max(height, width);
            context = activity;
        }

        @Override
        public Object doInBackground(Uri... uris) {
            Uri uri = uris[0];
            // Decodes scaled to at most maxSize and fills bounds.
            Bitmap bmp = AppUtils.decodeScaledBitmap(uri, context, maxSize, bounds, false);

            int orientation = 0;
            if (context == null)
                throw new IllegalArgumentException("bad argument to getOrientation");
            Cursor cursor = null;
            try {
                // The media store's orientation column gives degrees, which are mapped to EXIF
                // constants and then back to degrees below, so both sources share one switch.
                cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);

                if (cursor != null && cursor.moveToNext()) {
                    int rotation = cursor.getInt(0);
                    if (rotation == 180) {
                        orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    } else if (rotation == 270) {
                        orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    } else if (rotation == 90) {
                        orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    } else {
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                    }
                } else {
                    // No media store row: only local JPEG files get a second look through their
                    // EXIF data; everything else stays unrotated.
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                    // Fall back to the EXIF orientation of local JPEG files
                    if ("file".equals(uri.getScheme())
                            && "image/jpeg".equals(AppUtils.getMimeType(uri))) {

                        String fileName = uri.getPath();
                        ExifReader exif = new ExifReader();

                        try {
                            exif.readExif(fileName);
                            Integer exifOrientation = exif.getTagIntValue(ExifReader.TAG_ORIENTATION);
                            if (null != exifOrientation) {
                                orientation = exifOrientation;
                            }

                        } catch (IOException e) {
                            Log.w("ImageLoader", "Failed to read EXIF orientation", e);
                        }
                    }
                }
            } catch (SQLiteException e) {
                // Query failures leave orientation 0, which the switch below turns into no
                // rotation.
                orientation = 0;
            } catch (IllegalArgumentException e) {
                orientation = 0;
            } catch (IllegalStateException e) {
                orientation = 0;
            } finally {
                CursorUtils.closeSilently(cursor);
            }

            int rotation = 0;
            // Only the three rotate values turn the image; flip values and anything else fall to
            // the default and give 0. With 90, a 1920 by 1440 decode becomes 1440 by 1920.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
            this.rotation = rotation;

            if (bmp != null && rotation != 0) {
                Matrix m = new Matrix();
                m.preRotate(rotation);
                return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
            }

            return bmp;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // A cancelled task leaves the fragment untouched.
            if (isCancelled()) {
                return;
            }
            final PhotoViewFragment fragment = PhotoViewFragment.this;
            final RectF bounds = new RectF(this.bounds);
            final int rotation = this.rotation;
            // Stored even on failure, so a null bitmap clears sourceBitmap and renderFrame then
            // does nothing.
            fragment.sourceBitmap = bitmap;
            fragment.orientation = rotation;
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                Log.w(TAG, "couldn't load");
                Toast.makeText(fragment.activity, fragment.getString(R.string.cannot_load_image), Toast.LENGTH_SHORT).show();
                // On a failed or empty decode the activity result is set to cancelled before the
                // screen closes.
                final Intent i = new Intent();
                Activity activity = fragment.getActivity();
                activity.setResult(Activity.RESULT_CANCELED, i);
                fragment.finishFragment();
            } else {

                fragment.renderFrame();
            }
        }
    }

    public void onImageUriReady(Uri uri) {
        imageUri = uri;
        setLoading(false);
        imageLoaded = true;

        // No Uri means nothing was stored, so the save controls come back.
        if (uri == null) {
            updateButtons(true);
        }

        if (pendingEdit) {
            pendingEdit = false;
            AppUtils.openStickerEditor(activity, imageUri);
        }
    }

    public final void setLoading(boolean loading) {
        // Before onCreateView there are no views; afterwards the button fields must already be set
        // by updateButtons.
        if (rootView == null) {
            return;
        }
        View loadingView = rootView.findViewById(R.id.loading);
        if (loading) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            deleteOrSaveButton.setVisibility(View.INVISIBLE);
            saveDeleteLabel.setVisibility(View.INVISIBLE);
            savedIcon.setVisibility(View.INVISIBLE);
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            deleteOrSaveButton.setVisibility(View.VISIBLE);
            saveDeleteLabel.setVisibility(View.VISIBLE);
            savedIcon.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void applyPhotoFrame(Bitmap bitmap, int viewWidth, int viewHeight) {
        final Resources res = getResources();
        // density converts view pixels to bitmap pixels; 0.5 is used while the view has no size
        // yet. A 1440 by 1920 bitmap in a 720 by 960 view gives 1440/720 = 2, doubling the stroke.
        float density = 0.5f;
        if (viewWidth > 0 && viewHeight > 0) {
            density = (float) Math.min(bitmap.getWidth(), bitmap.getHeight()) / Math.min(viewWidth, viewHeight);
        }

        int photoFrameType;
        {
            MultiToggleButton photoFrameBtn = (MultiToggleButton) rootView.findViewById(R.id.btn_photo_frame);
            // Index 0 means no frame, 2 black, and 1 or any other index white.
            photoFrameType = photoFrameBtn.getSelectIndex();
        }
        if (photoFrameType != 0) {
            // the frame type
            final int frameColor;
            switch (photoFrameType) {
                case 2: // black
                    frameColor = 0xff000000;
                    break;
                case 1:
                default:
                    frameColor = 0xffffffff;
                    break;
            }
            final int colCount = this.colCount;
            final int rowCount = this.rowCount;
            final float frameStrokeWidth = res.getDimension(R.dimen.photo_frame_stroke_size) * density;
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            final Canvas c = new Canvas(bitmap);
            final Paint p = new Paint();
            p.setColor(frameColor);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(frameStrokeWidth);
            // Each cell gets its own rectangle. Edges on the bitmap border move inward by half a
            // stroke so the stroke stays inside the bitmap, then every edge grows 1 px so
            // neighbouring strokes overlap without a gap. With an 8 px stroke, d is 4 and the left
            // edge at 0 ends at 3. The compound assignments truncate to int, so d of 2.5 moves an
            // edge by 2.
            final Rect[] rects = AppUtils.splitIntoCells(new Rect(0, 0, width, height), rowCount, colCount, false);
            final float d = frameStrokeWidth / 2;
            for (Rect rect : rects) {
                if (rect.left == 0) rect.left += d;
                rect.left -= 1;
                if (rect.top == 0) rect.top += d;
                rect.top -= 1;
                if (rect.right == width) rect.right -= d;
                rect.right += 1;
                if (rect.bottom == height) rect.bottom -= d;
                rect.bottom += 1;
                c.drawRect(rect, p);
            }
        }
        // The logo is drawn after the frame, and only when the logo setting created a controller.
        if (logoController != null) {
            LogoController.drawLogo(activity, bitmap);
        }
    }

    /**
     * Share menu created in onCreateView; handleBackPress and the share button use it.
     */
    public SnsMenu shutterMenu;

    /**
     * Null when the logo setting is off, which disables drawing the logo and positioning logoView.
     */
    public LogoController logoController;
    public View photoFrameView;

    public void renderFrame() {
        if (sourceBitmap == null)
            return;

        if (workingBitmap != null) {
            // The previous working copy is recycled before being replaced, since nothing else
            // keeps it.
            workingBitmap.recycle();
        }

        // A mutable copy is needed because applyPhotoFrame draws on it with a Canvas.
        workingBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        applyPhotoFrame(workingBitmap, photoView.getWidth(), photoView.getHeight());
        showBitmap(workingBitmap);
    }

    public final void showBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (photoView != null) {
            photoView.setImageBitmap(bitmap);

            if (null != logoController) {
                final View logoView = this.logoView;
                if (logoView != null) {
                    logoView.removeCallbacks(logoUpdater);
                    // Any pending pass is removed first so one layout pass runs after the new
                    // image is set.
                    logoView.post(logoUpdater);
                }
            }
        }
    }

    /**
     * Overlay view for the logo, sized and placed by logoUpdater; hidden when the logo setting is
     * off.
     */
    public View logoView;
    public Runnable logoUpdater = new Runnable() {
        @Override
        public void run() {
            if (!attached || photoView == null || logoView == null) {
                Log.e(TAG, "failed to update photo logo");
                return;
            }
            Drawable logo = getResources().getDrawable(R.drawable.no_logo);

            // Assumes the image view has a drawable, which showBitmap sets before posting this.
            Drawable drawable = photoView.getDrawable();
            Rect imageBounds = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());

            // Size of the image as it is fitted into the view
            final int scaledWidth;
            final int scaledHeight;
            // Fit-centre size of the image: a relatively taller image fills the height, otherwise
            // the width. A 1440 by 1920 image in a 1080 by 1600 view has ratio 0.75, not below
            // 0.675, so it is 1080 by 1440 and transY is 80.
            if (drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight() < imageBounds.width() / (float) imageBounds.height()) {
                scaledWidth = imageBounds.height() * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                scaledHeight = imageBounds.height();
            } else {
                scaledWidth = imageBounds.width();
                scaledHeight = imageBounds.width() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            }

            final int transX;
            final int transY;
            transX = (imageBounds.width() - scaledWidth) / 2;
            transY = (imageBounds.height() - scaledHeight) / 2;

            imageBounds.left = transX;
            // right and bottom shrink by the same offsets, so in the example the visible image
            // spans 80 to 1520 vertically.
            imageBounds.right -= imageBounds.left;
            imageBounds.top = transY;
            imageBounds.bottom -= imageBounds.top;

            Rect logoBounds = LogoController.computeLogoBounds(imageBounds, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());

            // The same margin is used on the right and at the bottom
            int margin = imageBounds.right - logoBounds.right;
            // The logo view must sit in a FrameLayout for this cast to hold.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logoView.getLayoutParams();
            lp.width = logoBounds.width();
            lp.height = logoBounds.height();

            // Right and bottom margins place the logo at the bottom right corner of the visible
            // image, not of the whole view.
            lp.setMargins(0, 0, transX + margin, margin + transY);
            logoView.setLayoutParams(lp);
        }
    };
}

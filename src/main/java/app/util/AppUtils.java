package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import ads.loader.AdLauncher;
import ads.prefs.AdPrefs;
import app.lib.core.media.file.FileUtil;
import app.photo.editor.ui.model.Album;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Static methods shared by the app's screens.
 */
public class AppUtils {

    /**
     * Start-up work CameraActivity runs first: the ad setup, which must run before any ad loads.
     */
    public static void initAds(Activity activity) {
        AdLauncher.initialize(activity.getApplicationContext(), AdPrefs.DEFAULT_NAME);
    }

    /**
     * One-time styling of a seek bar right after it is looked up: its track and thumb take the
     * seekbar_tint colour.
     */
    public static void tintSeekBar(Context context, SeekBar seekBar) {
        int color = ContextCompat.getColor(context,
                R.color.seekbar_tint);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Decodes the image at uri so that its longer side is at most maxSide. outBounds, when given,
     * receives the size of the stored image. With applyOrientation the EXIF rotation is applied;
     * without it the pixels keep their stored orientation. Returns null when the image cannot be
     * read.
     */
    public static Bitmap decodeScaledBitmap(Uri uri, Context context, int maxSide,
                                             Rect outBounds, boolean applyOrientation) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        int degrees = 0;
        try {
            // Bounds-only pass, then the largest power-of-two sample that keeps the long side at
            // or above maxSide; the rest is scaled below. 4000x3000 with maxSide 1000 samples by 4.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            if (outBounds != null) {
                outBounds.set(0, 0, options.outWidth, options.outHeight);
            }
            int sample = 1;
            while (longSide / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            if (applyOrientation) {
                try (InputStream in = resolver.openInputStream(uri)) {
                    degrees = new ExifInterface(in).getRotationDegrees();
                }
            }
        } catch (IOException e) {
            return null;
        }

        Matrix matrix = new Matrix();
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * MIME type from the extension of the last path segment, for example "image/jpeg" for
     * IMG_1.JPG; null when there is no extension or it is unknown.
     */
    public static String getMimeType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = (name != null) ? name.lastIndexOf('.') : -1;
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Splits bounds into rows x cols cells, row-major: cell r * cols + c. Edges are computed by
     * integer division, so neighbouring cells share edges and the outer edges equal those of
     * bounds. Every caller passes false for the last argument, which changes nothing.
     */
    public static Rect[] splitIntoCells(Rect bounds, int rows, int cols, boolean unused) {
        Rect[] cells = new Rect[rows * cols];
        int width = bounds.width();
        int height = bounds.height();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cells[r * cols + c] = new Rect(
                        bounds.left + width * c / cols,
                        bounds.top + height * r / rows,
                        bounds.left + width * (c + 1) / cols,
                        bounds.top + height * (r + 1) / rows);
            }
        }
        return cells;
    }

    /**
     * The device's image albums from MediaStore, one per bucket, the bucket with the newest image
     * first; each holds its photos and their ids, newest first. An album of all photos comes last.
     * Empty when there are no images; null when they cannot be read (no storage permission).
     */
    public static ArrayList<Album> loadAlbums(Context context) {
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, "
                            + MediaStore.Images.Media._ID + " DESC");
        } catch (SecurityException e) {
            return null;
        }
        if (cursor == null) {
            return null;
        }
        LinkedHashMap<String, Album> buckets = new LinkedHashMap<>();
        Album all = new Album(
                context.getString(R.string.gallery_all_photos));
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // A row without a bucket id is grouped by its bucket name.
                String bucketId = cursor.isNull(1) ? cursor.getString(2) : cursor.getString(1);
                Album album = buckets.get(bucketId);
                if (album == null) {
                    album = new Album(cursor.getString(2));
                    buckets.put(bucketId, album);
                }
                album.add(id);
                all.add(id);
            }
        } finally {
            cursor.close();
        }
        ArrayList<Album> albums = new ArrayList<>(buckets.values());
        if (!all.photos.isEmpty()) {
            albums.add(all);
        }
        return albums;
    }

    /**
     * Opens the sticker editor for the image at uri, as CameraActivity.goToStickerActivity does:
     * extras "path" (file path) and "orientation" (EXIF orientation; ORIENTATION_UNDEFINED when
     * it cannot be read). A null uri is ignored.
     */
    public static void openStickerEditor(Activity activity, Uri uri) {
        if (uri == null) {
            return;
        }
        String path = FileUtil.getPathFromUri(activity, uri);
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try (InputStream in = new FileInputStream(path)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity,
                StickerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientation", orientation);
        activity.startActivity(intent);
    }
}

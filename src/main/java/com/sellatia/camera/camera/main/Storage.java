package com.sellatia.camera.camera.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.photo.lib.image.io.CursorUtils;

/**
 * The camera's save folder on external storage: free space, file paths, media-store rows.
 */
public class Storage {
    private static final String TAG = "CameraStorage";

    /**
     * Space codes returned by getAvailableSpace instead of a byte count.
     */
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    /**
     * Free bytes in the save folder, or UNAVAILABLE when no storage is mounted, PREPARING while it
     * is being checked, UNKNOWN_SIZE when the folder cannot be used.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(CursorUtils.DEFAULT_PATH);
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNKNOWN_SIZE;
        }
        StatFs stat = new StatFs(CursorUtils.DEFAULT_PATH);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String generateFilepath(String title) {
        return CursorUtils.DEFAULT_PATH + '/' + title + ".jpg";
    }

    public static void writeFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "Failed to write data", e);
        } finally {
            CursorUtils.closeSilently(out);
        }
    }

    /**
     * Adds a row for an image file already written at path. Returns its URI, or null when the
     * media store refuses it.
     */
    public static Uri addImage(ContentResolver resolver, String title, long date, Location location,
                               int orientation, int jpegLength, String path, int width, int height,
                               String mimeType) {
        ContentValues values = new ContentValues(11);
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, jpegLength);
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * True when the row (and with it the file) was deleted.
     */
    public static boolean deleteImageWithResult(ContentResolver resolver, Uri uri) {
        return resolver.delete(uri, null, null) > 0;
    }

    /**
     * Creates DCIM/100ANDROID, the folder name computers expect in a camera's DCIM folder.
     */
    public static void ensureOSXCompatible() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "100ANDROID");
        if (!(dir.exists() || dir.mkdirs())) {
            Log.e(TAG, "Failed to create " + dir.getPath());
        }
    }
}

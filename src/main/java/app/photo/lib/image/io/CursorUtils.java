package app.photo.lib.image.io;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream, cursor and URI functions for saved images.
 */
public class CursorUtils {
    private static final String TAG = "CursorUtils";

    /**
     * The camera's save folder, DCIM/Camera on the primary external storage.
     */
    public static final String DEFAULT_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";

    /**
     * Application context for the URI checks that take no Context. MediaSaveService sets it when
     * it is created, before it hands out any URI.
     */
    public static Context appContext;

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }

    /**
     * JPEG bytes of the bitmap at quality 95. The bitmap is left as it is.
     */
    public static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * True when the saved item behind uri cannot be opened or holds no bytes, which means the save
     * failed.
     */
    public static boolean isMissing(Uri uri) {
        InputStream in = null;
        try {
            in = appContext.getContentResolver().openInputStream(uri);
            return in == null || in.read() < 0;
        } catch (IOException e) {
            return true;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * The file behind a file: URI or a media-store URI, or null when there is none.
     */
    public static File getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    return new File(path);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no path for " + uri, e);
        } finally {
            closeSilently(cursor);
        }
        return null;
    }
}

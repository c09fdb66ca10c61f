package app.lib.core.media.file;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.photo.lib.image.io.CursorUtils;

/**
 * Turns picked content into a file path.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * A readable file path for uri, never null: the file itself when the media store or a file:
     * URI names one, otherwise a copy of the content in the cache folder (picked-image). When the
     * content cannot be read, that copy's path is still returned and opening it fails like any
     * missing file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        File file = CursorUtils.getPath(context, uri);
        if (file != null && file.canRead()) {
            return file.getAbsolutePath();
        }
        File copy = new File(context.getCacheDir(), "picked-image");
        copy.delete();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                out = new FileOutputStream(copy);
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "can't copy " + uri, e);
            CursorUtils.closeSilently(out);
            out = null;
            copy.delete();
        } finally {
            CursorUtils.closeSilently(in);
            CursorUtils.closeSilently(out);
        }
        return copy.getAbsolutePath();
    }
}

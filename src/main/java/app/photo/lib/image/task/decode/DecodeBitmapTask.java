package app.photo.lib.image.task.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

import app.photo.lib.camera.exif.ExifReader;

/**
 * Decodes a captured JPEG off the main thread: first a thumbnail of about screenPixels pixels,
 * then the full-size bitmap, each handed to the callback on the main thread.
 * <p>
 * Both bitmaps are turned as the preview showed the scene: the JPEG's EXIF orientation is applied,
 * the picture is mirrored when asked (front camera), then turned back by captureOrientation, which
 * the caller applies again once the picture has been filtered. The EXIF tag already tells how the
 * JPEG's pixels lie, so displayOrientation is not needed for that.
 */
public class DecodeBitmapTask extends AsyncTask<byte[], Bitmap, Bitmap> {
    private static final String TAG = "DecodeBitmapTask";

    public enum DecodeMode {
        /** No thumbnail; only the full-size bitmap. */
        NONE,
        /** A thumbnail the size of the preview screen, then the full-size bitmap. */
        IMAGE,
        /** A small icon thumbnail, then the full-size bitmap. */
        ICON
    }

    /**
     * Called on the main thread. changed is true when the task was cancelled after decoding, so
     * the bitmap belongs to a capture that no longer counts.
     */
    public interface DecodeCallback {
        void onLoadThumbBitmap(Bitmap thumb, boolean changed);

        void onLoadBitmap(Bitmap full, boolean changed);
    }

    private final int mCaptureOrientation;
    private final boolean mMirror;
    private final DecodeMode mMode;
    private final int mScreenPixels;
    private final DecodeCallback mCallback;

    public DecodeBitmapTask(int displayOrientation, int captureOrientation, boolean mirror,
                            DecodeMode mode, int screenPixels, DecodeCallback callback) {
        mCaptureOrientation = captureOrientation;
        mMirror = mirror;
        mMode = mode;
        mScreenPixels = screenPixels;
        mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(byte[]... params) {
        byte[] jpeg = params[0];
        if (jpeg == null || jpeg.length == 0) {
            return null;
        }
        Matrix matrix = orientationMatrix(jpeg);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        long pixels = (long) options.outWidth * options.outHeight;
        if (pixels <= 0) {
            return null;
        }

        if (mMode != DecodeMode.NONE && mScreenPixels > 0 && !isCancelled()) {
            // Largest power-of-two sample that keeps at least screenPixels, then an exact scale
            // down to it: 4000x3000 for 300*300 samples by 8 to 500x375, then scales to 346x260.
            int sample = 1;
            while (pixels / ((long) sample * sample * 4) >= mScreenPixels) {
                sample *= 2;
            }
            BitmapFactory.Options thumbOptions = new BitmapFactory.Options();
            thumbOptions.inSampleSize = sample;
            Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, thumbOptions);
            if (thumb != null) {
                Matrix m = new Matrix();
                long thumbPixels = (long) thumb.getWidth() * thumb.getHeight();
                if (thumbPixels > mScreenPixels) {
                    float scale = (float) Math.sqrt((double) mScreenPixels / thumbPixels);
                    m.setScale(scale, scale);
                }
                m.postConcat(matrix);
                publishProgress(transform(thumb, m));
            }
        }

        if (isCancelled()) {
            return null;
        }
        Bitmap full = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return full == null ? null : transform(full, matrix);
    }

    @Override
    protected void onProgressUpdate(Bitmap... thumbs) {
        mCallback.onLoadThumbBitmap(thumbs[0], isCancelled());
    }

    /**
     * A JPEG that cannot be decoded still ends with onLoadBitmap, with a null bitmap.
     */
    @Override
    protected void onPostExecute(Bitmap full) {
        mCallback.onLoadBitmap(full, false);
    }

    /**
     * EXIF orientation (with its flips), then the mirror, then a turn back by captureOrientation.
     */
    private Matrix orientationMatrix(byte[] jpeg) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifReader exif = new ExifReader();
            exif.readExif(jpeg);
            Integer value = exif.getTagIntValue(ExifReader.TAG_ORIENTATION);
            if (value != null) {
                orientation = value;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no EXIF orientation", e);
        }
        Matrix m = ExifReader.getOrientationMatrix(orientation);
        if (mMirror) {
            m.postScale(-1, 1);
        }
        m.postRotate((360 - mCaptureOrientation % 360) % 360);
        return m;
    }

    private static Bitmap transform(Bitmap bitmap, Matrix m) {
        if (m.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}

package com.sellatia.camera.camera.main;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.photo.lib.camera.exif.ExifReader;
import app.photo.lib.image.io.CursorUtils;
import app.photo.lib.image.io.OutputFormat;

/**
 * Bound service that writes captures: the temp copy the after-capture screen shows, and the
 * gallery copy in the media store. Saves run one after another on a worker thread; results come
 * back on the main thread, a null URI meaning the save failed (errorCode tells why).
 */
public class MediaSaveService extends Service {
    private static final String TAG = "MediaSaveService";

    /**
     * The shutter is disabled while this many saves are waiting or running.
     */
    private static final int MAX_SAVES_IN_FLIGHT = 3;

    /**
     * errorCode values: the bitmap could not be encoded, the media store refused the row, the
     * bytes could not be written.
     */
    private static final int ERROR_ENCODE = 1;
    private static final int ERROR_INSERT = 2;
    private static final int ERROR_WRITE = 3;

    /**
     * One daemon worker for the process, so saves queued just before the service is unbound and
     * destroyed still run, in order.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "MediaSaveService");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Code of the last failed save, 0 before any failure.
     */
    public static int errorCode;

    public interface Listener {
        void onQueueStatus(boolean full);
    }

    public interface OnMediaSavedListener {
        void onMediaSaved(Uri uri);
    }

    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * Saves started and not yet reported; touched on the main thread only.
     */
    private int mInFlight;

    @Override
    public void onCreate() {
        super.onCreate();
        CursorUtils.appContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The listener hears when the queue becomes full and when it has room again.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isQueueFull() {
        return mInFlight >= MAX_SAVES_IN_FLIGHT;
    }

    /**
     * Writes the bitmap as the file `name` in the cache folder, with the camera JPEG's tags (when
     * jpegData is given), the capture time, the rotation and the location, and reports its file:
     * URI. JPG is the only format.
     */
    public void saveBitmapToTemp(final Bitmap bitmap, OutputFormat format, final byte[] jpegData,
                                 final String name, final long dateTaken, final int rotate,
                                 final Location location, OnMediaSavedListener listener) {
        submit(new Saver() {
            @Override
            public Uri save() {
                byte[] bytes = encode(bitmap);
                if (bytes == null) {
                    return null;
                }
                ExifReader exif = new ExifReader();
                if (jpegData != null) {
                    try {
                        exif.readExif(jpegData);
                    } catch (IOException | RuntimeException e) {
                        Log.w(TAG, "no EXIF in the camera JPEG", e);
                    }
                }
                exif.addTimestamp(dateTaken);
                exif.addDateTimeStampTag(ExifReader.TAG_DATE_TIME, dateTaken, TimeZone.getDefault());
                exif.setTag(exif.buildTag(ExifReader.TAG_ORIENTATION,
                        ExifReader.getOrientationValueForRotation(rotate)));
                if (location != null) {
                    exif.addGpsTags(location.getLatitude(), location.getLongitude());
                }
                File file = new File(getCacheDir(), name);
                try {
                    exif.writeExif(bytes, file.getPath());
                } catch (IOException e) {
                    Log.e(TAG, "can't write " + file, e);
                    errorCode = ERROR_WRITE;
                    return null;
                }
                return Uri.fromFile(file);
            }
        }, listener);
    }

    /**
     * Saves the bitmap to the gallery (DCIM/Camera) with the tags of src and the given rotation,
     * and reports the item's content: URI. With edited set, that existing gallery item is
     * overwritten instead of adding a new one. JPG is the only format.
     */
    public void saveBitmapToGallery(final Bitmap bitmap, OutputFormat format, final int rotate,
                                    final Uri src, final Uri edited, OnMediaSavedListener listener) {
        submit(new Saver() {
            @Override
            public Uri save() {
                return writeToGallery(bitmap, rotate, src, edited);
            }
        }, listener);
    }

    public void saveBitmapToGallery(Bitmap bitmap, int orientation, Uri src, Uri edited,
                                    OnMediaSavedListener listener) {
        saveBitmapToGallery(bitmap, OutputFormat.JPG, orientation, src, edited, listener);
    }

    private Uri writeToGallery(Bitmap bitmap, int rotate, Uri src, Uri edited) {
        byte[] bytes = encode(bitmap);
        if (bytes == null) {
            return null;
        }
        // The JPEG with its tags is put together in a cache file, then copied into the item.
        ExifReader exif = new ExifReader();
        File source = CursorUtils.getPath(this, src);
        if (source != null && source.isFile()) {
            try {
                exif.readExif(source.getPath());
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "no EXIF in " + source, e);
            }
        }
        exif.setTag(exif.buildTag(ExifReader.TAG_ORIENTATION,
                ExifReader.getOrientationValueForRotation(rotate)));
        File work = new File(getCacheDir(), "gallery-save.jpg");
        try {
            exif.writeExif(bytes, work.getPath());
        } catch (IOException e) {
            Log.e(TAG, "can't write " + work, e);
            errorCode = ERROR_WRITE;
            return null;
        }

        ContentResolver resolver = getContentResolver();
        Uri target = edited;
        if (target == null) {
            long now = System.currentTimeMillis();
            String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(now));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Hidden from other apps until the bytes are in.
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + "/Camera");
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            }
            try {
                target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                Log.e(TAG, "can't insert", e);
            }
            if (target == null) {
                errorCode = ERROR_INSERT;
                return null;
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(work);
            // "wt" truncates, so an overwritten item does not keep a longer old tail.
            out = resolver.openOutputStream(target, "wt");
            if (out == null) {
                throw new IOException("no output stream for " + target);
            }
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't write " + target, e);
            errorCode = ERROR_WRITE;
            if (edited == null) {
                resolver.delete(target, null, null);
            }
            return null;
        } finally {
            CursorUtils.closeSilently(in);
            CursorUtils.closeSilently(out);
            work.delete();
        }
        // From Android 10 the media store reads orientation and size from the file itself.
        ContentValues done = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (edited == null) {
                done.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            }
        } else {
            done.put(MediaStore.Images.ImageColumns.ORIENTATION, rotate);
            done.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
            done.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
        }
        if (done.size() > 0) {
            resolver.update(target, done, null, null);
        }
        return target;
    }

    private static byte[] encode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            errorCode = ERROR_ENCODE;
            return null;
        }
        byte[] bytes = CursorUtils.compressToJpeg(bitmap);
        if (bytes.length == 0) {
            errorCode = ERROR_ENCODE;
            return null;
        }
        return bytes;
    }

    private interface Saver {
        Uri save();
    }

    /**
     * Queues one save. The queue state is reported when it becomes full and when it has room
     * again; the result goes to listener on the main thread.
     */
    private void submit(final Saver saver, final OnMediaSavedListener listener) {
        mInFlight++;
        if (mInFlight == MAX_SAVES_IN_FLIGHT && mListener != null) {
            mListener.onQueueStatus(true);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri;
                try {
                    uri = saver.save();
                } catch (RuntimeException e) {
                    Log.e(TAG, "save failed", e);
                    errorCode = ERROR_WRITE;
                    uri = null;
                }
                final Uri result = uri;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean wasFull = isQueueFull();
                        mInFlight--;
                        if (wasFull && mListener != null) {
                            mListener.onQueueStatus(false);
                        }
                        listener.onMediaSaved(result);
                    }
                });
            }
        });
    }
}

package com.sellatia.camera.camera.main;

import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF block of a JPEG held in memory.
 */
public class Exif {
    private static final String TAG = "CameraExif";

    /**
     * Null when the data carries no readable EXIF.
     */
    public static ExifInterface getExif(byte[] jpegData) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpegData));
        } catch (IOException e) {
            Log.w(TAG, "Failed to read EXIF data", e);
            return null;
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) the EXIF orientation asks for; 0
     * without EXIF.
     */
    public static int getOrientation(ExifInterface exif) {
        return exif == null ? 0 : exif.getRotationDegrees();
    }
}

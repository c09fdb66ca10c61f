package app.photo.lib.camera.exif;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.photo.lib.image.io.CursorUtils;

/**
 * Reads the EXIF tags of a JPEG, lets them be changed, and writes them with new JPEG data.
 * Tags are named by their EXIF tag numbers (TAG_*). Backed by androidx ExifInterface.
 */
public class ExifReader {

    public static final int TAG_ORIENTATION = 0x0112;
    public static final int TAG_DATE_TIME = 0x0132;
    public static final int TAG_GPS_PROCESSING_METHOD = 0x001B;

    /**
     * The tags carried over from a source image: camera, exposure, time and location. Sizes are
     * left out because the written image may have other dimensions.
     */
    private static final String[] KEPT_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * One tag value, made by buildTag and stored by setTag.
     */
    public static class Tag {
        public final String name;
        public final String value;

        Tag(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private double[] latLong;

    public ExifReader() {
    }

    public void readExif(byte[] jpeg) throws IOException {
        read(new ExifInterface(new ByteArrayInputStream(jpeg)));
    }

    public void readExif(String path) throws IOException {
        read(new ExifInterface(path));
    }

    /**
     * The EXIF of the image at path becomes the EXIF that saveTo writes.
     */
    public void setSourcePath(String path) throws IOException {
        readExif(path);
    }

    private void read(ExifInterface exif) {
        attributes.clear();
        latLong = null;
        for (String name : KEPT_TAGS) {
            String value = exif.getAttribute(name);
            if (value != null) {
                attributes.put(name, value);
            }
        }
    }

    /**
     * The value as an int, or null when the tag is absent.
     */
    public Integer getTagIntValue(int tagId) {
        String value = attributes.get(nameOf(tagId));
        return value == null ? null : Integer.valueOf(value);
    }

    public Tag buildTag(int tagId, Object value) {
        return new Tag(nameOf(tagId), String.valueOf(value));
    }

    public void setTag(Tag tag) {
        attributes.put(tag.name, tag.value);
    }

    /**
     * Stamps the time the picture was taken (original and digitized), in the default time zone.
     */
    public void addTimestamp(long timestamp) {
        String value = formatTime(timestamp, TimeZone.getDefault());
        attributes.put(ExifInterface.TAG_DATETIME_ORIGINAL, value);
        attributes.put(ExifInterface.TAG_DATETIME_DIGITIZED, value);
    }

    public void addDateTimeStampTag(int tagId, long timestamp, TimeZone timeZone) {
        attributes.put(nameOf(tagId), formatTime(timestamp, timeZone));
    }

    public void addGpsTags(double latitude, double longitude) {
        latLong = new double[]{latitude, longitude};
    }

    /**
     * The EXIF orientation value for a clockwise rotation in degrees, rounded to a quarter turn:
     * 0 gives 1, 90 gives 6, 180 gives 3, 270 gives 8.
     */
    public static int getOrientationValueForRotation(int degrees) {
        degrees = ((degrees % 360) + 360) % 360;
        if (degrees < 45) {
            return ExifInterface.ORIENTATION_NORMAL;
        } else if (degrees < 135) {
            return ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degrees < 225) {
            return ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degrees < 315) {
            return ExifInterface.ORIENTATION_ROTATE_270;
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * The matrix that turns an image stored with the EXIF orientation value upright; identity for
     * normal and unknown values.
     */
    public static Matrix getOrientationMatrix(int orientation) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: m.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: m.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: m.setScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: m.setRotate(90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: m.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: m.setRotate(-90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: m.setRotate(-90); break;
            default: break;
        }
        return m;
    }

    /**
     * Writes the JPEG data to path, then the held tags into that file.
     */
    public void writeExif(byte[] jpeg, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(jpeg);
        } finally {
            CursorUtils.closeSilently(out);
        }
        ExifInterface exif = new ExifInterface(path);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
        if (latLong != null) {
            exif.setLatLong(latLong[0], latLong[1]);
        }
        exif.saveAttributes();
    }

    /**
     * Writes the bitmap as a JPEG to outPath with the source's tags. The bitmap's pixels are
     * stored upright, so the orientation is written as normal.
     */
    public void saveTo(Bitmap bitmap, String outPath) throws IOException {
        attributes.put(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        writeExif(CursorUtils.compressToJpeg(bitmap), outPath);
    }

    private static String nameOf(int tagId) {
        switch (tagId) {
            case TAG_ORIENTATION:
                return ExifInterface.TAG_ORIENTATION;
            case TAG_DATE_TIME:
                return ExifInterface.TAG_DATETIME;
            case TAG_GPS_PROCESSING_METHOD:
                return ExifInterface.TAG_GPS_PROCESSING_METHOD;
            default:
                return null;
        }
    }

    private static String formatTime(long timestamp, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(timestamp));
    }
}

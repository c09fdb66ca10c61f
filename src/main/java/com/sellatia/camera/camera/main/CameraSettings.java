package com.sellatia.camera.camera.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.List;

/**
 * Camera preference keys and their reads and writes, and the preference group built from the
 * preference XML for one camera.
 */
public class CameraSettings {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final String KEY_VERSION = "pref_version_key";
    private static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    private static final int CURRENT_VERSION = 1;
    private static final int CURRENT_LOCAL_VERSION = 1;

    private static final String KEY_CAMERA_ID = "pref_camera_id_key";
    private static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    private static final String KEY_FLASH_MODE = "pref_camera_video_flashmode_key";
    private static final String KEY_BLUR = "pref_camera_blur_key";
    private static final String KEY_BEAUTY_ENABLE = "pref_camera_beauty_enable_key";
    private static final String KEY_BEAUTY_VALUE = "pref_camera_beauty_value_key";

    private final Context mContext;
    private final ComboPreferences mPreferences;
    private final Camera.CameraInfo[] mCameraInfo;

    /**
     * The preferences built here read and write the stores of cameraId.
     */
    public CameraSettings(Activity activity, Camera.Parameters parameters,
                          int cameraId, Camera.CameraInfo[] cameraInfo) {
        mContext = activity;
        mCameraInfo = cameraInfo;
        mPreferences = new ComboPreferences(activity);
        mPreferences.setLocalId(activity, cameraId);
    }

    /**
     * Reads the ListPreference entries of the XML (android:key, android:defaultValue,
     * android:entryValues), then fits them to this device.
     */
    public PreferenceGroup getPreferenceGroup(int preferenceRes) {
        Resources res = mContext.getResources();
        PreferenceGroup group = new PreferenceGroup(mPreferences);
        XmlResourceParser parser = res.getXml(preferenceRes);
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"ListPreference".equals(parser.getName())) {
                    continue;
                }
                String key = parser.getAttributeValue(ANDROID_NS, "key");
                int defaultId = parser.getAttributeResourceValue(ANDROID_NS, "defaultValue", 0);
                String defaultValue = defaultId != 0 ? res.getString(defaultId)
                        : parser.getAttributeValue(ANDROID_NS, "defaultValue");
                int valuesId = parser.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
                CharSequence[] entryValues = valuesId != 0 ? res.getTextArray(valuesId) : null;
                group.addChild(new ListPreference(mPreferences, key, defaultValue, entryValues));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read preferences " + preferenceRes, e);
        } finally {
            parser.close();
        }

        buildCameraId(group, group.findPreference(KEY_CAMERA_ID));
        return group;
    }

    /**
     * The camera id values are the ids of this device's cameras. With fewer than two cameras there
     * is nothing to pick, and the preference is dropped.
     */
    private void buildCameraId(PreferenceGroup group, ListPreference preference) {
        int numOfCameras = mCameraInfo.length;
        if (numOfCameras < 2) {
            group.removeChild(preference);
            return;
        }
        CharSequence[] entryValues = new CharSequence[numOfCameras];
        for (int i = 0; i < numOfCameras; i++) {
            entryValues[i] = "" + i;
        }
        preference.setEntryValues(entryValues);
    }

    /**
     * Stamps the global store with the current layout version. Version 1 is the first layout, so
     * there is nothing older to convert.
     */
    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        if (pref.getInt(KEY_VERSION, 0) != CURRENT_VERSION) {
            pref.edit().putInt(KEY_VERSION, CURRENT_VERSION).apply();
        }
    }

    /**
     * Same as upgradeGlobalPreferences, for one camera's store.
     */
    public static void upgradeLocalPreferences(SharedPreferences pref) {
        if (pref.getInt(KEY_LOCAL_VERSION, 0) != CURRENT_LOCAL_VERSION) {
            pref.edit().putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION).apply();
        }
    }

    /**
     * The stored camera id, or defaultCameraId when none is stored.
     */
    public static int readPreferredCameraId(SharedPreferences pref, int defaultCameraId) {
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, String.valueOf(defaultCameraId)));
    }

    public static int readPreferredCameraId(SharedPreferences pref) {
        return readPreferredCameraId(pref, 0);
    }

    /**
     * With no stored picture size, the largest size the device supports is used.
     */
    public static void initialCameraPictureSize(Context context, Camera.Parameters parameters) {
        List<Camera.Size> supported = parameters.getSupportedPictureSizes();
        if (supported == null || supported.isEmpty()) {
            return;
        }
        Camera.Size largest = supported.get(0);
        for (Camera.Size size : supported) {
            if ((long) size.width * size.height > (long) largest.width * largest.height) {
                largest = size;
            }
        }
        parameters.setPictureSize(largest.width, largest.height);
    }

    /**
     * candidate is "WIDTHxHEIGHT". It is set only when the device supports it; returns whether it
     * was.
     */
    public static boolean setCameraPictureSize(String candidate, List<Camera.Size> supported,
                                               Camera.Parameters parameters) {
        int index = candidate.indexOf('x');
        if (index == -1) {
            return false;
        }
        int width = Integer.parseInt(candidate.substring(0, index));
        int height = Integer.parseInt(candidate.substring(index + 1));
        for (Camera.Size size : supported) {
            if (size.width == width && size.height == height) {
                parameters.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }

    /**
     * The stored exposure compensation index; 0 when none is stored.
     */
    public static int readExposure(ComboPreferences preferences) {
        return Integer.parseInt(preferences.getString(KEY_EXPOSURE, "0"));
    }

    public static void writeExposure(ComboPreferences preferences, int value) {
        preferences.edit().putString(KEY_EXPOSURE, String.valueOf(value)).apply();
    }

    /**
     * Written under the key the module reads and resets the flash with.
     */
    public static void writeFlashMode(ComboPreferences preferences, String mode) {
        preferences.edit().putString(KEY_FLASH_MODE, mode).apply();
    }

    public static void writeBlur(ComboPreferences preferences, boolean enable) {
        preferences.edit().putBoolean(KEY_BLUR, enable).apply();
    }

    public static void writeBeautyEnable(ComboPreferences preferences, boolean enable) {
        preferences.edit().putBoolean(KEY_BEAUTY_ENABLE, enable).apply();
    }

    /**
     * 0..1, stored for the current camera.
     */
    public static void writeBeautyValue(ComboPreferences preferences, float value) {
        preferences.edit().putFloat(KEY_BEAUTY_VALUE, value).apply();
    }
}

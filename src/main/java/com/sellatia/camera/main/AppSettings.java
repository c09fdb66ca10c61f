package com.sellatia.camera.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.util.ArrayList;

import app.camera.HashtagTypeToken;
import app.camera.menu.FaceRenderer;

/**
 * The settings screen (auto save, show after capture, shutter sound, touch capture, location tag,
 * logo) and the static reads and writes of the app's stored settings. Everything is kept in the default
 * SharedPreferences.
 */
public class AppSettings extends PreferenceActivity {
    /**
     * File name of the default SharedPreferences, where all settings live.
     */
    public static final String PREFERENCES_NAME =
            "com.sellatia.beauty.plus.selfie.sweet.camera_preferences";
    /**
     * "Don't remind me" of the launch dialog.
     */
    public static final String APP_LAUNCH_KEY = "pref_app_launch_popup_dont_remind";
    /**
     * Filter id selected when none is stored: the plain camera image.
     */
    public static final String DEFAULT_FILTER_VALUE = "0";

    private static final String KEY_HASHTAGS = "app_pref_hashtags";
    private static final String KEY_HASHTAGS_UPDATE_TIME = "app_pref_hashtags_update_time";
    private static final String KEY_NEW_HASHTAGS = "app_pref_new_hashtags";
    private static final String KEY_NEW_FILTERS = "app_pref_new_filters";
    private static final String KEY_LAST_CAPTURE_URI = "app_pref_last_capture_uri";

    /**
     * What "clear settings" resets: filter, screen layout, multi capture, mask and time stamp.
     */
    private static final String[] RESET_KEYS = {
            "app_pref_camera_filter_key",
            "app_pref_camera_filter_favorite_selected_key",
            "app_pref_camera_screenlayout_selected_key",
            "app_pref_camera_multicapture_key",
            "app_pref_camera_multifilter_key",
            "app_pref_multicapture_at_once_key",
            "pref_mask_index",
            "app_pref_time_stamp_selected",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A boolean setting, false when it was never set.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean isRecordLocation(Context context) {
        return getBoolean(context, "app_pref_settings_geo_tag_key");
    }

    /**
     * The saved hashtags, as a new list each call; empty when there are none.
     */
    public static ArrayList<FaceRenderer.FaceInfo> getHashTags(Context context) {
        String json = prefs(context).getString(KEY_HASHTAGS, null);
        if (json == null) {
            return new ArrayList<FaceRenderer.FaceInfo>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<FaceRenderer.FaceInfo>>() {}.getType());
    }

    /**
     * Changes with every saveHashTags, so readers can tell whether to reload.
     */
    public static long getHashTagsUpdateTime(Context context) {
        return prefs(context).getLong(KEY_HASHTAGS_UPDATE_TIME, 0L);
    }

    public static void saveHashTags(Context context, ArrayList<FaceRenderer.FaceInfo> hashTags) {
        // The stamp always moves forward, even for two saves within the same millisecond.
        long stamp = Math.max(System.currentTimeMillis(), getHashTagsUpdateTime(context) + 1);
        prefs(context).edit()
                .putString(KEY_HASHTAGS, new Gson().toJson(hashTags))
                .putLong(KEY_HASHTAGS_UPDATE_TIME, stamp)
                .apply();
    }

    /**
     * Ids of hashtags still marked new, as JSON; null or an empty list removes the key. Written
     * with commit(), so the next read sees it.
     */
    public static void saveNewHashtags(Context context, ArrayList<Integer> ids) {
        writeIds(context, KEY_NEW_HASHTAGS, ids).commit();
    }

    /**
     * Ids of filters still marked new, or null when none are stored.
     */
    public static ArrayList<Integer> readNewFilterIds(Context context) {
        String json = prefs(context).getString(KEY_NEW_FILTERS, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new HashtagTypeToken().getType());
    }

    /**
     * null or an empty list removes the stored ids.
     */
    public static void writeNewFilterIds(Context context, ArrayList<Integer> ids) {
        writeIds(context, KEY_NEW_FILTERS, ids).apply();
    }

    private static SharedPreferences.Editor writeIds(Context context, String key, ArrayList<Integer> ids) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (ids == null || ids.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(ids));
        }
        return editor;
    }

    /**
     * Ids joined by single spaces: {203, 24} gives "203 24". null gives null.
     */
    public static String idsToString(int[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    /**
     * Remembers the last saved capture for the thumbnail; null forgets it.
     */
    public static void setLastCaptureUri(Context context, Uri uri) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (uri == null) {
            editor.remove(KEY_LAST_CAPTURE_URI);
        } else {
            editor.putString(KEY_LAST_CAPTURE_URI, uri.toString());
        }
        editor.apply();
    }

    /**
     * Forgets the camera choices (filter, layouts, mask, time stamp), so they start from their
     * defaults.
     */
    public static void resetDefaults(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : RESET_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}

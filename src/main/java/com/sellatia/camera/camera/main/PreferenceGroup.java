package com.sellatia.camera.camera.main;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The list preferences read from a preference XML, found by key.
 */
public class PreferenceGroup extends CameraPreference {
    private final ArrayList<ListPreference> mList = new ArrayList<ListPreference>();

    PreferenceGroup(SharedPreferences preferences) {
        super(preferences);
    }

    void addChild(ListPreference child) {
        mList.add(child);
    }

    void removeChild(ListPreference child) {
        mList.remove(child);
    }

    /**
     * Returns null when no preference has the key.
     */
    public ListPreference findPreference(String key) {
        for (ListPreference pref : mList) {
            if (pref.getKey().equals(key)) {
                return pref;
            }
        }
        return null;
    }
}

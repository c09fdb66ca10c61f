package com.sellatia.camera.camera.main;

import android.content.SharedPreferences;

/**
 * A preference with a fixed list of values, stored as a String under its key. The stored value,
 * or the default while nothing is stored, is the current one.
 */
public class ListPreference extends CameraPreference {
    private final String mKey;
    private final String mDefaultValue;
    private CharSequence[] mEntryValues;

    ListPreference(SharedPreferences preferences, String key, String defaultValue,
                   CharSequence[] entryValues) {
        super(preferences);
        mKey = key;
        mDefaultValue = defaultValue;
        mEntryValues = entryValues;
    }

    String getKey() {
        return mKey;
    }

    void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    String getValue() {
        return getSharedPreferences().getString(mKey, mDefaultValue);
    }

    public void setValue(String value) {
        getSharedPreferences().edit().putString(mKey, value).apply();
    }

    /**
     * Stores the value at index in the list.
     */
    public void setValueIndex(int index) {
        setValue(mEntryValues[index].toString());
    }

    /**
     * Position of the current value in the list, or -1 when it is not in it.
     */
    public int getCurrentIndex() {
        String value = getValue();
        if (value != null && mEntryValues != null) {
            for (int i = 0; i < mEntryValues.length; i++) {
                if (value.equals(mEntryValues[i].toString())) {
                    return i;
                }
            }
        }
        return -1;
    }
}

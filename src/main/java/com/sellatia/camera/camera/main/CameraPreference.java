package com.sellatia.camera.camera.main;

import android.content.SharedPreferences;

/**
 * Base of the camera's preference objects, which read and write their values in the given
 * preferences.
 */
public abstract class CameraPreference {

    private final SharedPreferences mSharedPreferences;

    /**
     * What the module does when the UI changes a preference.
     */
    public interface OnPreferenceChangedListener {
        public void onSharedPreferenceChanged();

        public void onRestorePreferencesClicked();

        public void onOverriddenPreferencesClicked();

        public void onCameraPickerClicked(int cameraId);
    }

    protected CameraPreference(SharedPreferences preferences) {
        mSharedPreferences = preferences;
    }

    protected SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }
}

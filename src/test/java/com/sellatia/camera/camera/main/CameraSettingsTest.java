package com.sellatia.camera.camera.main;

import android.app.Activity;
import android.hardware.Camera;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The camera preferences as PhotoModule and PhotoUI use them: one store per camera id, a few shared keys. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    private static final String BEAUTY = "pref_camera_beauty_value_key";

    @Test
    public void valuesAreKeptPerCameraAndCameraIdAndTimerAreShared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComboPreferences prefs = new ComboPreferences(activity);
        prefs.setLocalId(activity, 0);
        CameraSettings.writeExposure(prefs, 2);
        CameraSettings.writeBeautyValue(prefs, 0.5f);
        prefs.setLocalId(activity, 1);
        assertEquals(0, CameraSettings.readExposure(prefs));
        CameraSettings.writeBeautyValue(prefs, 0f);

        // the switch to camera 1 and the timer button write through camera 1's preference group
        PreferenceGroup group = new CameraSettings(activity, null, 1,
                new Camera.CameraInfo[] {new Camera.CameraInfo(), new Camera.CameraInfo()})
                .getPreferenceGroup(R.xml.camera_preferences);
        group.findPreference("pref_camera_id_key").setValue("1");
        group.findPreference("pref_camera_timer_key").setValueIndex(2);

        // the next start reads the camera id before a camera's store is chosen
        ComboPreferences next = new ComboPreferences(activity);
        assertEquals(1, CameraSettings.readPreferredCameraId(next, 0));
        next.setLocalId(activity, 0);
        assertEquals("10", next.getString("pref_camera_timer_key", "0"));
        assertEquals(2, CameraSettings.readExposure(next));
        assertEquals(0.5f, next.getFloat(BEAUTY, -1f), 0f);
        next.setLocalId(activity, 1);
        assertEquals(0f, next.getFloat(BEAUTY, -1f), 0f);
    }
}

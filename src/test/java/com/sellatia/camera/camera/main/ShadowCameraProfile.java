package com.sellatia.camera.camera.main;

import android.media.CameraProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's JPEG quality levels (low, medium, high), which a real camera HAL reports. */
@Implements(CameraProfile.class)
public class ShadowCameraProfile {
    @Implementation
    protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
        return 3;
    }

    @Implementation
    protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
        return 70 + 10 * index;
    }
}

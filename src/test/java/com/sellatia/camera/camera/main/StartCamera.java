package com.sellatia.camera.camera.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the launcher does it: CameraActivity from the launcher intent with the host's part
 * installed (CameraHost), the main looper run past the splash; the screen goes to target/camera-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class StartCamera {
    @Test
    public void start() throws Exception {
        CameraHost.start(CameraHost.launcher()).screen("target/camera-screen.png");
    }
}

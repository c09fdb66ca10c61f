/*
 * Launches the camera through CameraHost, picks a layout in the layout menu, and then drives
 * PhotoUI.capturePreview directly. This checks CaptureView's shot counter and the result that says
 * the grid is complete.
 */
package com.sellatia.camera.main.ui.camera;

import app.camera.menu.ScreenLayoutMenu;
import com.sellatia.camera.camera.main.CameraHost;
import com.sellatia.camera.camera.main.PhotoUI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraHost.Device.class, CameraHost.Profile.class})
public class CaptureViewTest {
    /** A 2x2 layout picked in the layout strip: shots count up to 4, the last one completes the grid; at once, one shot does. */
    @Test
    public void countsShotsUpToTheCellsAndCompletesOnTheLast() {
        CameraHost host = CameraHost.start(CameraHost.launcher());
        PhotoUI ui = host.activity.mCurrentModule.mUI;
        ScreenLayoutMenu menu = ui.mScreenLayoutController;
        // The item is found by id 5, not by position; it gives the 2x2 grid checked below.
        menu.multiCaptureContainer.getMenuView(menu.indexOfItemById(ScreenLayoutMenu.MULTICAPTURE_ITEMS, 5)).performClick();
        CaptureView view = ui.mCaptureView;
        assertEquals(2, view.rows);
        assertEquals(2, view.columns);
        for (int shot = 1; shot <= 5; shot++) {
            // capturePreview returns false for shots 1 to 3 and true from shot 4. The count stays
            // capped at 4, so a fifth shot adds nothing.
            assertEquals("shot " + shot, shot >= 4, ui.capturePreview());
            assertEquals(Math.min(shot, 4), view.captureCount);
        }
        // The reset clears the captured shots before the at-once mode is tried.
        ui.resetCaptureUI();
        assertFalse(view.hasCaptured());
        // In at-once mode a single shot completes the grid.
        menu.multiAtOnceToggle.performClick();
        assertTrue(ui.capturePreview());
        host.finish();
    }
}

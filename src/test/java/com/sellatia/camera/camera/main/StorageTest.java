/*
 * Runs Storage.getAvailableSpace through Robolectric's environment and StatFs shadows, covering an
 * unmounted volume, a checking volume, a mounted volume with registered stats, and a save folder
 * path taken by a plain file.
 */
package com.sellatia.camera.camera.main;

import android.os.Environment;

import app.photo.lib.image.io.CursorUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The space codes CameraActivity.updateStorageHint turns into hints (-1, -2, -3) and the byte count the shutter checks. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void spaceCodesAndFreeBytes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(-1L, Storage.getAvailableSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
        assertEquals(-2L, Storage.getAvailableSpace());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CursorUtils.DEFAULT_PATH, 100000, 20000, 20000);
        // The expected value assumes 4096-byte blocks: 20000 free blocks times 4096 is 81,920,000
        // bytes.
        assertEquals(20000L * 4096, Storage.getAvailableSpace());

        // the save folder's place is taken by a file
        File folder = new File(CursorUtils.DEFAULT_PATH);
        // delete succeeds only on an existing empty folder. A plain file is then created in its
        // place.
        assertTrue(folder.delete() && folder.createNewFile());
        assertEquals(-3L, Storage.getAvailableSpace());
        // Removes the plain file so the folder path is free again.
        folder.delete();
    }
}

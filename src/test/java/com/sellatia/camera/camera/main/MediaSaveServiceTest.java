/*
 * Checks that the media save service writes bitmaps to a temp file and to the MediaStore image
 * table, and reports each result Uri through its listener. Each asynchronous save call is wrapped
 * by await, which hands it a listener that records the Uri and polls until that Uri changes. rows
 * counts the image entries, and assertSaved reads the stored JPEG back to check its EXIF
 * orientation and its centre colour. Each test gets its own Robolectric-built service and content
 * resolver, because JUnit creates a new instance for every test method.
 */
package com.sellatia.camera.camera.main;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import app.photo.lib.image.io.OutputFormat;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaSaveServiceTest {
    private final MediaSaveService service = Robolectric.buildService(MediaSaveService.class).create().get();
    private final ContentResolver resolver = service.getContentResolver();

    private static Uri await(Consumer<MediaSaveService.OnMediaSavedListener> save) {
        // Uri.EMPTY means "not called yet", so a null Uri sent on failure still ends the wait. The
        // one-element array lets the lambda write the result.
        Uri[] result = {Uri.EMPTY};
        save.accept(uri -> result[0] = uri);
        // The wait must report success; otherwise the test fails here instead of returning
        // Uri.EMPTY.
        assertTrue(CameraHost.waitUntil(() -> result[0] != Uri.EMPTY));
        return result[0];
    }

    private static Bitmap photo(int color) {
        // At 40x30, the probe at (20,15) in assertSaved lands on the centre pixel.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private int rows() {
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Counts every row in the external images table, so a save that adds a row is visible
            // here.
            return c.getCount();
        }
    }

    /** The saved JPEG's orientation tag and centre colour. */
    private void assertSaved(Uri uri, int orientation, int color) throws Exception {
        byte[] jpeg;
        try (InputStream in = resolver.openInputStream(uri)) {
            jpeg = in.readAllBytes();
        }
        assertEquals(orientation, new ExifInterface(new ByteArrayInputStream(jpeg))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(20, 15);
        // Each channel may drift by up to 8 through JPEG compression. Green is not compared.
        assertEquals(Color.red(color), Color.red(pixel), 8);
        assertEquals(Color.blue(color), Color.blue(pixel), 8);
    }

    @Test
    public void savesTempThenGalleryAndOverwritesTheEditedItem() throws Exception {
        Bitmap red = photo(Color.RED);
        // as PhotoModule.onBitmapTaken: the temp copy, then the gallery copy with the temp one as source
        Uri temp = await(l -> service.saveBitmapToTemp(red, OutputFormat.JPG, null, "capture-temp.jpg",
                System.currentTimeMillis(), 90, null, l));
        // The temp result is a file Uri, and its file on disk must be non-empty.
        assertTrue(new File(temp.getPath()).length() > 0);
        // The gallery copy gets the temp Uri as its source and 90 as its rotation; its EXIF then
        // reads ORIENTATION_ROTATE_90.
        Uri gallery = await(l -> service.saveBitmapToGallery(red, OutputFormat.JPG, 90, temp, null, l));
        assertEquals(1, rows());
        assertSaved(gallery, ExifInterface.ORIENTATION_ROTATE_90, Color.RED);

        // as CameraActivity's save of an edited photo: the same item, new pixels
        assertEquals(gallery, await(l -> service.saveBitmapToGallery(photo(Color.BLUE), 0, gallery, gallery, l)));
        assertEquals(1, rows());
        assertSaved(gallery, ExifInterface.ORIENTATION_NORMAL, Color.BLUE);
    }

    @Test
    public void reportsNullWithErrorCodeWhenItCannotSave() {
        // errorCode is static, so it is reset first; a non-zero value afterwards can only come
        // from this call.
        MediaSaveService.errorCode = 0;
        Bitmap gone = photo(Color.RED);
        // A recycled bitmap cannot be written out, which forces the failure path.
        gone.recycle();
        // The listener receives null, which differs from Uri.EMPTY, so await returns it.
        assertNull(await(l -> service.saveBitmapToGallery(gone, 0, null, null, l)));
        assertNotEquals(0, MediaSaveService.errorCode);
        assertEquals(0, rows());
    }
}

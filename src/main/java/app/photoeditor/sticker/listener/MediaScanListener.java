/*
 * Holds the activity's ScannerConnection wrapper and disconnects its scannerConnection when the
 * scan-completed callback arrives, whatever path or URI is reported.
 */
package app.photoeditor.sticker.listener;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Disconnects the media scanner once the scan has completed
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final StickerActivity.ScannerConnection connection;

    public MediaScanListener(StickerActivity.ScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        connection.scannerConnection.disconnect();
    }
}

/*
 * Implements StickerCallback without overriding any method and only keeps a reference to the
 * StickerActivity it was created for.
 */
package app.photoeditor.sticker.listener;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Sticker callback bound to a StickerActivity
public class StickerCallbackHolder implements StickerActivity.StickerCallback {
    public final StickerActivity activity;

    public StickerCallbackHolder(StickerActivity activity) {
        this.activity = activity;
    }
}

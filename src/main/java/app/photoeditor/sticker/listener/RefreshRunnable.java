/*
 * Wraps the activity's hideAllOptions in a Runnable, so closing every sticker option panel can be
 * handed to code that takes a Runnable.
 */
package app.photoeditor.sticker.listener;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Hides all sticker option panels
public class RefreshRunnable implements Runnable {
    public final StickerActivity activity;

    public RefreshRunnable(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideAllOptions();
    }
}

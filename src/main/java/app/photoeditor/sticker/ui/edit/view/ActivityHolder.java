package app.photoeditor.sticker.ui.edit.view;

import android.app.Activity;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

/**
 * Holds the sticker editor for its listeners and starts saving the edited photo.
 */
public class ActivityHolder {
    /** Always a StickerActivity. */
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies what an open panel holds, then hands the photo with its sticker to a SaveHandler,
     * which writes it, has it scanned and goes on to SaveActivity.
     */
    public void saveHandlerCall() {
        StickerActivity stickerActivity = (StickerActivity) activity;
        stickerActivity.hideAllOptions();
        new StickerActivity.SaveHandler(stickerActivity).execute(stickerActivity.createResultBitmap());
    }
}

/*
 * Opens the opacity panel: hides the other panels, shows the transparency panel, moves the opacity
 * seek bar to the sticker's current alpha and hides the done button.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Shows the opacity panel and remembers the current alpha
public class OpacityOptionClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public OpacityOptionClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        activity.hideAllOptions();
        activity.llOptionTransparent.setVisibility(View.VISIBLE);
        activity.skbStickerOpacity.setProgress(activity.stickerImageView.getBitmapAlpha());
        activity.buttonDone.setVisibility(View.INVISIBLE);
        // savedAlpha keeps the alpha as it was when the panel opened. The accept listener writes
        // the same field.
        activity.savedAlpha = activity.stickerImageView.getBitmapAlpha();
    }
}

/*
 * Opens the blur panel: hides the other option panels, shows the blur one and moves its seek bar
 * to match the sticker's current blur radius.
 */
package app.photoeditor.sticker.listener;

import android.view.View;
import android.widget.SeekBar;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Shows the blur panel and sets the blur seek bar from the sticker's blur radius
public class BlurOptionClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public BlurOptionClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        activity.hideAllOptions();
        activity.llOptionBlur.setVisibility(View.VISIBLE);
        SeekBar seekBar = activity.sbBlur;
        int blurSticker = activity.stickerImageView.getBlurSticker();
        int progress = 0;
        // The radius maps to progress at four per unit, capped at 100. Radius 10 gives 40, 25 or
        // more gives 100, and zero or negative gives 0.
        if (blurSticker >= 25.0f) {
            progress = 100;
        } else if (blurSticker > 0) {
            progress = blurSticker * 4;
        }
        seekBar.setProgress(progress);
    }
}

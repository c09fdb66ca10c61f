/*
 * Ends sticker editing like the accept button but without recording the alpha. It flags the
 * sticker view as applying and redraws it, then hides the panels and refreshes the sticker state
 * through the holder's activity.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.widget.StickerImageView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Marks the sticker as applying, hides the panels and refreshes the sticker state
public class FinishClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public FinishClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StickerImageView stickerImageView = activity.stickerImageView;
        stickerImageView.applying = true;
        stickerImageView.invalidate();
        ActivityHolder holder = activity.activityHolder;
        ((StickerActivity) holder.activity).hideAllOptions();
        ((StickerActivity) holder.activity).refreshStickerState();
        ((StickerActivity) holder.activity).getClass();
    }
}

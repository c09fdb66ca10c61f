/*
 * Commits the sticker edit on click. It sets the sticker view's applying flag and redraws it, then
 * has the holder's activity hide its option panels, refresh the sticker state and record the
 * sticker's alpha in savedAlpha.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.widget.StickerImageView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Marks the sticker as applying, hides the panels and remembers the current alpha
public class AcceptStickerClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public AcceptStickerClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StickerImageView stickerImageView = activity.stickerImageView;
        // The flag is set before invalidate, so the redraw that follows already sees it.
        stickerImageView.applying = true;
        stickerImageView.invalidate();
        ActivityHolder holder = activity.activityHolder;
        ((StickerActivity) holder.activity).hideAllOptions();
        ((StickerActivity) holder.activity).refreshStickerState();
        ((StickerActivity) holder.activity).savedAlpha = ((StickerActivity) holder.activity).stickerImageView.getBitmapAlpha();
    }
}

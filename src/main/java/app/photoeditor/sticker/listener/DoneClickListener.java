/*
 * Ends sticker editing from a button: sets the sticker view's applying flag, asks it to redraw and
 * hides the option panels. Unlike the accept listener, it neither refreshes the state nor records
 * the alpha.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.widget.StickerImageView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Marks the sticker as applying and hides the panels
public class DoneClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public DoneClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StickerActivity activity = this.activity;
        StickerImageView stickerImageView = activity.stickerImageView;
        stickerImageView.applying = true;
        stickerImageView.invalidate();
        activity.hideAllOptions();
        activity.hideAllOptions();
    }
}

/*
 * Starts the skew step: hides the other panels, shows the skew panel and lays an
 * EraserStickerView, built from the sticker's saved bitmap and sticker item, over the sticker. The
 * done and cancel buttons are hidden while the overlay is shown, and the reset listener works on
 * the eraserStickerView stored here.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.widget.EraserStickerView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Shows the skew panel and overlays an EraserStickerView built from the saved sticker bitmap
public class EraserStartClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public EraserStartClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        activity.hideAllOptions();
        activity.llOptionSkew.setVisibility(View.VISIBLE);
        activity.eraserStickerView = new EraserStickerView(activity, activity.stickerImageView, activity.stickerImageView.getSavedStickerBitmap(), activity.stickerItem);
        activity.eraserStickerView.setBitmapAlpha(activity.stickerImageView.getBitmapAlpha());
        // The overlay takes the sticker's alpha before the sticker view is set to 0; swapping the
        // two steps would give the overlay 0.
        activity.stickerImageView.setBitmapAlpha(0);
        activity.flEraserSticker.setVisibility(View.VISIBLE);
        activity.flEraserSticker.addView(activity.eraserStickerView);
        activity.buttonDone.setVisibility(View.INVISIBLE);
        activity.buttonCancel.setVisibility(View.INVISIBLE);
    }
}

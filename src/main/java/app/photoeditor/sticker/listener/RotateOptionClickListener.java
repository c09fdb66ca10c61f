/*
 * Opens the rotate panel after hiding the other option panels, and hides the done button while the
 * rotate panel is shown.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Shows the rotate panel
public class RotateOptionClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public RotateOptionClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        activity.hideAllOptions();
        activity.llOptionRotate.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the views next to
        // it do not shift.
        activity.buttonDone.setVisibility(View.INVISIBLE);
    }
}

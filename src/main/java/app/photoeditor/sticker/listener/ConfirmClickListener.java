/*
 * Turns the activity's actions back on and closes the option panels, working through the activity
 * held by the activity holder.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Enables the actions and hides the option panels
public class ConfirmClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public ConfirmClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        ((StickerActivity) holder.activity).setActionsEnabled(true);
        ((StickerActivity) holder.activity).hideAllOptions();
    }
}

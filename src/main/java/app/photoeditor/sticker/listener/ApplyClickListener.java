/*
 * Turns a click into a call to the activity holder's saveHandlerCall, so this button runs whatever
 * that method does.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Forwards the click to the activity holder
public class ApplyClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public ApplyClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activityHolder.saveHandlerCall();
    }
}

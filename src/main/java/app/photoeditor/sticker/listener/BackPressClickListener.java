/*
 * Makes a button act like the system back key by calling the activity's onBackPressed, so the
 * activity's own back handling applies.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Delegates to the activity's onBackPressed
public class BackPressClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public BackPressClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}

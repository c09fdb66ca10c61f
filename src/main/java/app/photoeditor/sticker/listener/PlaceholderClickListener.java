/*
 * On click, only reads the holder's activity, casts it to StickerActivity and calls getClass,
 * whose result is not used. The click therefore only throws if that activity is null or of another
 * type.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Click listener without further effect
public class PlaceholderClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public PlaceholderClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        ((StickerActivity) holder.activity).getClass();
    }
}

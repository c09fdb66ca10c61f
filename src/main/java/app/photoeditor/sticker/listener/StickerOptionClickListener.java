/*
 * On click, only calls getClass on the stored activity and discards the result, so the click has
 * no visible effect.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Click listener without further effect
public class StickerOptionClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public StickerOptionClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getClass();
    }
}

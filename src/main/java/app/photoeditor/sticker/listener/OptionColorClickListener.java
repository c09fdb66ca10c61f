package app.photoeditor.sticker.listener;

import android.view.View;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Shows the colour-option panel
public class OptionColorClickListener implements View.OnClickListener {
    public final StickerActivity activity;

    public OptionColorClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Unlike the other option listeners, this one does not hide the other panels first.
        activity.llOptionColor.setVisibility(View.VISIBLE);
    }
}

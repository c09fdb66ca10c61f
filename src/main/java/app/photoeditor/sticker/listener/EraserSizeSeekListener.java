/*
 * Sends each size seek bar change to the activity's eraser view and stores it under the size key
 * of the setting preferences. Eraser mode reads that key back, with a default of 50.
 */
package app.photoeditor.sticker.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Applies the eraser size and stores it in the settings
public class EraserSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final StickerActivity activity;

    public EraserSizeSeekListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SharedPreferences.Editor edit = activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        edit.commit();
        // Eraser mode creates eraserView, so a change that arrives while it is still null throws
        // NullPointerException.
        activity.eraserView.setSizeEraser(progress);
        edit.putInt("size", progress);
        edit.commit();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

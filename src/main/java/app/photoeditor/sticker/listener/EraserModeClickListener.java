/*
 * Enters eraser mode: hides the other panels, shows the eraser panel and builds a new EraserView
 * over the sticker, sized and hardened from stored settings. The new view gets the sticker's alpha
 * plus the activity's pip matrix, pip view and undo/redo listener, and it is added to the eraser
 * frame. The sticker view is then made fully transparent, the undo and redo buttons are shown but
 * disabled, and the size and hardness seek bars take the eraser's values before the done button is
 * hidden.
 */
package app.photoeditor.sticker.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.EraserView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Builds and configures the EraserView overlay
public class EraserModeClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public EraserModeClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        activity.hideAllOptions();
        activity.llOptionEraser.setVisibility(View.VISIBLE);
        activity.eraserView = null;
        activity.eraserView = new EraserView(activity, activity.stickerImageView);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The eraser seek listeners write both keys, and each defaults to 50. With a content width
        // of 1000 and a size of 50, the eraser size is 1000 / 5 × 50 / 100 = 100.
        int size = sharedPreferences.getInt("size", 50);
        int hardness = sharedPreferences.getInt("hardness", 50);
        // stored size is a percentage of a fifth of the content width
        activity.eraserView.setSizeEraser((int) ((activity.stickerImageView.contentView.getWidth() / 5 - 0.0f) * size / 100.0f + 0.0f));
        activity.eraserView.setBitmapAlpha(activity.stickerImageView.getBitmapAlpha());
        activity.eraserView.setHardnessEraser(hardness);
        activity.eraserView.setPipMatrix(activity.pipMatrix);
        activity.eraserView.setPipView(activity.pipView);
        activity.eraserView.setUndoRedoStageChangeListener(activity.undoRedoListener);
        activity.flEraserSticker.addView(activity.eraserView);
        activity.flEraserSticker.setVisibility(View.VISIBLE);
        // The sticker view goes to alpha 0 only after its alpha was copied to the eraser view; in
        // the reverse order the eraser would receive 0.
        activity.stickerImageView.setBitmapAlpha(0);
        activity.buttonUndo.setEnabled(false);
        activity.buttonRedo.setEnabled(false);
        activity.buttonRedo.setVisibility(View.VISIBLE);
        activity.buttonUndo.setVisibility(View.VISIBLE);
        // The header is raised above its siblings after the eraser overlay has been added and
        // shown.
        activity.applyHeader.bringToFront();
        activity.seekBarSize.setProgress(activity.eraserView.getSizeEraser());
        activity.seekBarHardness.setProgress(activity.eraserView.getHardness());
        activity.showEraserControls();
        activity.buttonDone.setVisibility(View.INVISIBLE);
    }
}

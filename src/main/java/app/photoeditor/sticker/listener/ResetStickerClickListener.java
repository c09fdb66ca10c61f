/*
 * Resets the skew overlay created by the skew step. It reads the warp's current source points,
 * copies them into the four corner points and re-targets the warp from the original points to
 * them. Nothing happens when there is no overlay or when the warp returns no source points.
 */
package app.photoeditor.sticker.listener;

import android.view.View;

import app.photoeditor.sticker.ui.edit.view.ActivityHolder;
import app.photoeditor.sticker.ui.edit.view.widget.EraserStickerView;
import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Copies the warp's source points into the corner points and remaps the warp from the original points
public class ResetStickerClickListener implements View.OnClickListener {

    public final StickerActivity activity;

    public ResetStickerClickListener(StickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityHolder holder = activity.activityHolder;
        StickerActivity activity = (StickerActivity) holder.activity;
        EraserStickerView eraserStickerView = activity.eraserStickerView;
        if (eraserStickerView != null) {
            eraserStickerView.mappedPoints = null;
            float[] src2 = eraserStickerView.warp.getSrc2();
            eraserStickerView.mappedPoints = src2;
            // The array holds four x,y pairs in order, so corner i takes src2[2i] and src2[2i+1].
            // It needs at least eight values.
            if (src2 != null) {
                eraserStickerView.cornerPoints[0][0] = src2[0];
                eraserStickerView.cornerPoints[0][1] = src2[1];
                eraserStickerView.cornerPoints[1][0] = src2[2];
                eraserStickerView.cornerPoints[1][1] = src2[3];
                eraserStickerView.cornerPoints[2][0] = src2[4];
                eraserStickerView.cornerPoints[2][1] = src2[5];
                eraserStickerView.cornerPoints[3][0] = src2[6];
                eraserStickerView.cornerPoints[3][1] = src2[7];
                // The warp now maps the original points onto the copied ones, and invalidate
                // redraws the overlay with that mapping.
                eraserStickerView.warp.setSrc2(eraserStickerView.originalPoints);
                eraserStickerView.warp.setDst2(eraserStickerView.mappedPoints);
                eraserStickerView.invalidate();
            }
        }
    }
}

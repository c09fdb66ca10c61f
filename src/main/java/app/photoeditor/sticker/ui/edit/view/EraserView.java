/*
 * Keeps an editable copy of the sticker's pixels and cuts round dabs out of it, while drawing that
 * copy through the sticker's placement, the photo's display matrix and the offset between the
 * photo view and this view. Touches are mapped back into sticker pixels, so each stroke stores its
 * radius and dab centres in sticker coordinates and can be replayed at any zoom. Finished strokes
 * sit on one list and undone ones on another; undo rebuilds the copy from the original and replays
 * what is left, while redo replays only the restored stroke. The pip view and the undo/redo
 * listener must be set before the view draws or finishes a stroke, because onDraw, onTouchEvent
 * and stageChanged call them directly.
 */
package app.photoeditor.sticker.ui.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.photoeditor.sticker.ui.edit.view.widget.StickerImageView;

/**
 * Eraser overlay: shows a copy of the sticker where it is placed and erases it under the finger
 * with a round brush of sizeEraser pixels on screen; hardness 100 gives a hard edge, 0 a soft one.
 * Every stroke can be undone and redone.
 */
public class EraserView extends View {

    /** Told whenever undo or redo becomes possible or impossible. */
    public interface UndoRedoStageChangeListener {
        void onUndoRedoStageChanged(boolean canUndo, boolean canRedo);
    }

    /** One finger stroke: brush radius and hardness (in sticker pixels) and its dab centres. */
    private static class Stroke {
        final float radius;
        final int hardness;
        final ArrayList<float[]> dabs = new ArrayList<>();

        Stroke(float radius, int hardness) {
            this.radius = radius;
            this.hardness = hardness;
        }
    }

    private final Bitmap original;
    private final Bitmap erased;
    private final Canvas eraseCanvas;
    private final Matrix stickerMatrix = new Matrix();
    private final Matrix pipMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private final int[] pipLocation = new int[2];
    private final int[] location = new int[2];
    private final float[] point = new float[2];
    private View pipView;
    private Stroke stroke;
    private int sizeEraser = 50;
    private int hardness = 50;
    private UndoRedoStageChangeListener undoRedoListener;

    public EraserView(Context context, StickerImageView stickerImageView) {
        super(context);
        original = stickerImageView.getSourceBitmap();
        // A mutable copy takes the cuts, so the original stays intact for rebuilding on undo.
        erased = original.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(erased);
        stickerMatrix.set(stickerImageView.stickerMatrix);
        pipMatrix.set(stickerImageView.pipMatrix);
        // A colour of 0 means the sticker keeps its own colours; any other colour is applied with
        // SRC_ATOP, which tints only pixels that are already opaque.
        if (stickerImageView.getStickerColor() != 0) {
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(stickerImageView.getStickerColor(), PorterDuff.Mode.SRC_ATOP));
        }
        // With DST_OUT, the paint's alpha is taken away from the bitmap's alpha. Black parts of a
        // dab therefore remove pixels, and transparent parts leave them alone.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /** The sticker's pixels with the strokes cut out. */
    public Bitmap getErasedBitmap() {
        return erased;
    }

    /** Brush diameter in screen pixels. */
    public void setSizeEraser(int size) {
        sizeEraser = size;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    /** 0 (soft) to 100 (hard). */
    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    /** The photo's display matrix; the sticker is shown and erased through it. */
    public void setPipMatrix(Matrix matrix) {
        pipMatrix.set(matrix);
        invalidate();
    }

    /** The view pipMatrix maps into; its offset from this view is taken into account. */
    public void setPipView(View view) {
        pipView = view;
    }

    public void setUndoRedoStageChangeListener(UndoRedoStageChangeListener listener) {
        undoRedoListener = listener;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            // A cut cannot be reversed, so the copy is reset to the original and every remaining
            // stroke is replayed in order.
            erased.eraseColor(Color.TRANSPARENT);
            eraseCanvas.drawBitmap(original, 0, 0, null);
            for (Stroke s : strokes) {
                for (float[] dab : s.dabs) {
                    erase(s, dab);
                }
            }
            stageChanged();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            Stroke s = undone.remove(undone.size() - 1);
            strokes.add(s);
            // Erasing only ever adds cuts, so drawing the restored stroke on top gives the same
            // pixels as before its undo, with no rebuild.
            for (float[] dab : s.dabs) {
                erase(s, dab);
            }
            stageChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw because pipMatrix or the photo view's position may have changed
        // since the last frame.
        updateDisplayMatrix();
        canvas.drawBitmap(erased, displayMatrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateDisplayMatrix();
        // The inverse takes the touch from screen coordinates into sticker pixels.
        displayMatrix.invert(inverse);
        point[0] = event.getX();
        point[1] = event.getY();
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush radius is half the screen diameter divided by the display scale. For
                // example, sizeEraser 50 with the sticker shown at 2x gives 25 / 2 = 12.5 sticker
                // pixels. Hardness is fixed at touch-down.
                stroke = new Stroke(sizeEraser / 2f / displayMatrix.mapRadius(1f), hardness);
                addDab(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    // Dabs a quarter of the brush radius apart make a continuous line.
                    float[] last = stroke.dabs.get(stroke.dabs.size() - 1);
                    float dx = point[0] - last[0], dy = point[1] - last[1];
                    float spacing = Math.max(1f, stroke.radius / 4);
                    // The remainder is dropped. If a move is shorter than the spacing, steps is 0
                    // and no dab is added, so the next move measures from the same last dab. With
                    // radius 12.5 the spacing is 3.125, and a 10-pixel move gives 3 dabs.
                    int steps = (int) (Math.hypot(dx, dy) / spacing);
                    for (int i = 1; i <= steps; i++) {
                        addDab(last[0] + dx * i / steps, last[1] + dy * i / steps);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroke != null) {
                    strokes.add(stroke);
                    // Any new stroke ends the redo history.
                    undone.clear();
                    stroke = null;
                    stageChanged();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addDab(float x, float y) {
        float[] dab = {x, y};
        stroke.dabs.add(dab);
        erase(stroke, dab);
    }

    /** Cuts one round dab out of the erased bitmap, fully inside, fading outside hardness. */
    private void erase(Stroke s, float[] dab) {
        float radius = Math.max(0.5f, s.radius);
        // Capped at 99 so the black stop stays before the transparent stop at 1. Hardness 50
        // erases fully inside half the radius and fades to nothing at the edge.
        float hard = Math.min(s.hardness, 99) / 100f;
        erasePaint.setShader(new RadialGradient(dab[0], dab[1], radius, new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0f, hard, 1f}, Shader.TileMode.CLAMP));
        eraseCanvas.drawCircle(dab[0], dab[1], radius, erasePaint);
    }

    private void updateDisplayMatrix() {
        displayMatrix.set(stickerMatrix);
        displayMatrix.postConcat(pipMatrix);
        pipView.getLocationInWindow(pipLocation);
        getLocationInWindow(location);
        // Adds the photo view's offset from this view in window coordinates, so the overlay lines
        // up with the photo even when the two views differ in position.
        displayMatrix.postTranslate(pipLocation[0] - location[0], pipLocation[1] - location[1]);
    }

    private void stageChanged() {
        // Reports whether any finished strokes can be undone and whether any undone strokes can be
        // redone.
        undoRedoListener.onUndoRedoStageChanged(!strokes.isEmpty(), !undone.isEmpty());
    }
}

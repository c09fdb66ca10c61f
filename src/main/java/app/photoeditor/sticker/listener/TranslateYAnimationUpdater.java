/*
 * Animates the pip matrix's vertical translation. Each frame overwrites the MTRANS_Y value with
 * the animated value and keeps scale and skew, then has the controller update its matrix and
 * redraw.
 */
package app.photoeditor.sticker.listener;

import android.animation.ValueAnimator;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Sets the Y translation (matrix value[5]) of the pip matrix and refreshes
public class TranslateYAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final StickerActivity.AnimationController animationHost;

    public TranslateYAnimationUpdater(StickerActivity.AnimationController host) {
        this.animationHost = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float dy = (float) animator.getAnimatedValue();
        float[] t = new float[9];
        animationHost.activity.pipMatrix.getValues(t);
        // The value replaces the old translation rather than adding to it: a translation of 30 and
        // an animated value of 90 give 90, not 120.
        t[5] = dy;
        animationHost.activity.pipMatrix.setValues(t);
        animationHost.updateMatrix(true);
        animationHost.invalidate();
    }
}

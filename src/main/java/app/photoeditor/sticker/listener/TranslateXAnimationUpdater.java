/*
 * Animates the pip matrix's horizontal translation. Each frame overwrites the MTRANS_X value with
 * the animated value and keeps scale and skew, then has the controller update its matrix and
 * redraw.
 */
package app.photoeditor.sticker.listener;

import android.animation.ValueAnimator;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Sets the X translation (matrix value[2]) of the pip matrix and refreshes
public class TranslateXAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final StickerActivity.AnimationController animationHost;

    public TranslateXAnimationUpdater(StickerActivity.AnimationController host) {
        this.animationHost = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float dx = (float) animator.getAnimatedValue();
        float[] t = new float[9];
        animationHost.activity.pipMatrix.getValues(t);
        // The value replaces the old translation rather than adding to it: a translation of 40 and
        // an animated value of 120 give 120, not 160.
        t[2] = dx;
        animationHost.activity.pipMatrix.setValues(t);
        animationHost.updateMatrix(true);
        animationHost.invalidate();
    }
}

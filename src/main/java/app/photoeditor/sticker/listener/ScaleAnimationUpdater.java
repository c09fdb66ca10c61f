/*
 * Turns an animated absolute scale into relative steps from frame to frame and passes each step to
 * the animation controller's applyScale.
 */
package app.photoeditor.sticker.listener;

import android.animation.ValueAnimator;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// Applies the incremental scale between animation frames.
public class ScaleAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final StickerActivity.AnimationController animationHost;

    public ScaleAnimationUpdater(StickerActivity.AnimationController host) {
        this.animationHost = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        // Each step is the ratio to the previous value. Going from 1.0 to 1.5 gives 1.5, then 2.0
        // gives about 1.33, so the steps multiply out to the final value. currentScale must be
        // non-zero when the animation starts.
        float factor = value / this.animationHost.currentScale;
        this.animationHost.currentScale = value;
        StickerActivity.AnimationController.applyScale(this.animationHost, factor);
    }
}

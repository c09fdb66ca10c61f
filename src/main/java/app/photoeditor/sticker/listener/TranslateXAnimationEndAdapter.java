/*
 * The constructor ignores the controller passed in, and the end callback only defers to
 * AnimatorListenerAdapter's empty default, so the end of the animation changes nothing.
 */
package app.photoeditor.sticker.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.sellatia.camera.photoeditor.activity.StickerActivity;

// No-op end listener for an AnimationController animation
public class TranslateXAnimationEndAdapter extends AnimatorListenerAdapter {

    public TranslateXAnimationEndAdapter(StickerActivity.AnimationController host) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
    }
}

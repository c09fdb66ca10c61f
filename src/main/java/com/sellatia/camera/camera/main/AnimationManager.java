package com.sellatia.camera.camera.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Screen animations of the camera module.
 */
public class AnimationManager {
    private static final float FLASH_ALPHA_START = 0.3f;
    private static final float FLASH_ALPHA_END = 0f;
    private static final int FLASH_DURATION = 300;

    private ObjectAnimator mFlashAnim;

    /**
     * The capture flash: the overlay appears at FLASH_ALPHA_START and fades out over 300 ms, then
     * is hidden. A flash still running is cut short by a new one.
     */
    public void startFlashAnimation(final View flashOverlay) {
        if (mFlashAnim != null && mFlashAnim.isRunning()) {
            mFlashAnim.cancel();
        }
        mFlashAnim = ObjectAnimator.ofFloat(flashOverlay, "alpha", FLASH_ALPHA_START, FLASH_ALPHA_END);
        mFlashAnim.setDuration(FLASH_DURATION);
        mFlashAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                flashOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flashOverlay.setAlpha(1f);
                flashOverlay.setVisibility(View.GONE);
            }
        });
        mFlashAnim.start();
    }
}

package net.zalvotix.androidresub.ui.animation;

import android.animation.Animator;

/**
 * Animator listener for callers that only care about the end. Start, cancel and repeat are
 * ignored.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

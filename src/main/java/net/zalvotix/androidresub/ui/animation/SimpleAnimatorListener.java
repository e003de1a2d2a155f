package net.zalvotix.androidresub.ui.animation;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks. Unless onAnimationEnd is overridden, the end of the
 * animation is reported through end().
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    public abstract void end();

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        end();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

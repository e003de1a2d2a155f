/*
 * Static factories for property animations on a view's scale and rotation, each returned unstarted
 * with a fixed duration for the caller to start or combine. The enter animation grows from nothing
 * with an overshoot. The end and transition animations shrink to nothing, and the last one grows
 * from nothing while spinning.
 */
package net.zalvotix.androidresub.ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtil {
    /**
     * Used by the enter, transition and rotate-and-scale animations, in milliseconds.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 1000;
    private static final long DEFAULT_END_ANIMATION_DURATION = 500;


    /**
     * Creates a scale-in animation with a slight overshoot for the target.
     *
     * @param xTarget instance of object to animate
     * @return {@link Animator} instance
     */
    public static Animator createEnterAnimator(Object xTarget) {

        Animator scale = ObjectAnimator.ofPropertyValuesHolder(xTarget,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.2f, 1.0f)
        );
        scale.setDuration(DEFAULT_ANIMATION_DURATION);

        return scale;
    }

    /**
     * Shrinks the target on both axes from full size to nothing over the shorter 500 ms duration.
     */
    public static Animator createEndAnimator(Object xTarget) {

        Animator scale = ObjectAnimator.ofPropertyValuesHolder(xTarget,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 0.f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 0.f)
        );
        scale.setDuration(DEFAULT_END_ANIMATION_DURATION);

        return scale;
    }

    /**
     * Spins one full turn while shrinking to nothing; the SCALE_X holder is added after SCALE_Y,
     * and the order doesn't change the result.
     */
    public static Animator createTransitionAnimator(Object xTarget) {
        PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 360.0f);
        PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 0.f);
        Animator scale = ObjectAnimator.ofPropertyValuesHolder(xTarget,
                valuesHolder1,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 0.f),
                valuesHolder2
        );
        scale.setDuration(DEFAULT_ANIMATION_DURATION);
        return scale;
    }
    /**
     * Mirror of the transition animation: spins one full turn while growing from nothing to full
     * size.
     */
    public static Animator createRotateAndScaleAnimator(Object xTarget) {
        PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 360.0f);
        PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.f, 1.f);
        Animator scale = ObjectAnimator.ofPropertyValuesHolder(xTarget,
                valuesHolder1,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.f, 1.f),
                valuesHolder2
        );
        scale.setDuration(DEFAULT_ANIMATION_DURATION);
        return scale;
    }
}

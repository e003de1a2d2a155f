package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.PathEvaluator;
import net.zalvotix.androidresub.ui.animation.PathPoint;

/**
 * Image that flies along the points of an AnimatorPath while scaling from startScale to endScale.
 * The view waits at the first point; its animator starts index * 100 ms late, so copies with
 * consecutive indexes follow each other, and makes the view fully opaque when it starts.
 */
public class AnimatableImageView extends AppCompatImageView {
    private static final long DURATION = 1000;
    private static final long DELAY_PER_INDEX = 100;

    private final ObjectAnimator mAnimator;

    public AnimatableImageView(Context context, int index, Object[] points, float startScale, float endScale) {
        super(context);
        if (points.length > 0) {
            setLocation((PathPoint) points[0]);
        }
        setScaleX(startScale);
        setScaleY(startScale);

        mAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofObject("location", new PathEvaluator(), points),
                PropertyValuesHolder.ofFloat(View.SCALE_X, startScale, endScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, startScale, endScale));
        mAnimator.setDuration(DURATION);
        mAnimator.setStartDelay(index * DELAY_PER_INDEX);
        mAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * Setter for the "location" property that the animator drives.
     */
    public void setLocation(PathPoint point) {
        setX(point.getX());
        setY(point.getY());
    }

    public Animator getAnimator() {
        return mAnimator;
    }
}

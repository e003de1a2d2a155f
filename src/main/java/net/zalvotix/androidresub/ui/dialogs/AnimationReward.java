/*
 * Plays a burst of copies of one drawable flying along a cubic curve inside a frame layout.
 * playAnimation works out start and end points from the drawable's size. animateObjects builds the
 * curved path, adds one hidden image per copy to the frame, and runs all their animators together.
 * When the set ends, the images are removed from the frame and the optional end listener is
 * called.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;

public class AnimationReward {

    public static void playAnimation(Context context, FrameLayout containerFrame, int animationDrawable, AnimationEndListener animationEndListener) {
        Drawable drawable = context.getResources().getDrawable(animationDrawable);
        // Math.log(1000) is about 6.91, so the duration argument becomes 6 and six images fly.
        // With an intrinsic width of 100 the start x is (int) 359.5 + 614 = 973.
        animateObjects(containerFrame, (int)Math.max(5, Math.log(1000)),
                (int) (409.5f-drawable.getIntrinsicWidth()/2f)+614, (int) (171.5f-drawable.getIntrinsicHeight()/1.5f)+614,
                368, 48,
                animationDrawable,
                0.8f, 0.1f, animationEndListener
        );
    }

    public static void playAnimation(Context context, FrameLayout containerFrame, int animationDrawable) {
        playAnimation(context, containerFrame, animationDrawable, null);
    }

    /**
     * The duration value only sets how many images are created, with at least five; timing comes
     * from each image's own animator.
     */
    private static void animateObjects(final FrameLayout containerFrame, int duration, int startX, int startY, int controlX, int controlY, int animationDrawable, float startScale, float endScale, AnimationEndListener animationEndListener) {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(startX, startY);

        int r = 100;
        float dx = startX-controlX;
        float dy = startY-controlY;
        // Control points sit a third and two thirds of the way from start to end, each shifted 100
        // px right, which bows the curve outward.
        int controlX0 = (int) (startX-dx/3f)+r;
        int controlY0 = (int) (startY-dy/3f);
        int controlX1 = (int) (startX-dx/1.5f)+r;
        int controlY1 = (int) (startY-dy/1.5f);

        path.curveTo(controlX0, controlY0, controlX1, controlY1, controlX, controlY);

        Object[] points = path.getPoints().toArray();
        final List<View> viewsArray = new ArrayList<>();
        List<Animator> animatorList = new ArrayList<>();
        Drawable drawable = containerFrame.getResources().getDrawable(animationDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        AnimatorSet animatorSet = new AnimatorSet();

        // Each image gets its index and the shared path points, so AnimatableImageView can build
        // its own animator from them.
        int elementCount = Math.max(5, duration);
        for (int i=0; i<elementCount; i++) {
            AnimatableImageView image = new AnimatableImageView(containerFrame.getContext(), i, points, startScale, endScale);
            viewsArray.add(image);
            // Images start fully transparent, so they stay invisible until their own animators
            // change them.
            image.setAlpha(0f);
            image.setImageResource(animationDrawable);
            containerFrame.addView(image, layoutParams);
            animatorList.add(image.getAnimator());
        }
        // Running them together starts all copies at once; the set ends only after the last one
        // finishes.
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleanup happens only in onAnimationEnd, and the end listener is called after the
                // images leave the frame.
                for(View view : viewsArray){
                    containerFrame.removeView(view);
                }
                animatorList.clear();
                viewsArray.clear();
                if (animationEndListener != null) {
                    animationEndListener.end();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public interface AnimationEndListener {
        void end();
    }
}

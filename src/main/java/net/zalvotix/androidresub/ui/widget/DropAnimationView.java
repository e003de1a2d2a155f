package net.zalvotix.androidresub.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rains the given drawables down the view once: each drop starts above the top edge at a random
 * x, picks one of the drawables at random and falls past the bottom edge at its own speed.
 */
public class DropAnimationView extends View {
    private static final int DROP_COUNT = 30;
    private static final long DURATION = 3000;

    private final Random mRandom = new Random();
    private final List<Drawable> mDrawables = new ArrayList<>();
    private final List<Drop> mDrops = new ArrayList<>();
    private ValueAnimator mAnimator;
    private float mProgress;

    private static class Drop {
        Drawable drawable;
        float x;
        float startY;
        float distance;
        float rotation;
    }

    public DropAnimationView(Context context) {
        super(context);
    }

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawables(int... drawableIds) {
        mDrawables.clear();
        for (int id : drawableIds) {
            mDrawables.add(getResources().getDrawable(id));
        }
    }

    /**
     * Starts the drop once the view has a size. A running drop starts over.
     */
    public void startAnimation() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::startAnimation);
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        createDrops();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void createDrops() {
        mDrops.clear();
        if (mDrawables.isEmpty()) {
            return;
        }
        for (int i = 0; i < DROP_COUNT; i++) {
            Drop drop = new Drop();
            drop.drawable = mDrawables.get(mRandom.nextInt(mDrawables.size()));
            int height = drop.drawable.getIntrinsicHeight();
            drop.x = mRandom.nextFloat() * getWidth() - drop.drawable.getIntrinsicWidth() / 2f;
            // Drops start up to one view height above the top, so they arrive spread out, and
            // all of them have left through the bottom when the animation ends.
            drop.startY = -height - mRandom.nextFloat() * getHeight();
            drop.distance = getHeight() - drop.startY + height * mRandom.nextFloat();
            drop.rotation = mRandom.nextFloat() * 360f;
            mDrops.add(drop);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null || !mAnimator.isRunning()) {
            return;
        }
        for (Drop drop : mDrops) {
            Drawable drawable = drop.drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            float y = drop.startY + drop.distance * mProgress;
            canvas.save();
            canvas.translate(drop.x, y);
            canvas.rotate(drop.rotation + 180f * mProgress, width / 2f, height / 2f);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}

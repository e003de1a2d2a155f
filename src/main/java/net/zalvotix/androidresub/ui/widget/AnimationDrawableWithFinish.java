package net.zalvotix.androidresub.ui.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * AnimationDrawable that reports when a one-shot pass has shown its last frame for that frame's
 * duration. While it loops (oneShot false) nothing is reported; switching it to one-shot lets the
 * current pass finish and then report.
 */
public class AnimationDrawableWithFinish extends AnimationDrawable {

    public interface IAnimationFinishListener {
        void onAnimationFinished();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAnimationFinishListener mAnimationFinishListener;

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimationFinishListener != null) {
                mAnimationFinishListener.onAnimationFinished();
            }
        }
    };

    public void setAnimationFinishListener(IAnimationFinishListener listener) {
        mAnimationFinishListener = listener;
    }

    /**
     * Called by the frame scheduler to advance one frame.
     */
    @Override
    public void run() {
        super.run();
        int lastFrame = getNumberOfFrames() - 1;
        if (isOneShot() && getCurrent() == getFrame(lastFrame)) {
            mHandler.removeCallbacks(mFinishRunnable);
            mHandler.postDelayed(mFinishRunnable, getDuration(lastFrame));
        }
    }
}

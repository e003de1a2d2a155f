/*
 * Counts down once a second to a target date. It forwards each tick and the finish to a listener
 * that it holds only weakly. It also remembers the target time and whether the countdown ran to
 * its end.
 */
package net.zalvotix.androidresub.ui.util;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class NextPrizeCountdownTimer extends CountDownTimer {
    private final long mNextBonusTime;
    /**
     * Weak, so the timer does not keep the listener alive; once the listener is collected, ticks
     * and the finish are dropped silently.
     */
    private final WeakReference<Listener> mListenerRef;

    /**
     * Set only in onFinish, so cancelling the timer leaves it false.
     */
    private final AtomicBoolean mIsFinished = new AtomicBoolean();

    public NextPrizeCountdownTimer(final Date nextPrizeDate, final Listener listener) {
        // Length is the time left at construction: a date 90 s ahead gives 90000 ms, or about 90
        // ticks at 1000 ms.
        super(nextPrizeDate.getTime() - System.currentTimeMillis(), 1000);
        mListenerRef = new WeakReference<Listener>(listener);
        mNextBonusTime = nextPrizeDate.getTime();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Listener listener = mListenerRef.get();
        if (listener != null)
            listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        mIsFinished.set(true);
        Listener listener = mListenerRef.get();
        if (listener != null)
            listener.onFinish();
    }

    public long getNextBonusTime() {
        return mNextBonusTime;
    }

    public boolean isFinished() {
        return mIsFinished.get();
    }

    public interface Listener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}

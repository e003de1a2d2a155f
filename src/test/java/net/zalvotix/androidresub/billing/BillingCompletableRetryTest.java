/*
 * Runs BillingCompletableRetry on a Completable that fails on every subscription and counts the
 * subscriptions. RxJava's computation scheduler is swapped for a TestScheduler, so each retry wait
 * can be stepped through exactly.
 */
package net.zalvotix.androidresub.billing;

import static org.junit.Assert.assertEquals;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The verification retry of store purchases: its waits and its end. */
public class BillingCompletableRetryTest {

    private final TestScheduler mScheduler = new TestScheduler();
    private final AtomicInteger mAttempts = new AtomicInteger();

    @Before
    public void useTestClock() {
        // Timed operators default to the computation scheduler; every request for it now returns
        // the test clock, which moves only when advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> mScheduler);
    }

    @After
    public void reset() {
        // Restores the real schedulers so the handler does not leak into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void retriesAfter2To32SecondsThenEndsWithUnknownHost() {
        TestObserver<Void> observer = failing(new IOException()).test();
        // Waits double from 2 s: subscription 1 happens at once, then subscriptions 2 to 6 follow
        // after 2, 4, 8, 16 and 32 s.
        for (int wait : new int[] {2, 4, 8, 16, 32}) {
            int attempts = mAttempts.get();
            // One second short of each wait nothing has resubscribed; the last second brings
            // exactly one new attempt.
            mScheduler.advanceTimeBy(wait - 1, TimeUnit.SECONDS);
            assertEquals(attempts, mAttempts.get());
            mScheduler.advanceTimeBy(1, TimeUnit.SECONDS);
            assertEquals(attempts + 1, mAttempts.get());
        }
        // One attempt plus five retries; after the last, the IOException is reported as an
        // UnknownHostException.
        assertEquals(6, mAttempts.get());
        observer.assertError(UnknownHostException.class);
    }

    @Test
    public void unknownHostEndsAtOnce() {
        // The error comes out without the original message, so it is not the exception that was
        // thrown.
        failing(new UnknownHostException("store")).test().assertError(
                e -> e instanceof UnknownHostException && e.getMessage() == null);
        assertEquals(1, mAttempts.get());
    }

    private Completable failing(Exception error) {
        // doOnSubscribe sits before the transformer, so each resubscription the retry makes is
        // counted once.
        return Completable.error(error).doOnSubscribe(d -> mAttempts.incrementAndGet())
                .compose(BillingCompletableRetry.newInstance());
    }
}

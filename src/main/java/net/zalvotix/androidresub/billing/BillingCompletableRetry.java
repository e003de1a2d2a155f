/*
 * Resubscribes a failing Completable with exponentially growing delays, up to retryCount times;
 * newInstance uses five.
 */
package net.zalvotix.androidresub.billing;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;

import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class BillingCompletableRetry implements CompletableTransformer {

    public static BillingCompletableRetry newInstance() {
        return new BillingCompletableRetry(5);
    }

    private final int retryCount;

    public BillingCompletableRetry(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        return upstream.retryWhen(
                errors -> errors.zipWith(Flowable.range(1, retryCount + 1), (e, integer) -> {
                    if (e instanceof UnknownHostException || integer > retryCount) {
                        throw new UnknownHostException();
                    }
                    return integer;
                }).flatMap(retryCount -> Flowable.timer((long) Math.pow(2, retryCount), TimeUnit.SECONDS))
        );
    }
}

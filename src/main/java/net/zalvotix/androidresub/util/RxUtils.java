package net.zalvotix.androidresub.util;

import io.reactivex.Maybe;

public final class RxUtils {
    private RxUtils() {
    }

    /**
     * Null becomes an empty Maybe, because Maybe.just rejects null.
     */
    public static <T> Maybe<T> ofNullable(final T nullable) {
        if(nullable == null) {
            return Maybe.empty();
        }
        return Maybe.just(nullable);
    }
}

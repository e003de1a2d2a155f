/*
 * Keeps one lazily made instance whose FirebaseWrapper comes from the first context given; later
 * contexts are ignored. Both track overloads end in FirebaseWrapper.track. The varargs one first
 * turns the alternating key/value strings into a map through AnalyticsProvider.mapOf.
 * trackStatically reads the shared instance without locking and drops the event when none exists
 * yet.
 */
package net.zalvotix.androidresub;

import android.content.Context;

import java.util.Map;

import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;

/**
 * Short diagnostic events with alternating key/value parameters, passed to FirebaseWrapper.
 */
public class TrackerUtil {

    private static TrackerUtil sInstance;

    private final FirebaseWrapper mFirebaseWrapper;

    private TrackerUtil(Context context) {
        mFirebaseWrapper = FirebaseWrapper.get(context);
    }

    public static synchronized TrackerUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackerUtil(context);
        }
        return sInstance;
    }

    /**
     * Creates the shared instance, so trackStatically can be used.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Does nothing before init or getInstance has been called.
     */
    public static void trackStatically(String event, String... keyValues) {
        // Read once into a local, so the null check and the call use the same instance.
        final TrackerUtil trackerUtil = sInstance;
        if (trackerUtil != null) {
            trackerUtil.track(event, keyValues);
        }
    }

    public static Map<String, String> mapOf(String... keyValues) {
        return AnalyticsProvider.mapOf(keyValues);
    }

    public void track(String event, String... keyValues) {
        track(event, mapOf(keyValues));
    }

    public void track(String event, Map<String, String> params) {
        mFirebaseWrapper.track(event, params);
    }
}

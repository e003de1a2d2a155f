/*
 * Wraps Leanplum event tracking in a lazily created singleton. get must run once before track, so
 * that Leanplum has a context. Both track overloads pass the event and its parameters straight to
 * Leanplum.
 */
package net.zalvotix.androidresub.marketing;

import android.content.Context;

import com.leanplum.Leanplum;

import java.util.Map;

/**
 * Sends events to Leanplum.
 */
public class LeanplumWrapper {

    private static LeanplumWrapper sInstance;

    private LeanplumWrapper() {
    }

    /**
     * One shared instance. The first call gives Leanplum the application context.
     */
    public static synchronized LeanplumWrapper get(Context context) {
        if (sInstance == null) {
            // Only the application context is passed on, so an activity given here is not what
            // Leanplum receives.
            Leanplum.setApplicationContext(context.getApplicationContext());
            sInstance = new LeanplumWrapper();
        }
        return sInstance;
    }

    public void track(String event) {
        Leanplum.track(event);
    }

    public void track(String event, Map<String, ?> params) {
        Leanplum.track(event, params);
    }
}

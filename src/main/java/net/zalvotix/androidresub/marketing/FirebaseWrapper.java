package net.zalvotix.androidresub.marketing;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * Diagnostic event tracking. Firebase Analytics is not on this build's class path, so events and
 * their parameters are written to the log under the "FirebaseWrapper" tag instead of being sent.
 */
public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";

    private static FirebaseWrapper sInstance;

    private FirebaseWrapper() {
    }

    /**
     * One shared instance; the context is not kept.
     */
    public static synchronized FirebaseWrapper get(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseWrapper();
        }
        return sInstance;
    }

    public void track(String event) {
        track(event, Collections.<String, String>emptyMap());
    }

    public void track(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }
}

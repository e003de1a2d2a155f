// Stand-in for the MoPub SDK (not served by any registry): initialization only reports that it
// has finished; no ads are ever served.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    private static final String TAG = "MoPub";

    /**
     * Reports the end of initialization to the listener on the main thread.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        Log.d(TAG, "initializeSdk " + configuration.getAdUnitId());
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }
}

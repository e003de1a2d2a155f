package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.util.Log;

import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.SendStWAnaliticsActionOneShot;

/**
 * Sends analytics events through the one-shot intent service.
 */
public class InAnalyticsAPI {

    /**
     * Service caller
     * @param context - context used to reach the service
     * @param name - name of event
     * @param data - event data
     */
    public static void logEvent(Context context,String name, String data)
    {
        // Nothing is sent from here. The event goes to OneShotIntentService as an action, with its
        // data already formatted as one string.
        Log.d(TAG, "logEvent: " + name + " " + data);
        OneShotIntentService.sendActionToService(context, new SendStWAnaliticsActionOneShot(name,data));
    }

    private static final String TAG = "InAnalyticsAPI";

    /**
     * Static entry points only, so this class is never instantiated.
     */
    private InAnalyticsAPI()
    {}

}

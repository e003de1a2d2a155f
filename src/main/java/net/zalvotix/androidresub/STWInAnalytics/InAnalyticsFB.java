/*
 * Sends events to Facebook's AppEventsLogger. Each map entry becomes a string parameter in a
 * Bundle. FacebookId and UserId are added when Initialize reports a user. The no-parameter
 * overload calls the map overload with an empty map, so both overloads get the enable check and
 * the id fields.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.model.initialize.Initialize;

public class InAnalyticsFB extends InAnalyticsBase {

    AppEventsLogger logger;
    public InAnalyticsFB(Context context)
    {
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> hashMap) {
        // When this backend is disabled through InAnalytics.setEnable, the event is dropped before
        // any Bundle is built.
        if (!enable) return;

        Bundle bundle = new Bundle();

        // toString is called on every key and value, so a null key or value throws here.
        for (Map.Entry<String, String> item : hashMap.entrySet()) {
            bundle.putString(item.getKey().toString(), item.getValue().toString());
        }

        // The ids are added after the caller's parameters, so a caller key named FacebookId or
        // UserId is overwritten.
        tryAddFacebookId(bundle);
        logger.logEvent(eventName, bundle);
    }


    @Override
    public void logEvent(String eventName)
    {
        logEvent(eventName, new HashMap<String, String>());
    }

    /**
     * add facebook id and user id to analytics
     * @param bundle event parameters to extend
     */
    private void tryAddFacebookId(Bundle bundle) {
        // Adds nothing if Initialize.get(true) or its user is null. UserId is still added when the
        // Facebook name is null.
        if (Initialize.get(true) != null) {
            if (Initialize.get(true).getUser() != null) {

                String facebookId = Initialize.get(true).getUser().getFacebookName();
                if (facebookId != null) {
                    bundle.putString("FacebookId", facebookId);
                }
                bundle.putString("UserId", Initialize.get(true).getUserId());
                Log.d("FacebookAnalytics", "Add userid:" + Initialize.get(true).getUserId());
            }
        }
    }
}

/*
 * Keeps one shared analytics object that passes every event on to a list of backends. getInstance
 * builds that list through InAnalyticsBuilder, with Facebook first and then Kochava. Both logEvent
 * overloads walk the list in order. setEnable switches a single backend on or off by position.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class InAnalytics {
    public static final boolean SEND_EVENTS = true;
    public enum Analytics
    {
        FACEBOOK,
        KOCHAVA
    }
    private List<InAnalyticsBase> inAnalyticsBaseList;
    private static InAnalytics ourInstance;
    /**
     * Builds the instance on the first call only. Later calls ignore their context and return the
     * same object.
     */
    public static InAnalytics getInstance(Context context) {
        if (ourInstance == null)
        {
            return ourInstance = new InAnalyticsBuilder(context)
                    .addAnalytics(InAnalyticsType.Facebook)
                    .addAnalytics(InAnalyticsType.Kochava)
                    .build();
        }
        return ourInstance;

    }

    public InAnalytics(List<InAnalyticsBase> inAnalyticsBaseList) {
        this.inAnalyticsBaseList = inAnalyticsBaseList;
    }

    public void logEvent(String eventName)
    {
        // Each backend checks its own enable flag, so a disabled backend still receives the call
        // and then drops it.
        for (InAnalyticsBase analytics:
             inAnalyticsBaseList) {
                analytics.logEvent(eventName);
        }
    }

    public void logEvent(String eventName, Map<String, String> hashMap)
    {
        for (InAnalyticsBase analytics:
                inAnalyticsBaseList) {
            analytics.logEvent(eventName, hashMap);
        }
    }

    public void setEnable(Analytics type, boolean val)
    {
        Log.d("MYTAG", "Enabled: " + val);
        // The enum ordinal is used as a list index, so FACEBOOK (0) and KOCHAVA (1) must match the
        // Facebook-then-Kochava order set in getInstance. An ordinal past the end of the list is
        // ignored.
        if (type.ordinal() < inAnalyticsBaseList.size())
        {
            inAnalyticsBaseList.get(type.ordinal()).enable = val;
        }
    }

}

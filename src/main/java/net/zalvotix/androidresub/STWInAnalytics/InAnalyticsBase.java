package net.zalvotix.androidresub.STWInAnalytics;

import java.util.Map;

/**
 * One analytics backend. While enable is false the backend drops the events it is given.
 */
public abstract class InAnalyticsBase {
    public boolean enable = InAnalytics.SEND_EVENTS;

    public abstract void logEvent(String eventName);

    public abstract void logEvent(String eventName, Map<String, String> hashMap);
}

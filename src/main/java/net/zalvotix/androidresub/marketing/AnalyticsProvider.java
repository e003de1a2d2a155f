/*
 * Process-wide analytics entry point: get creates one instance on the first call and returns it
 * afterward, and every user or event call checks mEnabled before anything is sent. User id and
 * attributes go to the static Leanplum API, while events go through the LeanplumWrapper built from
 * the Application.
 */
package net.zalvotix.androidresub.marketing;

import android.app.Application;

import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

/**
 * Marketing analytics for the user and its events, sent through Leanplum. While switched off by
 * set(false), events and attributes are dropped.
 */
public class AnalyticsProvider {

    private static final String EMAIL_ATTRIBUTE = "Email";
    private static final String PUSH_ATTRIBUTE = "Push Notifications";

    /**
     * Created lazily under get's class lock, so concurrent first calls still make only one
     * instance; the Application passed to later calls is ignored.
     */
    private static AnalyticsProvider sInstance;

    private final LeanplumWrapper mLeanplum;
    /**
     * Starts true, so calls are sent until set(false); switching off only drops later calls, not
     * ones already sent.
     */
    private boolean mEnabled = true;

    private AnalyticsProvider(Application application) {
        mLeanplum = LeanplumWrapper.get(application);
    }

    public static synchronized AnalyticsProvider get(Application application) {
        if (sInstance == null) {
            sInstance = new AnalyticsProvider(application);
        }
        return sInstance;
    }

    /**
     * Builds a map from alternating keys and values: mapOf("a", "1", "b", "2") gives {a=1, b=2}.
     * An odd last key is dropped.
     */
    public static Map<String, String> mapOf(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // The i + 1 bound stops before an unpaired last key, e.g. ("a", "1", "b") gives {a=1}; a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public void set(boolean enabled) {
        mEnabled = enabled;
    }

    public void setUserId(String userId) {
        if (mEnabled) {
            Leanplum.setUserId(userId);
        }
    }

    public void setUserEmail(String email) {
        setCustomUserAttribute(EMAIL_ATTRIBUTE, email);
    }

    public void setCustomUserAttribute(String name, Object value) {
        if (mEnabled) {
            // Each call sends a map holding just this one attribute.
            Map<String, Object> attributes = new HashMap<>();
            attributes.put(name, value);
            Leanplum.setUserAttributes(attributes);
        }
    }

    public void setUserPushNotificationSubscribed() {
        // Both methods write the same attribute name, so the latest call decides its value.
        setCustomUserAttribute(PUSH_ATTRIBUTE, true);
    }

    public void setUserPushNotificationUnsubscribed() {
        setCustomUserAttribute(PUSH_ATTRIBUTE, false);
    }

    public void track(String event, Map<String, ?> properties) {
        if (mEnabled) {
            mLeanplum.track(event, properties);
        }
    }
}

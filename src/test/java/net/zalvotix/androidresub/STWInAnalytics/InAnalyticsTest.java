/*
 * Checks that one launch sends its app-launch event to the Facebook SDK while the other backend,
 * switched off in the server's message settings, logs nothing for it; both are seen only through
 * Robolectric's captured log.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import net.zalvotix.androidresub.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The launch's analytics event and the backends that the server's settings switch. */
@RunWith(RobolectricTestRunner.class)
public class InAnalyticsTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void launchEventReachesEnabledBackendsAndSkipsDisabledOne() throws Exception {
        // Debug mode with APP_EVENTS makes the SDK write app events to the log, where ShadowLog
        // sees them.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Set before the launch so the settings the app fetches already have it off.
        app.server.messages().setKochavaAnalytics(false);
        app.lobby();
        assertNotNull(AppRule.waitFor(() -> logged("FacebookSDK.AppEvents", "AppLaunched") ? true : null));
        // One more round lets any late event reach the log before its absence is checked.
        AppRule.settle();
        assertFalse(logged("KochavaFeature", "event AppLaunched"));
        // Static SDK state, so it is removed to keep it out of later tests.
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}

/*
 * Starts LaunchActivity against a GameServer set up to refuse in one way per test, then waits by
 * polling the main looper for the dialog the launch shows. The cases are a failed connection, an
 * app version below the minimum, an unverified device, and the device and user limits reached
 * while signing in with a code. Dialogs are found through ShadowDialog's latest dialog or by
 * fragment tag, and each wait gives up with null after 200 rounds.
 */
package net.zalvotix.androidresub.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.ui.SlotsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch's error paths, each through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void noAnswerShowsConnectionError() throws Exception {
        // Replaces the address AppRule set before the activity is built, so the launch's first
        // request fails to connect; the rule clears the property afterwards.
        System.setProperty(Client.SERVER_ADDRESS_SETTING, "http://127.0.0.1:9");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(activity.getString(R.string.dialog_message_cant_connect), dialogMessage());
    }

    @Test
    public void versionTooLowShowsBadVersion() throws Exception {
        // A minimum above the app's own version makes the server report the app as too old.
        app.server.setMinimumVersion("99.0");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals("This version of the app is no longer supported. Please update it to keep playing.",
                dialogMessage());
        // The title view's id comes from AppCompat's alert dialog layout.
        assertEquals("Update required", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void unverifiedDeviceShowsUnverifiedDialog() throws Exception {
        // The launch stops at this dialog; the null check below confirms that it never opened
        // another screen.
        app.server.setDeviceVerified(false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNotNull(waitForFragment(activity, "UNVERIFIED_DIALOG"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void overLimitSignInsShowTheirDialogs() throws Exception {
        app.server.setDeviceVerified(false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The sign-ins below need the launch to be waiting at this dialog first.
        waitForFragment(activity, "UNVERIFIED_DIALOG");

        // Each sign-in meets whichever limit the server is set to at that moment.
        app.server.setOverLimit("OVER_LIMIT_DEVICES");
        signInWithHostedCode(activity, "device-code");
        Fragment devices = waitForFragment(activity, "OVER_LIMIT_DEVICES");
        assertEquals(activity.getString(R.string.youve_reached_maximum_of_5_devices), fragmentText(devices));
        // Both limits come under the same tag, so the first dialog is removed at once with
        // commitNow, and the next wait finds only the new one.
        activity.getSupportFragmentManager().beginTransaction().remove(devices).commitNow();

        app.server.setOverLimit("OVER_LIMIT_USERS");
        signInWithHostedCode(activity, "user-code");
        Fragment users = waitForFragment(activity, "OVER_LIMIT_DEVICES");
        assertEquals(activity.getString(R.string.youv_reached_maximum_of_5_users), fragmentText(users));
    }

    /** What the hosted sign-in's redirect hands the presenter. */
    private static void signInWithHostedCode(LaunchActivity activity, String code) throws Exception {
        // The presenter is a private field declared on SlotsActivity, so reflection reads it from
        // the LaunchActivity instance.
        java.lang.reflect.Field field = SlotsActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        ((GeneralContract.Presenter<?>) field.get(activity)).authCognito(code);
    }

    private static String fragmentText(Fragment fragment) {
        // requireDialog() throws when no dialog exists; waitForFragment has already required one.
        Dialog dialog = ((DialogFragment) fragment).requireDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Fragment waitForFragment(LaunchActivity activity, String tag) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            AppRule.settle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // A DialogFragment can be found by tag before its dialog exists, so the dialog is
            // required as well.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static String dialogMessage() throws InterruptedException {
        // The latest dialog is only the last one created, so it must also be showing.
        for (int i = 0; i < 200; i++) {
            AppRule.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // android.R.id.message is the message view of the alert dialog layouts.
                return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }
}

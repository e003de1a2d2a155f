/*
 * Checks that a promo code carried in an intent's "PROMO_CODE" extra is redeemed with the server
 * and shows in the lobby's token counter. It covers both a code arriving through LaunchActivity
 * with a notification and one reaching an already open LobbyActivity through onNewIntent. A second
 * test stops the server first and looks for the connection-lost dialog among every dialog shown.
 */
package net.zalvotix.androidresub.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A notification's promo code, redeemed with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void notificationCodeIsRedeemedBeforeTheLaunchGoesOn() throws Exception {
        // The plain lobby opened first sends no promo request, since exactly one is counted after
        // the notification launch.
        app.lobby();
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("id", 7).putExtra("PROMO_CODE", "SPRING500");
        LobbyActivity lobby = app.lobby(notification);
        // The counter already reads 10,500 when app.lobby returns, so redemption finished before
        // the lobby was handed back.
        assertEquals("10,500", ((TextView) lobby.findViewById(R.id.lobby_token_counter)).getText().toString());
        // Pending work is settled before counting, so a second redemption of the same code would
        // make the count 2 and fail.
        AppRule.settle();
        assertEquals(1, app.server.messages().requests("promocode").size());

        // A code that reaches the open lobby: its counter shows the redeemed tokens.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(lobby,
                new Intent(lobby, LobbyActivity.class).putExtra("PROMO_CODE", "WELCOME1000"));
        TextView tokens = lobby.findViewById(R.id.lobby_token_counter);
        // The lambda answers null, not false, while the counter differs; assertNotNull then fails
        // if waitFor gives back null.
        assertNotNull(AppRule.waitFor(() -> "11,500".equals(tokens.getText().toString()) ? true : null));
    }

    @Test
    public void codeThatCannotReachTheServerShowsConnectionLost() throws Exception {
        LobbyActivity lobby = app.lobby();
        app.server.stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(lobby,
                new Intent(lobby, LobbyActivity.class).putExtra("PROMO_CODE", "SPRING500"));
        // The promo request's own code shows (then the values fetched after it fail too).
        String message = lobby.getString(R.string.we_couldnt_get_a_connection_to_the_network, 0, 200);
        // Every shown dialog is searched rather than the latest, because the requests that fail
        // after the promo one open further dialogs.
        assertNotNull(AppRule.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))
                ? true : null));
    }
}

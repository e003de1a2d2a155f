/*
 * Checks the connect screen a guest reaches from the lobby, through the friends billboard found
 * with Players.billboard or through the dashboard's sign-in popup. Each test follows the started
 * activities with app.follow and ends back on the lobby, whether the user skips, backs out or
 * signs in.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.LobbyHero;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Facebook connect screen that a guest's friends billboard opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SecondFacebookLoginActivityTest {

    /**
     * A new AppRule per test method, as JUnit makes a new test instance for each.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void connectOpensTheSignInAndSkipAndBackGoToTheLobby() throws Exception {
        LobbyActivity lobby = app.lobby();
        SecondFacebookLoginActivity connect = open(lobby);
        // Tapping the welcome text opens the sign-in as a dialog whose content is a WebView, while
        // the connect screen stays open beneath it.
        connect.findViewById(R.id.fconnect_welcome_text).performClick();
        AppRule.settle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn.isShowing());
        assertTrue(((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        assertFalse(connect.isFinishing());

        // Skip is called with a null View and leads to the lobby; a second connect screen is then
        // opened from that lobby to test back.
        connect.skipLogin(null);
        connect = open(app.follow(connect, LobbyActivity.class));
        connect.onBackPressed();
        app.follow(connect, LobbyActivity.class);
    }

    @Test
    public void signInPopupOpensTheConnectScreenAndASignInLeadsToTheLobbyAlone() throws Exception {
        LobbyActivity lobby = app.lobby();
        // A guest's dashboard button shows the sign-in popup; its tap opens the connect screen.
        lobby.findViewById(R.id.lobby_dashboard_button).performClick();
        // Waits for a dialog that is both present and showing, so a dialog that closed earlier is
        // not taken.
        Dialog popup = AppRule.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        // The content view's first child holds the popup's views; child 1 is the part that opens
        // the connect screen.
        ViewGroup holder = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        holder.getChildAt(1).performClick();
        SecondFacebookLoginActivity connect = app.follow(lobby, SecondFacebookLoginActivity.class);

        // Signing in through the presenter ends the connect screen in the lobby.
        connect.presenter.authCognito("player");
        app.follow(connect, LobbyActivity.class);
        AppRule.settle();
        // After settling, the connect screen started nothing more, so only the one lobby followed
        // the sign-in.
        assertNull(shadowOf(connect).getNextStartedActivity());
        // The sign-in left the user no longer a guest.
        assertFalse(InitializeUtil.isUserGuest());
    }

    /**
     * The friends billboard is the guest's way from the lobby to the connect screen.
     */
    private SecondFacebookLoginActivity open(LobbyActivity lobby) throws InterruptedException {
        Players.billboard(lobby, LobbyHero.Actions.FRIENDS).performClick();
        return app.follow(lobby, SecondFacebookLoginActivity.class);
    }
}

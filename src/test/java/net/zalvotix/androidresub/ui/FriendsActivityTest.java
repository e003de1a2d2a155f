/*
 * Robolectric tests of `FriendsActivity`, reached through the lobby billboard's FRIENDS action.
 * `open` creates other players, signs the user in, records that Facebook may share friends,
 * follows into the screen and fills `mFriends` and `mList`, which every test then reads. Row 0 of
 * the list is a header holding the hint and the gift-all and refresh controls, and friend i sits
 * at row i + 1. Gift results are checked against the server through `Players.waitingGift`, and
 * `@After` clears the Facebook token so that a session from the refresh test does not carry into
 * the next test.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.Arrays;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.facebook.FacebookAccessPermissionsPrefs;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.LobbyHero;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The friends screen from the lobby's billboard: the list, gifts to one and to all, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FriendsActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Player ids in the order `open` created them; index i matches list row i + 1.
     */
    private String[] mFriends;
    /**
     * Set by `open`, and set again when a test reopens the screen, so the lambdas passed to
     * `waitFor` read the current list.
     */
    private ListView mList;

    @Test
    public void listShowsTheOtherPlayers() throws Exception {
        open(2);
        // Two players give three rows: the header plus one per friend.
        assertEquals(3, mList.getChildCount());
        assertEquals(View.VISIBLE, mList.getChildAt(0).findViewById(R.id.friend_row_all).getVisibility());
        assertEquals("Send a gift", text(mList.getChildAt(0), R.id.friends_send_row_text));
        for (int i = 0; i < 2; i++) {
            View row = mList.getChildAt(i + 1);
            assertEquals("Guest " + mFriends[i], text(row, R.id.friend_name));
            assertEquals("Level 1", text(row, R.id.friend_level));
            assertEquals(false, sent(row));
        }
    }

    @Test
    public void sendGivesOneFriendAGift() throws Exception {
        open(2);
        mList.getChildAt(1).findViewById(R.id.friend_send_gift_holder).performClick();
        // The lambda yields null until the row shows as sent, so a non-null result means the state
        // was reached.
        assertNotNull(AppRule.waitFor(() -> sent(mList.getChildAt(1)) ? true : null));
        assertEquals(false, sent(mList.getChildAt(2)));
        // `waitingGift` takes the recipient, then the sender; one gift is worth 100.
        assertEquals(100, Players.waitingGift(app, mFriends[0], InitializeUtil.getUserId()));
        // Only the clicked row's friend got a gift.
        assertEquals(0, Players.waitingGift(app, mFriends[1], InitializeUtil.getUserId()));
    }

    @Test
    public void giftAllGivesEveryFriendAGift() throws Exception {
        open(2);
        mList.getChildAt(0).findViewById(R.id.send_all).performClick();
        // Gift-all has to mark both friend rows as sent.
        assertNotNull(AppRule.waitFor(() -> sent(mList.getChildAt(1)) && sent(mList.getChildAt(2)) ? true : null));
        for (String friend : mFriends) {
            assertEquals(100, Players.waitingGift(app, friend, InitializeUtil.getUserId()));
        }
    }

    /** The list was loaded before the user's gift went from another device: the second is refused. */
    @Test
    public void refusedGiftShowsAsSent() throws Exception {
        open(1);
        // The user's gift reaches the server after the list has loaded, so the row still offers
        // sending.
        Players.gift(app, InitializeUtil.getUserId(), mFriends[0]);
        mList.getChildAt(1).findViewById(R.id.friend_send_gift_holder).performClick();
        assertNotNull(AppRule.waitFor(() -> sent(mList.getChildAt(1)) ? true : null));
        // The count stays at 100 rather than 200 because the server refuses the second gift, yet
        // the row still ends as sent.
        assertEquals(100, Players.waitingGift(app, mFriends[0], InitializeUtil.getUserId()));
    }

    /**
     * The refresh asks Facebook: without a session its login opens, which the user cancels; with
     * one its token refresh, which fails without a network. Either leaves the list as it was.
     */
    @Test
    public void refreshEndsInFacebooksCancelOrError() throws Exception {
        FriendsActivity friends = open(1);
        mList.getChildAt(0).findViewById(R.id.refresh).performClick();
        // With no token, refresh starts Facebook's login for a result.
        ShadowActivity.IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // Returning RESULT_CANCELED plays the user backing out of the login.
        shadowOf(friends).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        AppRule.settle();
        assertEquals("You should allow Friend's permission", ShadowToast.getTextOfLatestToast());

        // A current token that grants `user_friends` sends the next refresh down the token-refresh
        // path instead of the login.
        AccessToken.setCurrentAccessToken(new AccessToken("token", friends.getString(R.string.facebook_app_id),
                "42", Arrays.asList("email", "user_friends"), null, null, null, null, null, null));
        mList.getChildAt(0).findViewById(R.id.refresh).performClick();
        // The permission toast is still the latest one, so the wait keys on the "Failed" prefix of
        // the new toast.
        assertNotNull(AppRule.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed") ? true : null));
        assertEquals("Failed to refresh access token", ShadowToast.getTextOfLatestToast());
        // Still the header plus the one friend, as before the refresh.
        assertEquals(2, mList.getChildCount());
    }

    /** No other players, or friends the user did not let Facebook share: the invite hint alone. */
    @Test
    public void emptyOrHiddenFriendsShowOnlyTheInviteHint() throws Exception {
        FriendsActivity friends = open(0);
        // With no other players, only the header row is listed, showing the hint and hiding the
        // gift-all controls.
        assertEquals(1, mList.getChildCount());
        assertEquals(View.VISIBLE, mList.getChildAt(0).findViewById(R.id.friend_row_hint).getVisibility());
        assertEquals(View.GONE, mList.getChildAt(0).findViewById(R.id.friend_row_all).getVisibility());

        // A player now exists, but the user has declined to share friends, so the reopened list
        // must again hold only the header.
        Players.player(app, "device-1");
        new FacebookAccessPermissionsPrefs(friends).friendPermissionDeclined();
        friends.findViewById(R.id.return_to_lobby).performClick();
        LobbyActivity lobby = app.follow(friends, LobbyActivity.class);
        Players.billboard(lobby, LobbyHero.Actions.FRIENDS).performClick();
        friends = app.follow(lobby, FriendsActivity.class);
        mList = friends.findViewById(R.id.friend_list);
        AppRule.waitFor(() -> mList.getChildCount() > 0 ? true : null);
        // Lets the rest of the list bind, so a second row would be counted if one were shown.
        AppRule.settle();
        assertEquals(1, mList.getChildCount());
    }

    @After
    public void endFacebookSession() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Opens the friends of a signed-in user who let Facebook share friends, among other players. */
    private FriendsActivity open(int players) throws Exception {
        // Ids are made on devices "device-0", "device-1" and so on; with 0 players the array is
        // empty.
        mFriends = new String[players];
        for (int i = 0; i < players; i++) {
            mFriends[i] = Players.player(app, "device-" + i);
        }
        LobbyActivity lobby = Players.signedIn(app);
        // The permission is recorded before the billboard opens the screen.
        new FacebookAccessPermissionsPrefs(lobby).friendPermissionAllowed();
        Players.billboard(lobby, LobbyHero.Actions.FRIENDS).performClick();
        FriendsActivity friends = app.follow(lobby, FriendsActivity.class);
        mList = friends.findViewById(R.id.friend_list);
        // The wait covers the first row only; `settle` then lets the remaining rows bind before
        // tests count them.
        AppRule.waitFor(() -> mList.getChildCount() > 0 ? true : null);
        AppRule.settle();
        return friends;
    }

    /**
     * A row counts as sent only when the sent mark is visible and the send control is gone; either
     * one alone does not count.
     */
    private static boolean sent(View row) {
        return row.findViewById(R.id.gift_sent).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.friend_send_gift_holder).getVisibility() == View.GONE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * One Robolectric test of `GiftsActivity`. A friend created on another device sends the signed-in
 * user a gift; the user then goes from the lobby to the friends screen and on to the gifts screen,
 * reads the gift row and the summary message, and accepts. The test checks the claimed label and
 * the server's gift queue, then goes back and checks that the lobby balance rose by the gift and
 * that the entries fragment appears.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.ui.fragments.MyEntriesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gifts screen, opened from the friends, with a gift that a friend sent from another device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GiftsActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void receivedGiftIsListedAndClaimedIntoTheBalance() throws Exception {
        String friend = Players.player(app, "device-0");
        LobbyActivity lobby = Players.signedIn(app);
        // The gift goes from the friend to the user before the screens open, so the list has it
        // when it loads.
        Players.gift(app, friend, InitializeUtil.getUserId());
        Players.billboard(lobby, LobbyHero.Actions.FRIENDS).performClick();
        FriendsActivity friends = app.follow(lobby, FriendsActivity.class);
        friends.findViewById(R.id.open_gifts).performClick();
        GiftsActivity gifts = app.follow(friends, GiftsActivity.class);

        ViewGroup rows = gifts.findViewById(R.id.gifts_list_layout);
        assertNotNull(AppRule.waitFor(() -> rows.getChildCount() > 0 ? true : null));
        assertEquals("Guest " + friend, text(rows.getChildAt(0), R.id.friend_name));
        assertEquals("100 coins", text(rows.getChildAt(0), R.id.friend_gift));
        // The message counts one friend at 100 coins each, 100 in all.
        assertEquals("You have gifts from 1 friends! Each gift is worth 100 coins, 100 coins in all.",
                text(gifts.getWindow().getDecorView(), R.id.gifts_has_gifts_message));

        Players.tap(gifts.findViewById(R.id.gifts_has_gifts_accept));
        View label = gifts.findViewById(R.id.gift_label);
        // The label appears only after the claim completes, so the test waits for it.
        assertNotNull(AppRule.waitFor(() -> label.isShown() ? true : null));
        assertEquals("You received 100 coins!", ((TextView) label).getText().toString());
        // After the claim the list holder is hidden.
        assertEquals(View.GONE, gifts.findViewById(R.id.gifts_list_layout_holder).getVisibility());
        // The server no longer holds a gift from the friend waiting for the user.
        assertEquals(0, Players.waitingGift(app, InitializeUtil.getUserId(), friend));

        gifts.onBackPressed();
        // Back from the gifts screen goes to the lobby, not to the friends screen.
        LobbyActivity back = app.follow(gifts, LobbyActivity.class);
        // 10,000 to start plus the claimed 100.
        assertEquals("10,100", text(back.getWindow().getDecorView(), R.id.lobby_token_counter));
        // `waitFor` returns the fragment itself once it is added under its tag.
        assertNotNull(AppRule.waitFor(() -> back.getSupportFragmentManager().findFragmentByTag(MyEntriesFragment.TAG)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

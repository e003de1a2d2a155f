/*
 * A Robolectric test that sets up an unfetched reward on the server through two HTTP calls and
 * shows WooHooRewardsFragment over the lobby for the amount above the lobby's 10,000 tokens. It
 * taps claim, then expects the fragment gone and the lobby counter at the server's total. idle
 * advances the main looper in 50 ms steps with no real sleeps, and the last wait goes through
 * AppRule.waitFor.
 */
package net.zalvotix.androidresub.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reward popup over the lobby: it pops the reward, claims it and has the lobby refresh its tokens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class WooHooRewardsFragmentTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void claimedRewardClosesAndTheLobbyFetchesItsTokens() throws Exception {
        LobbyActivity lobby = app.lobby();
        // The stand-in holds a reward the lobby has not fetched: a regular card played elsewhere.
        String web = app.server.address() + "/gameserver/webresources/";
        String userId = Initialize.get(true).getUserId();
        read(web + "requestscratchcard?cardType=Regular&userId=" + userId);
        // The second response carries the user's token total after the card; if the user or tokens
        // node is missing, path and asLong give 0.
        long held = new ObjectMapper().readTree(read(web + "scratchcardfinished?rewardType=1&userId=" + userId))
                .path("user").path("tokens").asLong();
        TextView tokens = lobby.findViewById(R.id.lobby_token_counter);
        assertEquals("10,000", tokens.getText().toString());

        // The fragment gets the difference, cast to int: a total of 12,500 shows as 2,500 coins,
        // the same %,d format checked below.
        WooHooRewardsFragment.showRewardsConfirmationFragment((int) (held - 10000), true)
                .show(lobby.getSupportFragmentManager(), WooHooRewardsFragment.TAG);
        idle(1500);
        Dialog dialog = ((WooHooRewardsFragment) lobby.getSupportFragmentManager()
                .findFragmentByTag(WooHooRewardsFragment.TAG)).getDialog();
        assertEquals(String.format("%,d coins", held - 10000), ((TextView) dialog.findViewById(R.id.text_reward_id)).getText().toString());
        View claim = dialog.findViewById(R.id.claim_prize_id);
        claim.performClick();
        // The disabled state is checked right after the tap, before any looper time passes.
        assertEquals(false, claim.isEnabled());

        // Three seconds of looper time let the claim finish and the fragment be removed.
        idle(3000);
        assertNull(lobby.getSupportFragmentManager().findFragmentByTag(WooHooRewardsFragment.TAG));
        String expected = String.format("%,d", held);
        // The counter is compared with grouping, for example 12,500, and is waited for because the
        // lobby's refresh may land later.
        AppRule.waitFor(() -> expected.equals(tokens.getText().toString()) ? true : null);
        assertEquals(expected, tokens.getText().toString());
    }

    /**
     * Reads the whole body, so each request has finished before the test's next step.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Lengths round up to whole 50 ms steps, and nothing sleeps between them.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

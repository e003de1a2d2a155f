/*
 * Opens My entries and the recent winners from the lobby and checks what each shows to a guest and
 * to a signed-in user. openMyEntries clicks the lobby button, waits for the fragment under its tag
 * and runs the main looper two seconds so the bar and cards are laid out; PrizeClaimTest reuses
 * it. Card flips and countdowns are driven by idling the main looper for set durations, not by
 * waiting in real time.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.fragments.MyEntriesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** My entries with its bundle cards, and the recent winners, each opened from the lobby. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PrizeScreensTest {

    /**
     * A new AppRule per test, as JUnit makes a new test instance for each method.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void guestSeesLevelCardsAndGuestBarsWithLockedCards() throws Exception {
        // A guest starts at level 1 and the entries bar offers a login button.
        View entries = openMyEntries(app.lobby());
        assertEquals("1", text(entries, R.id.level_value));
        assertNotNull(entries.findViewById(R.id.login_btn));
        // The lookup starts at the yearly widget's view so the id resolves inside that card.
        assertEquals("Next drawing in 29 days",
                text(entries.findViewById(R.id.yearly_bundle_widget), R.id.drawing_line_value));
        // A guest's cards are locked: a tap does not turn them.
        View daily = entries.findViewById(R.id.daily_bundle_widget);
        daily.findViewById(R.id.main_frame).performClick();
        // One second of looper time gives a flip room to run; child 0 still showing means the
        // guest's card did not turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ViewFlipper) daily.findViewById(R.id.state_flipper)).getDisplayedChild());
    }

    @Test
    public void signedInUserSeesPremiumBarsAndCardsFlipAndCountDown() throws Exception {
        LobbyActivity lobby = app.lobby();
        // The field is declared on SlotsActivity, so it is fetched there and read from the lobby
        // by reflection.
        java.lang.reflect.Field field = SlotsActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        ((GeneralContract.Presenter<?>) field.get(lobby)).authCognito("entries-code");
        // The lambda gives null while the user is still a guest and true once the sign-in has
        // reached the user.
        AppRule.waitFor(() -> Initialize.get(true).getUser().isGuest() ? null : true);

        View entries = openMyEntries(lobby);
        // A signed-in user's entries bar has no login button.
        assertNull(entries.findViewById(R.id.login_btn));
        // The avatar opens the user's stats.
        entries.findViewById(R.id.user_profile_icon).performClick();
        // The stats open in a PopupWindow, which Robolectric keeps as the application's latest
        // one.
        PopupWindow stats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The user was created during this test, so the joined date is today, written
        // month/day/year without leading zeros.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("M/d/yyyy")),
                text(stats.getContentView(), R.id.date_joined));
        View daily = entries.findViewById(R.id.daily_bundle_widget);
        // The line is read, two seconds of looper time pass, and a running countdown must have
        // changed it.
        String left = text(daily, R.id.daily_line_value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(left, text(daily, R.id.daily_line_value));

        // For a signed-in user a tap turns the card to child 1, where a new user has 0 entries.
        daily.findViewById(R.id.main_frame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewFlipper) daily.findViewById(R.id.state_flipper)).getDisplayedChild());
        assertEquals("0", text(daily, R.id.entries));
    }

    @Test
    public void recentWinnersPageNineAtATimeNewestFirst() throws Exception {
        LobbyActivity lobby = app.lobby();
        // The winners page is reached through settings, not straight from the lobby.
        lobby.findViewById(R.id.lobby_settings_button).performClick();
        SettingsActivity settings = app.follow(lobby, SettingsActivity.class);
        settings.openWinners(null);
        RecentWinnersActivity winners = app.follow(settings, RecentWinnersActivity.class);

        // Newest first: the first slot holds a winner dated yesterday.
        assertEquals(LocalDate.now().minusDays(1).toString(), winnerText(winners, R.id.winner_view1, "winnerdate"));
        assertEquals("Terry L.", winnerText(winners, R.id.winner_view1, "winnername"));
        // The first page fills all nine slots and hides previous.
        assertEquals(View.VISIBLE, winners.findViewById(R.id.winner_view9).getVisibility());
        assertEquals(View.INVISIBLE, winners.findViewById(R.id.winners_previous).getVisibility());

        // The second page holds two winners: slots from three on are hidden, and next is hidden on
        // the last page.
        winners.findViewById(R.id.winners_next).performClick();
        assertEquals("Dana K.", winnerText(winners, R.id.winner_view1, "winnername"));
        assertEquals("Pat S.", winnerText(winners, R.id.winner_view2, "winnername"));
        assertEquals(View.VISIBLE, winners.findViewById(R.id.winner_view2).getVisibility());
        assertEquals(View.INVISIBLE, winners.findViewById(R.id.winner_view3).getVisibility());
        assertEquals(View.INVISIBLE, winners.findViewById(R.id.winners_next).getVisibility());
    }

    /** Taps My entries in the lobby and lets its bar and cards come in. */
    static View openMyEntries(LobbyActivity lobby) throws InterruptedException {
        lobby.findViewById(R.id.lobby_my_entries_button).performClick();
        // The lambda gives the fragment or null while it has not been added under
        // MyEntriesFragment.TAG.
        MyEntriesFragment fragment = AppRule.waitFor(() -> (MyEntriesFragment) lobby
                .getSupportFragmentManager().findFragmentByTag(MyEntriesFragment.TAG));
        assertNotNull("My entries did not open", fragment);
        // Two seconds on the main looper let the bar and cards come in before the view is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return fragment.getView();
    }

    /**
     * Reads a TextView's text by id under any root view; PrizeClaimTest uses it too.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each winner slot holds TextViews told apart by tag, such as "winnerdate" and "winnername".
     */
    private static String winnerText(RecentWinnersActivity winners, int slot, String tag) {
        return ((TextView) winners.findViewById(slot).findViewWithTag(tag)).getText().toString();
    }
}

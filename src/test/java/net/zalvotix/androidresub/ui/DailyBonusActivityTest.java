/*
 * Robolectric tests that switch on the daily bonus in the server held by `AppRule`, open the lobby
 * and follow it into `DailyBonusActivity`. The first test drives every timed step with `idle` on
 * the paused main looper: the wheel spin, the rewards dialog, its dismissal and the lobby balance.
 * Each expected text is derived from the `DailyBonus` that `Initialize.get(true)` holds, not from
 * fixed numbers. The second test opens the lobby twice and checks that the second initialize
 * brings no bonus and leaves the balance as it was.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.NumberUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The daily bonus that the stand-in offers in the initialize answer, from the lobby on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DailyBonusActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void offeredBonusSpinsTheWheelAndShowsTheGrant() throws Exception {
        app.server.setDailyBonus(true);
        LobbyActivity lobby = app.lobby();
        // The bonus read here is the one the lobby's initialize answer carried, so every expected
        // value below is taken from it.
        DailyBonus bonus = Initialize.get(true).getDailyBonus();
        assertNotNull(bonus);
        DailyBonusActivity daily = app.follow(lobby, DailyBonusActivity.class);

        // With no new-user popup, the wheel slides in and spins by itself, then the rewards dialog
        // opens.
        idle(12000);
        // The rotation is expected at ten full turns (3600 degrees) plus 20 degrees per segment,
        // so segment 3 gives 3660.
        int segment = bonus.getBonusSpins().get(0);
        // The 0.01 tolerance lets the float rotation left by the animation compare equal to the
        // computed angle.
        assertEquals(3600 + segment * 20, daily.findViewById(R.id.wheel_spinner).getRotation(), 0.01f);
        assertEquals(NumberUtils.commaSeparatedNumber(bonus.getBonusSpinValue()),
                ((TextView) daily.findViewById(R.id.prizewheel_result)).getText().toString());

        // A further 4000 ms must pass after the spin before the fragment under this tag exists, or
        // the lookup returns null.
        idle(4000);
        DialogFragment rewards = (DialogFragment) daily.getSupportFragmentManager().findFragmentByTag("DailyBonusRewardsDialog");
        Dialog dialog = rewards.getDialog();
        assertEquals(NumberUtils.commaSeparatedNumber(bonus.getBonusSpinValue()), text(dialog, R.id.daily_bonus_spin_bonus));
        assertEquals("1", text(dialog, R.id.daily_bonus_return_bonus));
        assertEquals(NumberUtils.commaSeparatedNumber(bonus.getOverallBonusTotal()), text(dialog, R.id.daily_bonus_final_total));

        dialog.findViewById(R.id.not_now_btn).performClick();
        idle(5000);
        assertTrue(daily.isFinishing());
        // The counter is the starting balance of 10000 plus the overall total, so a total of 2500
        // shows "12,500".
        assertEquals(NumberUtils.commaSeparatedNumber(10000 + bonus.getOverallBonusTotal()),
                ((TextView) lobby.findViewById(R.id.lobby_token_counter)).getText().toString());
    }

    @Test
    public void bonusIsOfferedOncePerDay() throws Exception {
        app.server.setDailyBonus(true);
        LobbyActivity lobby = app.lobby();
        // Opening the lobby with the bonus switched on starts `DailyBonusActivity` next, which
        // shows the offer was made.
        assertEquals(DailyBonusActivity.class.getName(),
                shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
        long tokens = Initialize.get(true).getUser().getTokens();

        // The second lobby runs a new initialize, whose answer must hold no bonus and the same
        // token count as the first.
        app.lobby();
        assertNull(Initialize.get(true).getDailyBonus());
        assertEquals(tokens, Initialize.get(true).getUser().getTokens());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper in 100 ms steps, rounding up: 150 gives two steps (200 ms),
     * and 0 or less runs nothing.
     */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

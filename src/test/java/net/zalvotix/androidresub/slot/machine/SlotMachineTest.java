package net.zalvotix.androidresub.slot.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.function.Supplier;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.GameIntroActivity;
import net.zalvotix.androidresub.ui.LevelUpFragment;
import net.zalvotix.androidresub.ui.widget.SlotMachineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The slot machine, opened from the lobby and played against the stand-in's spins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SlotMachineTest {

    @Rule
    public final AppRule app = new AppRule();

    private LobbyActivity mLobby;

    @Test
    public void openGameAndSpin() throws Exception {
        SlotMachineActivity slot = open();
        assertEquals("10,000", text(slot, R.id.slot_token_counter));
        assertEquals("$1", text(slot, R.id.bet_amount));
        assertEquals("20", text(slot, R.id.lines_amount));

        app.server.slots().nextSpin("AAAAA");
        spin(slot);
        SlotMachineView reels = slot.findViewById(R.id.slot_machine);
        for (int reel = 0; reel < 5; reel++) {
            assertEquals("A", reels.getTile(reel, 1).getTag(R.id.view_key_reel_icon_symbol));
        }
        long won = slot.lastResult.totalPayout;
        assertTrue(won >= 50);
        assertEquals("$" + won, text(slot, R.id.total_win));
        assertEquals(10000 - 20 + won, user().getTokens());
        assertEquals(NumberFormat.getIntegerInstance().format(user().getTokens()),
                text(slot, R.id.slot_token_counter));
    }

    @Test
    public void betStepsAndMaxBetLevelUp() throws Exception {
        SlotMachineActivity slot = open();
        slot.findViewById(R.id.decrement_bet).performClick();
        assertEquals("$1", text(slot, R.id.bet_amount));
        slot.findViewById(R.id.increment_bet).performClick();
        slot.findViewById(R.id.increment_bet).performClick();
        assertEquals("$5", text(slot, R.id.bet_amount));
        assertEquals("$100", text(slot, R.id.total_bet));
        slot.findViewById(R.id.decrement_bet).performClick();
        assertEquals("$2", text(slot, R.id.bet_amount));

        // Max bet plays at the user's maximum at once; 2,000 bet reaches level 2.
        app.server.slots().nextSpin("");
        tap(slot.findViewById(R.id.max_bet_button_background));
        assertEquals("$100", text(slot, R.id.bet_amount));
        assertEquals("$2000", text(slot, R.id.total_bet));
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        play(1000, () -> null);
        LevelUpFragment levelUp = (LevelUpFragment) slot.getSupportFragmentManager().findFragmentByTag("Level Up");
        View dialog = levelUp.getDialog().getWindow().getDecorView();
        assertEquals("2", text(dialog, R.id.level_up_new_level));
        assertEquals("500", text(dialog, R.id.level_up_bonus_values));
        assertEquals("COINS!", text(dialog, R.id.level_up_bonus_values_type));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.level_up_unlocked_game_banner).getVisibility());
        assertEquals("2", text(slot, R.id.current_level));
        assertEquals(10000 - 2000 + slot.lastResult.totalPayout + 500, user().getTokens());
        dialog.findViewById(R.id.main_holder).performClick();
        play(100, () -> null);
        assertNull(slot.getSupportFragmentManager().findFragmentByTag("Level Up"));
    }

    /** Opens the lobby's first game as a user does: its icon, the loading dialog, the intro. */
    private SlotMachineActivity open() throws Exception {
        mLobby = app.lobby();
        ShadowChoreographer.setPaused(true);
        ((ViewGroup) mLobby.findViewById(R.id.lobby_games_container)).getChildAt(1).performClick();
        assertNotNull(play(1000, () -> mLobby.getSupportFragmentManager().findFragmentByTag("LoadingGameDialog")));
        GameIntroActivity intro = follow(mLobby, GameIntroActivity.class);
        intro.findViewById(R.id.main_holder).performClick();
        SlotMachineActivity slot = follow(intro, SlotMachineActivity.class);
        assertNotNull(play(5000, () -> slot.findViewById(R.id.slot_machine).getVisibility() == View.VISIBLE
                && !text(slot, R.id.slot_token_counter).isEmpty() ? true : null));
        return slot;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        assertNotNull(play(10000, () -> shadowOf(from).peekNextStartedActivity()));
        return app.follow(from, type);
    }

    /** Presses spin and plays until the reels have stopped and the spin's result is shown. */
    private static void spin(SlotMachineActivity slot) throws Exception {
        slot.findViewById(R.id.slot_spin_button).performClick();
        assertTrue(slot.spinning);
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        play(1000, () -> null);
    }

    private static User user() {
        return Initialize.get(true).getUser();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's press and release on the view. */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs the main looper with the clock, never ahead of real time (the reels stop on real
     * time), until value gives non-null; ms of the clock at most.
     */
    private static <T> T play(long ms, Supplier<T> value) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}

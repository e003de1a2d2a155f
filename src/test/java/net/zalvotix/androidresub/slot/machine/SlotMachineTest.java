/*
 * Plays SlotMachineActivity the way a user reaches it. open() resets the singleton loading dialog,
 * opens the lobby, clicks a game, taps through GameIntroActivity and builds the machine from the
 * intent the intro started. The server's slots() scripts next spin answers, lost answers, refusals
 * and balances, and the tests check the reels, counters, dialogs and the user model from
 * Initialize. play() steps real time and the main looper clock together, polling a supplier until
 * it gives non-null, and follow() waits for a started activity before handing over to app.follow.
 * Private state such as the presenter and LinesView fields is reached by reflection.
 */
package net.zalvotix.androidresub.slot.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.BonusGameFragment;
import net.zalvotix.androidresub.ui.GameIntroActivity;
import net.zalvotix.androidresub.ui.LevelUpFragment;
import net.zalvotix.androidresub.ui.PayoutActivity;
import net.zalvotix.androidresub.ui.PayoutIntroActivity;
import net.zalvotix.androidresub.ui.PayoutPaylinesActivity;
import net.zalvotix.androidresub.ui.PayoutRulesActivity;
import net.zalvotix.androidresub.ui.PayoutWildsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.androidresub.ui.fragments.LoadingGameDialog;
import net.zalvotix.androidresub.ui.lines.LinesView;
import net.zalvotix.androidresub.ui.widget.SlotMachineView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The slot machine, opened from the lobby and played against the stand-in's spins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SlotMachineTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void openGameAndSpin() throws Exception {
        SlotMachineActivity slot = open();
        // The starting state these tests count from: 10,000 tokens and a $1 bet on 20 lines, so
        // $20 a spin.
        assertEquals("10,000", text(slot, R.id.slot_token_counter));
        assertEquals("$1", text(slot, R.id.bet_amount));
        assertEquals("20", text(slot, R.id.lines_amount));

        // Queues the symbols of the next spin's answer; the loop below reads row 1 of each of the
        // five reels.
        app.server.slots().nextSpins("AAAAA");
        spin(slot);
        SlotMachineView reels = slot.findViewById(R.id.slot_machine);
        for (int reel = 0; reel < 5; reel++) {
            assertEquals("A", reels.getTile(reel, 1).getTag(R.id.view_key_reel_icon_symbol));
        }
        // lastResult is the spin answer the activity last took in.
        long won = slot.lastResult.totalPayout;
        assertTrue(won >= 50);
        assertEquals("$" + won, text(slot, R.id.total_win));
        // Worked: a win of 50 gives 10,000 − 20 + 50 = 10,030 tokens.
        assertEquals(10000 - 20 + won, user().getTokens());
        assertEquals(NumberFormat.getIntegerInstance().format(user().getTokens()),
                text(slot, R.id.slot_token_counter));
        // The first winning line is drawn.
        LinesView lines = slot.findViewById(R.id.lines_view);
        // curLine has to be the payline of the first payout.
        assertEquals(1, field(lines, "state"));
        assertEquals(slot.lastResult.payouts[0].payline, field(lines, "curLine"));

        // Too few coins: spin opens the store, and back from the store returns to this game.
        user().setTokens(10);
        slot.findViewById(R.id.slot_spin_button).performClick();
        TokenPurchaseActivity store = follow(slot, TokenPurchaseActivity.class);
        store.onBackPressed();
        // Polls for up to 5000 ms until the store has started its next screen.
        Intent back = play(5000, () -> shadowOf(store).peekNextStartedActivity());
        assertEquals(SlotMachineActivity.class.getName(), back.getComponent().getClassName());
        // The relaunched machine gets the same game id it was opened with.
        assertEquals(slot.getIntent().getStringExtra(SlotMachineActivity.EXTRA_GAME_ID),
                back.getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
    }

    @Test
    public void autoSpinRunsUntilSpinIsPressed() throws Exception {
        SlotMachineActivity slot = open();
        // Six answers are queued, more than the three spins the test waits for.
        app.server.slots().nextSpins("", "", "", "", "", "");
        Button button = slot.findViewById(R.id.slot_spin_button);
        button.performLongClick();
        // The long press starts auto-spin and switches the button background to the cancel level.
        assertEquals(SlotMachineActivity.CANCEL_AUTO_SPIN, button.getBackground().getLevel());
        assertNotNull(play(30000, () -> user().getTotalSpins() >= 3 ? true : null));
        button.performClick();
        assertEquals(SlotMachineActivity.SPIN, button.getBackground().getLevel());
        // The press stops auto-spin, but the spin in flight is let finish.
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        long spins = user().getTotalSpins();
        play(3000, () -> null);
        // Three more seconds without a new spin show that auto-spin stopped.
        assertEquals(spins, user().getTotalSpins());
    }

    @Test
    public void threeFreeSpinSymbolsPlayFreeSpins() throws Exception {
        SlotMachineActivity slot = open();
        app.server.slots().nextSpins("+++", "", "");
        // A set of lastResult objects, so a result seen on several polls is counted once in won.
        Set<Object> results = new HashSet<>();
        long[] won = {0};
        slot.findViewById(R.id.slot_spin_button).performClick();
        // After the paid spin the user holds 2 free spins.
        assertNotNull(play(15000, () -> user().getFreeSpinsCount() == 2 ? true : null));
        assertNotNull(play(15000, () -> slot.findViewById(R.id.freespin_lollipop).getVisibility() == View.VISIBLE
                && "1".equals(text(slot, R.id.freespin_counter)) ? true : null));
        assertNotNull(play(30000, () -> {
            if (slot.lastResult != null && results.add(slot.lastResult)) {
                won[0] += slot.lastResult.totalPayout;
            }
            // Three spins in all: the paid one and the two free ones.
            return user().getTotalSpins() == 3 && !slot.spinning ? true : null;
        }));
        play(2000, () -> null);
        // Only the first spin was paid for.
        assertEquals(0, user().getFreeSpinsCount());
        // Only one bet of 20 is taken, and the payouts of all three spins are added.
        assertEquals(10000 - 20 + won[0], user().getTokens());
        assertEquals(NumberFormat.getIntegerInstance().format(user().getTokens()),
                text(slot, R.id.slot_token_counter));
    }

    @Test
    public void threeBonusSymbolsPlayTheBonusRound() throws Exception {
        SlotMachineActivity slot = open();
        app.server.slots().nextSpins("$$$");
        slot.findViewById(R.id.slot_spin_button).performClick();
        // The bonus round shows as a dialog fragment tagged "Bonus Game".
        BonusGameFragment bonus = play(20000, () -> (BonusGameFragment) slot.getSupportFragmentManager()
                .findFragmentByTag("Bonus Game"));
        View root = bonus.getDialog().getWindow().getDecorView();
        ViewGroup spots = root.findViewById(R.id.bonus_frame_layout);
        assertNotNull(play(5000, () -> spots.getChildCount() == 8 ? true : null));
        int[] values = slot.lastResult.bonusValues;
        // Spots 0, 5 and 2 are picked, yet the total is values[0] + values[1] + values[2], so
        // values go out in pick order, not by spot.
        spots.getChildAt(0).performClick();
        spots.getChildAt(5).performClick();
        spots.getChildAt(2).performClick();
        assertEquals(String.valueOf(values[0] + values[1] + values[2]), text(root, R.id.bonus_total_amount));
        assertNotNull(play(5000, () -> root.findViewById(R.id.bonus_end_screen_win_amount)));
        // The end screen shows twice the picks' sum: picks of 10, 20 and 30 would give "= 120
        // coins".
        int win = (values[0] + values[1] + values[2]) * 2;
        assertTrue(text(root, R.id.bonus_end_screen_win_amount).contains("= " + win + " coins"));
        root.findViewById(R.id.bonus_end_screen_dismiss_button).performClick();
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        play(1000, () -> null);
        // The balance counts only the bet and totalPayout, so any bonus win must already be inside
        // totalPayout.
        assertEquals(10000 - 20 + slot.lastResult.totalPayout, user().getTokens());
        assertEquals("$" + slot.lastResult.totalPayout, text(slot, R.id.total_win));
        assertEquals(NumberFormat.getIntegerInstance().format(user().getTokens()),
                text(slot, R.id.slot_token_counter));
    }

    @Test
    public void betStepsAndMaxBetLevelUp() throws Exception {
        SlotMachineActivity slot = open();
        // $1 is the lowest step, so decrementing leaves it unchanged.
        slot.findViewById(R.id.decrement_bet).performClick();
        assertEquals("$1", text(slot, R.id.bet_amount));
        slot.findViewById(R.id.increment_bet).performClick();
        slot.findViewById(R.id.increment_bet).performClick();
        // Two steps up from $1 land on $5, so the steps run 1, 2, 5; the total is 5 × 20 lines =
        // $100.
        assertEquals("$5", text(slot, R.id.bet_amount));
        assertEquals("$100", text(slot, R.id.total_bet));
        slot.findViewById(R.id.decrement_bet).performClick();
        assertEquals("$2", text(slot, R.id.bet_amount));

        // Max bet plays at the user's maximum at once; 2,000 bet reaches level 2.
        app.server.slots().nextSpins("");
        // Sent as touch events through tap rather than performClick.
        tap(slot.findViewById(R.id.max_bet_button_background));
        assertEquals("$100", text(slot, R.id.bet_amount));
        // $100 × 20 lines = $2000.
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
        // 10,000 − 2,000 + the spin's payout + the 500 level bonus.
        assertEquals(10000 - 2000 + slot.lastResult.totalPayout + 500, user().getTokens());
        dialog.findViewById(R.id.main_holder).performClick();
        // 100 ms of play lets the dismissal take effect before the fragment is looked up.
        play(100, () -> null);
        assertNull(slot.getSupportFragmentManager().findFragmentByTag("Level Up"));

        // The lobby opens the game that the level unlocked.
        slot.onBackPressed();
        LobbyActivity lobby = follow(slot, LobbyActivity.class);
        ViewGroup games = lobby.findViewById(R.id.lobby_games_container);
        // Polled until the lobby's list holds five entries.
        assertNotNull(play(5000, () -> games.getChildCount() == 5 ? true : null));
        assertEquals(1, ((ViewGroup) games.getChildAt(4)).getChildCount());
    }

    @Test
    public void infoWalksThePaytablePagesForwardAndBack() throws Exception {
        SlotMachineActivity slot = open();
        tap(slot.findViewById(R.id.open_info));
        PayoutIntroActivity intro = follow(slot, PayoutIntroActivity.class);
        // The page handlers are called directly with a null View.
        intro.nextPayout(null);
        PayoutActivity pays = follow(intro, PayoutActivity.class);
        assertEquals(" = 50", text(pays.findViewById(R.id.pay_col_1), R.id.payout_5));
        assertEquals(" = 2", text(pays.findViewById(R.id.pay_col_4), R.id.payout_3));
        pays.nextPayout(null);
        PayoutWildsActivity wilds = follow(pays, PayoutWildsActivity.class);
        assertEquals("5 = 100\n4 = 40\n3 = 10\n", text(wilds, R.id.wilds_payout_text));
        assertEquals("5 = 10 Free Spins\n4 = 5 Free Spins\n3 = 2 Free Spins\n\n\n",
                text(wilds, R.id.free_payout_text));
        wilds.nextPayout(null);
        PayoutPaylinesActivity paylines = follow(wilds, PayoutPaylinesActivity.class);
        paylines.nextPayout(null);
        PayoutRulesActivity rules = follow(paylines, PayoutRulesActivity.class);
        // Each backward step is taken on the screen that follow just returned.
        rules.previousPayout(null);
        follow(rules, PayoutPaylinesActivity.class).previousPayout(null);
        follow(paylines, PayoutWildsActivity.class).previousPayout(null);
        follow(wilds, PayoutActivity.class).previousPayout(null);
        follow(pays, PayoutIntroActivity.class).returnToSlotMachine(null);
        SlotMachineActivity back = follow(intro, SlotMachineActivity.class);
        // Coming back from the info pages asks the machine to skip its intro song.
        assertTrue(back.getIntent().getBooleanExtra(SlotMachineActivity.EXTRA_SUPRESS_INTRO_SONG, false));
    }

    @Test
    public void introHomeAndInterstitials() throws Exception {
        SlotMachineActivity slot = open();
        // The machine's intro shows over it the first time; a tap closes it.
        View intro = slot.findViewById(R.id.slot_machine_intro);
        assertNotNull(play(3000, () -> intro.getVisibility() == View.VISIBLE ? true : null));
        intro.performClick();
        assertEquals(View.GONE, slot.findViewById(R.id.slot_machine_intro_holder).getVisibility());
        // The opening ad was asked for behind the mask; the stand-in had none and play went on.
        View mask = slot.findViewById(R.id.block_mask);
        assertEquals(View.INVISIBLE, mask.getVisibility());
        // Ad outcomes are read from ShadowLog, not from any ad view.
        assertTrue(adLogs().contains("gen ad not av"));

        tap(slot.findViewById(R.id.return_to_lobby));
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Leaving waits: right after the tap no screen has started yet, and follow below polls for
        // the lobby.
        assertNull(shadowOf(slot).peekNextStartedActivity());
        LobbyActivity lobby = follow(slot, LobbyActivity.class);
        assertTrue(adLogs().contains("lob ad not av"));
        // A new dialog instance, as the one used by open() belongs to a lobby this test never
        // destroys.
        freshLoadingDialog();
        assertNotNull(play(5000, () -> ((ViewGroup) lobby.findViewById(R.id.lobby_games_container))
                .getChildCount() > 1 ? true : null));

        SlotMachineActivity again = openFrom(lobby).setup().get();
        play(3000, () -> null);
        // On the second opening the intro stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.slot_machine_intro).getVisibility());
    }

    @Test
    public void refusedGameDataShowsTheConnectionError() throws Exception {
        LobbyActivity lobby = app.lobby();
        // Paused here because this test does not go through open(), which pauses it.
        ShadowChoreographer.setPaused(true);
        // The server refuses the game data from here on.
        app.server.slots().setDown(true);
        freshLoadingDialog();
        SlotMachineActivity slot = openFrom(lobby).setup().get();
        DialogFragment error = play(5000, () -> (DialogFragment) slot.getSupportFragmentManager()
                .findFragmentByTag("ERROR_MESSAGE"));
        View root = error.requireView();
        assertEquals(slot.getString(R.string.need_internet_connection), text(root, R.id.title));
        // OK leads back to the lobby.
        root.findViewById(R.id.ok).performClick();
        follow(slot, LobbyActivity.class);
    }

    @Test
    public void lostAndRefusedSpins() throws Exception {
        SlotMachineActivity slot = open();
        // The answer is lost: the connection error shows, and the machine asks again and lands
        // on the spin that was made.
        app.server.slots().loseSpinAnswers(1);
        // Two answers: the one for the lost spin and the one after.
        app.server.slots().nextSpins("BBBBB", "");
        spin(slot);
        AlertDialog lostDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text must match the string resource formatted with "11" and 404.
        assertEquals(slot.getString(R.string.we_couldnt_get_a_connection_to_the_network, "11", 404),
                ((TextView) lostDialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button asks again; the reels then land on the lost spin's symbols.
        lostDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SlotMachineView reels = slot.findViewById(R.id.slot_machine);
        for (int reel = 0; reel < 5; reel++) {
            assertEquals("B", reels.getTile(reel, 1).getTag(R.id.view_key_reel_icon_symbol));
        }
        long lost = slot.lastResult.totalPayout;
        assertEquals("$" + lost, text(slot, R.id.total_win));
        // The next answer brings the balance of both spins.
        spin(slot);
        assertEquals(2, user().getTotalSpins());
        // Two bets of 20 come off and both payouts are added: 10,000 − 40 + lost + latest.
        assertEquals(10000 - 40 + lost + slot.lastResult.totalPayout, user().getTokens());

        // Spent elsewhere: the stand-in refuses the bet, and its message leads back to the lobby.
        app.server.slots().setTokens(user().getUserid(), 5);
        slot.findViewById(R.id.slot_spin_button).performClick();
        // Polled until a dialog other than the earlier lost one is the latest.
        AlertDialog alert = (AlertDialog) play(10000, () -> ShadowDialog.getLatestDialog() != lostDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertEquals("You do not have enough coins for this bet.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(slot, LobbyActivity.class);
    }

    @Test
    public void queuedStatesWaitForTheIdleMachine() throws Exception {
        SlotMachineActivity slot = open();
        // The presenter is a private field of SlotsActivity.
        Field field = SlotsActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        SlotMachineContract.Presenter presenter = (SlotMachineContract.Presenter) field.get(slot);
        View mask = slot.findViewById(R.id.block_mask);
        app.server.slots().nextSpins("");
        slot.findViewById(R.id.slot_spin_button).performClick();
        // An ad asked for mid-spin waits until the spin is over, then the stand-in has none.
        presenter.playInterstitialAfterEntries();
        // Half a second in, the spin still runs and no interstitial log exists yet.
        play(500, () -> null);
        assertTrue(slot.spinning);
        assertFalse(adLogs().contains("entri ad not av"));
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        // The log appears only once the spin is over.
        assertTrue(adLogs().contains("entri ad not av"));
        assertEquals(View.INVISIBLE, mask.getVisibility());
        // An error for a screen in the background is shown when it is back.
        presenter.detach();
        presenter.showError();
        // With no view attached, showError adds no fragment.
        assertNull(slot.getSupportFragmentManager().findFragmentByTag("ERROR_MESSAGE"));
        presenter.attach(slot);
        // Attaching again shows the held error.
        assertNotNull(slot.getSupportFragmentManager().findFragmentByTag("ERROR_MESSAGE"));
    }

    /** Opens the lobby's first game as a user does: its icon, the loading dialog, the intro. */
    private SlotMachineActivity open() throws Exception {
        freshLoadingDialog();
        LobbyActivity lobby = app.lobby();
        // Frames come with the clock only, and the player takes any sound (the stand-in's are tones).
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SlotMachineActivity slot = openFrom(lobby).setup().get();
        // Open once the machine is visible and the token counter has text.
        assertNotNull(play(5000, () -> slot.findViewById(R.id.slot_machine).getVisibility() == View.VISIBLE
                && !text(slot, R.id.slot_token_counter).isEmpty() ? true : null));
        return slot;
    }

    /**
     * The loading dialog is one instance for the app's life, cleared when the lobby that showed it
     * is destroyed; finished screens are not destroyed here.
     */
    private static void freshLoadingDialog() throws Exception {
        Field dialog = LoadingGameDialog.class.getDeclaredField("ourInstance");
        dialog.setAccessible(true);
        // The static singleton is swapped for a new instance.
        dialog.set(null, new LoadingGameDialog());
    }

    /** Clicks the lobby's first game and the intro that follows; the slot machine is not started yet. */
    private ActivityController<SlotMachineActivity> openFrom(LobbyActivity lobby) throws Exception {
        ((ViewGroup) lobby.findViewById(R.id.lobby_games_container)).getChildAt(1).performClick();
        // The loading dialog must appear within 1 s of the click.
        assertNotNull(play(1000, () -> lobby.getSupportFragmentManager().findFragmentByTag("LoadingGameDialog")));
        GameIntroActivity intro = follow(lobby, GameIntroActivity.class);
        intro.findViewById(R.id.main_holder).performClick();
        // Built from the intent the intro started; callers call setup() to run it.
        return Robolectric.buildActivity(SlotMachineActivity.class, shadowOf(intro).getNextStartedActivity());
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent queued for app.follow.
        assertNotNull(play(10000, () -> shadowOf(from).peekNextStartedActivity()));
        return app.follow(from, type);
    }

    /** Presses spin and plays until the reels have stopped and the spin's result is shown. */
    private static void spin(SlotMachineActivity slot) throws Exception {
        slot.findViewById(R.id.slot_spin_button).performClick();
        // The click sets spinning at once, before any looper time passes.
        assertTrue(slot.spinning);
        assertNotNull(play(15000, () -> slot.spinning ? null : true));
        // One more second of play for the result to show.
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

    /** What the machine's ad listeners logged, one entry per ad that was asked for. */
    private static List<String> adLogs() {
        // Log messages under tag "MYTAG", in the order logged.
        return ShadowLog.getLogsForTag("MYTAG").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches the runtime class only, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** A finger's press and release on the view. */
    private static void tap(View view) {
        // Down and up at (1, 1) in the view's own coordinates, both with time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Runs the main looper with the clock, never ahead of real time (the reels stop on real
     * time), until value gives non-null; ms of the clock at most. While a spin waits for its
     * answer the clock goes slower, as the reels turn only twice here, endlessly on a device.
     */
    private static <T> T play(long ms, Supplier<T> value) throws InterruptedException {
        // ms counts 20 ms real-time steps, so 15000 gives 750 steps and at least 15 s of real
        // time, but only 3.75 s of clock if the spin waits throughout.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            // currentActivity is static and may be null between screens.
            Activity current = SlotsActivity.currentActivity;
            SlotMachineView reels = current == null ? null : current.findViewById(R.id.slot_machine);
            // A spin waiting for its answer moves the clock 5 ms per step instead of 20.
            boolean waiting = reels != null && !reels.spinRetrievedDataProperly;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waiting ? 5 : 20));
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        // Null on timeout; callers wrap the result in assertNotNull.
        return null;
    }
}

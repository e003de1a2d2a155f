/*
 * Drives the scratch card screens inside LobbyActivity as a user would. The lobby button opens
 * ScratchCardMainFragment, and child() polls its child manager until the tagged fragment
 * (inventory, board, confirmation or alert) is resumed with a view. Cards are scratched by
 * dispatching synthetic drags to the board's grid, and the dealt card is read from the board's
 * arguments to check the prizes the lobby counters show. get() changes server state behind the
 * screen with plain HTTP GETs, while until() and idle() advance the main looper clock in 50 ms
 * steps. A last test drives ScratchView's reveal threshold directly through tryScrap.
 */
package net.zalvotix.androidresub.scratch_cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The scratch cards, opened from the lobby's scratch card button and played as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScratchCardsTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Set by the lobby tests before any child() call, which reads it; the ScratchView test leaves
     * it unset.
     */
    private LobbyActivity mLobby;

    @Test
    public void cardsOfEachTypeAreScratchedClaimedAndFollowedByAnother() throws Exception {
        mLobby = app.lobby();
        mLobby.findViewById(R.id.lobby_scratch_cards_button).performClick();
        View inventory = child("ScratchCardsInitFragment").getView();
        // The guest starts with two regular cards and one bonus card; the counts below fall from
        // these.
        assertEquals("2", text(inventory, R.id.regular_counter));
        assertEquals("1", text(inventory, R.id.bonus_counter));
        // The user is a guest: the inventory shows the guest background, a solid colour here.
        // Glide decodes it as RGB 565, so only the bits of each channel that it keeps are compared.
        View background = inventory.findViewById(R.id.sc_bg);
        // The expected colour is the asset path's String.hashCode(); its alpha byte plays no part,
        // as the mask below keeps RGB bits only.
        int guestColour = "scratch/inventory_guest_bg.png".hashCode();
        // Polled until the drawn centre matches: 0xF8 keeps the five high bits of red and blue and
        // 0xFC the six of green, so differences in the dropped low bits still pass.
        until(() -> ((centre(background) ^ guestColour) & 0xF8FCF8) == 0);

        // A bonus card wins entries; with no bonus card left, next goes back to the inventory.
        inventory.findViewById(R.id.bonus_scratch_btn).performClick();
        RequestScratchCardResponseEntity card = scratchAndClaim();
        assertEquals("Entries", card.getType());
        assertEquals(card.getArgument() + " Entries", text(child(ConfirmationScratchCardFragment.TAG).getView(), R.id.text_reward_id));
        // The entries counter equals the prize alone, so this guest starts with no entries.
        assertEquals(String.valueOf(card.getArgument()), text(mLobby.getWindow().getDecorView(), R.id.lobby_entries_counter));
        // Three cards (2 regular + 1 bonus) less the one just claimed leaves 2 on the lobby's
        // counter.
        assertEquals("2", text(mLobby.getWindow().getDecorView(), R.id.lobby_scratch_cards_counter));
        child(ConfirmationScratchCardFragment.TAG).getView().findViewById(R.id.next).performClick();
        inventory = child("ScratchCardsInitFragment").getView();
        assertEquals("2", text(inventory, R.id.regular_counter));
        assertEquals("0", text(inventory, R.id.bonus_counter));

        // A regular card wins tokens; with one left, next deals the next card at once.
        inventory.findViewById(R.id.regular_scratch_btn).performClick();
        card = scratchAndClaim();
        assertEquals("Tokens", card.getType());
        // The balance starts at 10,000 and gains the card's argument; an argument of 250 gives
        // "10,250" with the default locale's grouping of %,d.
        assertEquals(String.format("%,d", 10000 + card.getArgument()), text(mLobby.getWindow().getDecorView(), R.id.lobby_token_counter));
        child(ConfirmationScratchCardFragment.TAG).getView().findViewById(R.id.next).performClick();
        // One regular card remains, so next goes straight to a new board, whose card must have a
        // new id and the same Tokens type.
        RequestScratchCardResponseEntity next = entity(child(ScratchCardsFragment.TAG));
        assertNotEquals(card.getId(), next.getId());
        assertEquals("Tokens", next.getType());
    }

    @Test
    public void requestWithNoCardLeftIsRefused() throws Exception {
        mLobby = app.lobby();
        mLobby.findViewById(R.id.lobby_scratch_cards_button).performClick();
        View inventory = child("ScratchCardsInitFragment").getView();
        // Both regular cards are dealt elsewhere, so the counts shown are out of date.
        String deal = "/gameserver/webresources/requestscratchcard?cardType=Regular&userId="
                + Initialize.get(true).getUserId();
        get(app, deal);
        get(app, deal);

        // The inventory still shows 2 regular cards, so the click asks for a card the server no
        // longer holds.
        inventory.findViewById(R.id.regular_scratch_btn).performClick();
        Fragment main = mLobby.getSupportFragmentManager().findFragmentByTag(ScratchCardMainFragment.TAG);
        Fragment alert = child("ALERT");
        assertEquals(mLobby.getString(R.string.dialog_message_cant_connect), text(alert.getView(), R.id.message));
        assertNull(main.getChildFragmentManager().findFragmentByTag(ScratchCardsFragment.TAG));
        // The progress bar is hidden again after the refusal, so the inventory is not left
        // loading.
        assertEquals(View.GONE, inventory.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void cellRevealsOnceFourFifthsOfItAreScratched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScratchView cell = new ScratchView(activity, Robolectric.buildAttributeSet().build());
        cell.setImageDrawable(new ColorDrawable(Color.RED));
        // The grey cover drawn over the red image is what the strokes wipe away.
        cell.reInitScratch(new ColorDrawable(0xFF808080));
        FrameLayout grid = new FrameLayout(activity);
        // The cell is 100 by 100 px, so rows 0 to 99 cover it.
        grid.addView(cell, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(grid);
        // Settled so the cell is laid out with its size before it is scratched.
        AppRule.settle();
        int[] reveals = new int[1];
        cell.setCallback(v -> reveals[0]++);

        // The top half and the brush's reach below it: about two thirds.
        strokes(cell, 0, 50);
        // About two thirds is below four fifths, so nothing is revealed yet.
        assertEquals(0, reveals[0]);
        strokes(cell, 50, 100);
        assertEquals(1, reveals[0]);
        strokes(cell, 0, 100);
        // Scratching all of it again leaves the count at 1, so a cell reveals once.
        assertEquals(1, reveals[0]);
    }

    /** Drags across the cell from row top to row bottom, then lifts and waits for the reveal check. */
    private static void strokes(ScratchView cell, int top, int bottom) throws Exception {
        // All moves share one down time, and tryScrap is fed moves without an ACTION_DOWN first.
        long down = SystemClock.uptimeMillis();
        // Rows 5 px apart: 0 to 50 gives y = 0, 5, ..., 45, ten left-to-right strokes each sloping
        // 2 px down.
        for (int y = top; y < bottom; y += 5) {
            cell.tryScrap(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 1, y, 0));
            cell.tryScrap(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 98, y + 2, 0));
        }
        AppRule.settle();
        cell.tryScrap(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 98, bottom - 1, 0));
        // Ten settles in a row give the reveal check, and any work it posts in turn, time to end
        // before reveals are counted.
        for (int i = 0; i < 10; i++) {
            AppRule.settle();
        }
    }

    static String get(AppRule app, String path) throws Exception {
        // The path is appended to the server's address; try-with-resources closes the stream even
        // when reading fails.
        try (InputStream in = new URL(app.server.address() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Scratches every cell of the card on screen until it is revealed, then claims the prize. */
    private RequestScratchCardResponseEntity scratchAndClaim() throws Exception {
        Fragment board = child(ScratchCardsFragment.TAG);
        // Read before scratching; the board's arguments are where the test learns which card was
        // dealt.
        RequestScratchCardResponseEntity card = entity(board);
        ViewGroup grid = board.getView().findViewById(R.id.scratch_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            scratch(grid, grid.getChildAt(i));
        }
        Fragment confirmation = child(ConfirmationScratchCardFragment.TAG);
        // The claim is pressed only once the state flipper is visible.
        until(() -> confirmation.getView().findViewById(R.id.button_state_flipper).getVisibility() == View.VISIBLE);
        confirmation.getView().findViewById(R.id.claim_prize_id).performClick();
        // 3000 ms of looper clock, 60 steps of 50 ms, for the claim's follow-up work to run.
        idle(3000);
        return card;
    }

    /** Drags across the cell row by row, as a finger would. */
    static void scratch(ViewGroup grid, View cell) throws Exception {
        long down = SystemClock.uptimeMillis();
        // Events go to the grid in the grid's coordinates (the cell's left and top), so the grid
        // routes them to the cell as it would a finger's.
        touch(grid, down, MotionEvent.ACTION_DOWN, cell.getLeft() + 1, cell.getTop() + 1);
        // Rows 8 px apart, each a stroke from the left edge at y to the right edge at y + 4; a
        // cell from 0 to 100 gives y = 1, 9, ..., 97, thirteen rows.
        for (int y = cell.getTop() + 1; y < cell.getBottom(); y += 8) {
            touch(grid, down, MotionEvent.ACTION_MOVE, cell.getLeft() + 1, y);
            touch(grid, down, MotionEvent.ACTION_MOVE, cell.getRight() - 1, y + 4);
        }
        AppRule.settle();
        touch(grid, down, MotionEvent.ACTION_UP, cell.getRight() - 1, cell.getBottom() - 1);
        AppRule.settle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static RequestScratchCardResponseEntity entity(Fragment board) {
        // The dealt card is parcelled into the board's arguments under this key.
        return board.getArguments().getParcelable("KEY_SCRATCH_CARD_INFO");
    }

    /** The child of the scratch card screen with the tag, once it shows. */
    private Fragment child(String tag) throws Exception {
        Fragment[] found = new Fragment[1];
        until(() -> {
            // Null until the main fragment is attached after the button click.
            Fragment main = mLobby.getSupportFragmentManager().findFragmentByTag(ScratchCardMainFragment.TAG);
            found[0] = main == null ? null : main.getChildFragmentManager().findFragmentByTag(tag);
            return found[0] != null && found[0].getView() != null && found[0].isResumed();
        });
        return found[0];
    }

    /** The colour at the middle of the view as drawn. */
    private static int centre(View view) {
        // Needs a laid-out view: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and its clock while background work goes on, until done (20 s at most). */
    static void until(Supplier<Boolean> done) throws Exception {
        // At most 400 turns: 400 × 20 ms of real sleep is 8 s, while 400 × 50 ms of looper clock
        // is the 20 s in the javadoc.
        for (int i = 0; i < 400 && !done.get(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The last check decides; a false result passes null to assertNotNull and fails.
        assertNotNull(done.get() ? done : null);
    }

    static void idle(long millis) {
        // One 50 ms step per started 50 ms, so 3000 gives 60 steps and 120 rounds up to 150.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

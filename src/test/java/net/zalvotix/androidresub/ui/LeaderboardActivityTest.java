/*
 * Robolectric tests of `LeaderboardActivity`, reached from the lobby's dashboard button. `open`
 * creates a friend and a signed-in user, sets each one's `totalSpins` and `totalTokensWon` on the
 * server and follows into the board. The tests call `changeSort`, `changeDate` and `returnToLobby`
 * directly with null, and check the board through `assertRows`, which waits for the list text and
 * then checks the user's rank view. The first test cycles the board through spins, coins won, an
 * empty ranking, back to spins and then the weekly view; the second opens the rank-bonus popups,
 * claims the prize dialog and checks the lobby balance and badge.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The leaderboard from the lobby's dashboard button. Native graphics: the rank bonus texts are
 * styled with the font's own Typeface style.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LeaderboardActivityTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * `open` sets the fields `mBoard`, `mMe` and `mFriend`, and `rows`, `row` and `assertRows`
     * rely on them.
     */
    private LeaderboardActivity mBoard;
    private String mMe;
    private String mFriend;

    @Test
    public void listsDailyAndWeeklySpinsAndWinnersWithTheUsersRank() throws Exception {
        // The user has more spins (80 against 50) but fewer coins won (20 against 100), so the two
        // sorts rank the user differently.
        open(80, 20, 50, 100);
        // Sorted by spins, the user's 80 leads, giving rank 1.
        assertRows("1", "Player " + mMe + " 80", "Guest " + mFriend + " 50");
        assertEquals("Total spins", text(mBoard.getWindow().getDecorView(), R.id.sortByButtonText));

        mBoard.changeSort(null);
        // Sorted by coins won, the friend's 100 beats the user's 20, so the user's rank is 2.
        assertRows("2", "Guest " + mFriend + " 100", "Player " + mMe + " 20");
        assertEquals("Total coins", text(mBoard.getWindow().getDecorView(), R.id.leaderboard_row_total_spins));

        // Nobody has instant-win spins: an empty list and no rank.
        mBoard.changeSort(null);
        assertRows(null);
        assertEquals(View.VISIBLE, mBoard.findViewById(R.id.leaderBoardEmptyRankTv).getVisibility());

        // A third sort change brings back the spins order, and then the date switch moves the
        // board to the weekly view.
        mBoard.changeSort(null);
        mBoard.changeDate(null);
        assertRows("1", "Player " + mMe + " 80", "Guest " + mFriend + " 50");
        assertEquals("Weekly", text(mBoard.getWindow().getDecorView(), R.id.changeDateButtonText));
        // The weekly view hides the rank-bonus info icons, both the user's and the rows'.
        assertEquals(View.GONE, mBoard.findViewById(R.id.leader_board_user_info_iv).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.activityLeaderBoardRowInfoIv).getVisibility());
    }

    @Test
    public void rankBonusOpensAndThePrizeIsClaimed() throws Exception {
        // Only spins are set here, so the user leads at rank 1.
        open(80, 0, 50, 0);
        assertRows("1", "Player " + mMe + " 80", "Guest " + mFriend + " 50");
        row(0).findViewById(R.id.activityLeaderBoardRowInfoIv).performClick();
        // The popup is read as the application's latest popup window, not from the activity's
        // views.
        View info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("1 Rank bonus", text(info, R.id.rankBonusTv));
        assertEquals("+1 Golden Scratch Cards\n+1,000 Coins\n+10 Entries", text(info, R.id.infoPopUpContent));
        // The user's own icon gives the rank bonus text of no rank, with its link to more info.
        mBoard.findViewById(R.id.leader_board_user_info_iv).performClick();
        info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(mBoard.getString(R.string.for_more_info_click), text(info, R.id.infoPopUpInfoTv));
        assertEquals("Reach top ranks to win a bonus!", text(info, R.id.infoPopUpContent));

        View prize = mBoard.findViewById(R.id.leader_board_user_get_bonus_iv);
        // The prize icon shows up only after the board has loaded, so the test waits before
        // clicking it.
        assertNotNull(AppRule.waitFor(() -> prize.isShown() ? true : null));
        prize.performClick();
        DialogFragment bonus = AppRule.waitFor(() ->
                (DialogFragment) mBoard.getSupportFragmentManager().findFragmentByTag("RANK_BONUS"));
        // Lets the dialog be created, since `requireDialog` throws when the fragment has none.
        AppRule.settle();
        Dialog dialog = bonus.requireDialog();
        assertEquals("+1 golden scratch cards\n+1,000 coins\n+10 entries",
                text(dialog.getWindow().getDecorView(), R.id.rankBonusContentTv));
        // Opening the dialog hides the prize icon.
        assertEquals(View.GONE, prize.getVisibility());
        dialog.findViewById(R.id.rankBonusClaimB).performClick();
        AppRule.settle();
        assertEquals(false, dialog.isShowing());

        // The lobby shows the prize's coins, and its badge the week's prize still to claim.
        mBoard.returnToLobby(null);
        LobbyActivity lobby = app.follow(mBoard, LobbyActivity.class);
        // 10,000 to start plus the 1,000 coins from the rank bonus.
        assertEquals("11,000", text(lobby.getWindow().getDecorView(), R.id.lobby_token_counter));
        TextView badge = lobby.findViewById(R.id.bage_view_text);
        assertNotNull(AppRule.waitFor(() -> badge.isShown() ? true : null));
        // The badge text keeps a space on each side of the count.
        assertEquals(" 1 ", badge.getText().toString());
    }

    /** Opens the board for a signed-in user and a friend with their spins and coins won. */
    private void open(long spins, long won, long friendSpins, long friendWon) throws Exception {
        mFriend = Players.player(app, "device-0");
        LobbyActivity lobby = Players.signedIn(app);
        mMe = InitializeUtil.getUserId();
        // Sets counts straight on the server before the board loads, so the board's first load
        // shows them.
        app.server.setUserCount(mMe, "totalSpins", spins);
        app.server.setUserCount(mMe, "totalTokensWon", won);
        app.server.setUserCount(mFriend, "totalSpins", friendSpins);
        app.server.setUserCount(mFriend, "totalTokensWon", friendWon);
        lobby.findViewById(R.id.lobby_dashboard_button).performClick();
        mBoard = app.follow(lobby, LeaderboardActivity.class);
    }

    /** Waits for the rows (name and score) and the user's rank; a null rank for no rows and no rank. */
    private void assertRows(String rank, String... rows) throws InterruptedException {
        List<String> expected = Arrays.asList(rows);
        // The wait's result is ignored; if the rows never match, the next assert fails and shows
        // the actual rows.
        AppRule.waitFor(() -> expected.equals(rows()) ? true : null);
        assertEquals(expected, rows());
        View rankView = mBoard.findViewById(R.id.leader_board_user_rank_level_tv);
        // The rank view must be shown exactly when a rank is expected; null stands for the empty
        // board.
        assertEquals(rank != null, rankView.isShown());
        if (rank != null) {
            assertEquals(rank, ((TextView) rankView).getText().toString());
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = mBoard.findViewById(R.id.leaderboard_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry joins the name and the score with a space, as in "Guest x 50".
            rows.add(text(row(i), R.id.leaderboard_row_name) + " " + text(row(i), R.id.leaderBoardItemScoreAmountTv));
        }
        return rows;
    }

    private View row(int position) {
        // The position is a child index among the list's laid-out views, which matches the data
        // position while every row fits on screen.
        return ((ViewGroup) mBoard.findViewById(R.id.leaderboard_list)).getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

/*
 * Shows a leaderboard screen: a header with the signed-in user's name, avatar, rank and score, a
 * list of ranked entries, and three toggle buttons for sort mode, scope (global or friends) and
 * date range (daily or weekly). Every toggle goes through updateButtons. It resets the header,
 * derives the server sort tag from the static sortBy, re-requests the user's prize status, and
 * loads the entries on an AsyncTask whose result replaces mLeaderboardEntriesArray and refreshes
 * the adapter. A separately fetched prize table feeds processInfo, which builds a popup describing
 * the bonus for a rank. When the user-info request succeeds, a prize icon appears; tapping it
 * sends a claim request and shows a bonus dialog.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.lobby.leaderboard.ClaimLeaderBoardPrizeTask;
import net.zalvotix.androidresub.lobby.leaderboard.GetLeaderBoardInfoTask;
import net.zalvotix.androidresub.lobby.leaderboard.GetLeaderBoardUserInfoTask;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoDailyWon;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoDataModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoPrizeModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.RankBonusDialogFragment;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.NumberUtils;

public class LeaderboardActivity extends SlotsActivity {

    /**
     * Screen name reported by logPageView.
     */
    private static final String TAG = "LeaderboardActivity";
    /**
     * Source-retained marker for ints meant to hold one of the SORT_BY_* values; it leaves nothing
     * in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortMode {
    }

    /**
     * Fragment tag used to find an already attached rank bonus dialog, so a second one is not
     * shown on top of it.
     */
    private static final String RANK_BONUS_TAG = "RANK_BONUS";
    /**
     * Sort modes, cycled in numeric order by changeSort; every switch on sortBy in this class
     * throws for any other value.
     */
    public static final int SORT_BY_SPINS = 0;
    public static final int SORT_BY_AMOUNT_WON = 1;
    public static final int SORT_BY_INSTANT_WIN = 2;
    /**
     * Static, so the chosen sort mode outlives this activity instance and is shared by every
     * instance in the process; it starts at 0, SORT_BY_SPINS.
     */
    @SortMode
    static int sortBy;
    /**
     * Popup width divided by popup height; a popup 300 px high comes out roughly 537 px wide.
     */
    private static final double POP_UP_SIDES_RATIO = 1.79;
    /**
     * Board width as a multiple of display height, used only to place the popup horizontally.
     */
    private static final double BOARD_RATIO = 1.419;
    /**
     * Popup height as a fraction of display height.
     */
    private static final double POP_UP_HEIGHT_MULTIPLIER = 0.278;
    /**
     * Fraction of the board width, measured from the board's left edge, where the popup's right
     * edge is placed.
     */
    private static final double POP_UP_HORIZONTAL_BIAS = 0.982;
    /**
     * Created in onCreate; its isInProgress check keeps repeated taps from starting overlapping
     * claims.
     */
    private ClaimLeaderBoardPrizeTask mClaimLeaderBoardPrizeTask;
    ListView leaderboardList;
    private LeaderboardAdapter mAdapter;
    TextView scopeButton;
    TextView sortButton;
    TextView dateButton;
    /**
     * Scope and date range are passed as-is to both server requests; the change handlers toggle
     * each between exactly two values.
     */
    String scope = "global";
    String dateRange = "daily";
    /**
     * Sorted entries from the latest successful leaderboard load; null until then, which the
     * adapter reports as zero rows.
     */
    private Social.LeaderboardEntry[] mLeaderboardEntriesArray;
    private GetLeaderBoardUserInfoTask mGetLeaderBoardUserInfoTask;
    private TextView mRankLevelTv;
    private TextView mRankTv;
    private TextView mNoRankTv;
    private TextView mHeaderScoreTv;
    private TextView mHeaderLevelTv;
    private GetLeaderBoardInfoTask mGetLeaderBoardInfoTask;
    private TextView totalSpinsHeaderTv;
    private TextView mNoSpinsTv;
    private ImageView mUserInfoIv;
    /**
     * Prize table from GetLeaderBoardInfoTask; it stays null until that request succeeds, and
     * while null processInfo treats every rank as having no prize.
     */
    private LeaderBoardInfoDataModel mLeaderBoardInfoDataModel;


    /**
     * Link span for the info text in non-winner popups; tapping it opens the Helpshift FAQ screen.
     */
    private final ClickableSpan infoClickSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Support.showFAQs(LeaderboardActivity.this);

        }

        // Turns off the span's own underline; the UnderlineSpan that processInfo adds over the
        // same range still draws one.
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    };


    /**
     * Sends one screen view, named by TAG, to the app tracker each time it is called.
     */
    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Opens the system share chooser with the plain-text sharing copy; if that text is null or
     * empty nothing happens.
     */
    public void addFriends(View v) {
        String msg;
        if (!TextUtils.isEmpty(msg = InitializeUtil.getSharingText())) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }

    /**
     * Back goes to the friends screen through switchActivity instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        switchActivity(FriendsActivity.class);
    }

    public void openLeaderboard(View view) {
    }

    /**
     * Builds and shows a popup describing the rank bonus for a list row. position is zero-based,
     * so row 0 means rank 1; the header info icon passes -1, which always yields the non-winner
     * text. A prize is found only when the prize table is loaded, position is between 0 and 50,
     * and the table for the current sort mode has an entry whose position equals position + 1.
     */
    private void processInfo(int position, View anchorView) {
        LeaderBoardInfoPrizeModel prizeById;
        if (position < 0 || position > 50 || mLeaderBoardInfoDataModel == null) {
            prizeById = null;
        } else {
            LeaderBoardInfoDailyWon [] wons = null;

            // Each sort mode has its own daily prize list: spins, amount won and instant-win
            // spins.
            switch (sortBy) {
                case SORT_BY_SPINS:
                    wons = mLeaderBoardInfoDataModel.getDailySpins();
                    break;

                case SORT_BY_AMOUNT_WON:
                    wons = mLeaderBoardInfoDataModel.getDailyWon();
                    break;

                case SORT_BY_INSTANT_WIN:
                    wons = mLeaderBoardInfoDataModel.getDailySpinsIw();
                    break;
                default:
                    throw new RuntimeException();
            }

            // A null array gives an empty stream and so no prize; otherwise the first entry for
            // the rank is taken and only its first prize is used. Example: row index 2 looks for
            // position 3.
            prizeById = Stream.ofNullable(wons).filter(
                    prize -> prize.getPosition() == (position + 1)).findFirst().map(
                    prizeModel -> prizeModel.getPrizes()[0]).orElseGet(() -> null);
        }

        // this is a winner
        boolean winner = (prizeById != null);


        // A winner at row index 2 gets the title "3 " followed by the rank bonus text; a
        // non-winner gets the bonus text alone.
        String prizeDescriptionText =  (winner ? (position+1)+ " ":"") + getString(R.string.rank_bonus);
        SpannableString prizeDescriptionSpannableString = new SpannableString(prizeDescriptionText);


        String mZeroPlace = getString(R.string.rank);
        // The bold range runs from the start of the title to the end of the first occurrence of
        // the rank string.
        int mPrizeEndIndex = (prizeDescriptionText.indexOf(mZeroPlace) + mZeroPlace.length());


        // The PT Sans font resource supplies the style for this StyleSpan; the same span object is
        // also used on the non-winner body text below.
        final Typeface regularTypeeface = ResourcesCompat.getFont(this, R.font.ptsans);
        final StyleSpan mBoldSpanRegular = new StyleSpan(regularTypeeface.getStyle());
        prizeDescriptionSpannableString.setSpan(mBoldSpanRegular, 0, mPrizeEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        prizeDescriptionSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, mPrizeEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Inflated with no parent because the PopupWindow becomes its container.
        View content = getLayoutInflater().inflate(R.layout.info_pop_up, null);
        ((TextView) content.findViewById(R.id.rankBonusTv)).setText(prizeDescriptionSpannableString);

        TextView textView = ((TextView) content.findViewById(R.id.infoPopUpInfoTv));
        // The info line is shown only to non-winners.
        textView.setVisibility(winner ? View.GONE: View.VISIBLE);

        TextView prizeBodyTextView = ((TextView) content.findViewById(R.id.infoPopUpContent));

        // Non-winner: the info line gets a tappable, underlined part and the body shows the
        // generic top-ranks text.
        if (!winner) {
            String needMoreInfo =  getString(R.string.for_more_info_click);

            String  partToClick= getString(R.string.new_leaderboard_bonus);
            SpannableString
                    clickableInfoString = new SpannableString(getString(R.string.for_more_info_click));
            // The link text must appear inside the info text; otherwise indexOf returns -1 and
            // setSpan throws for the negative start.
            int indexOf = needMoreInfo.indexOf(partToClick);
            int endIndex = indexOf + partToClick.length();
            clickableInfoString.setSpan(infoClickSpan, indexOf, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            clickableInfoString.setSpan(new UnderlineSpan(), indexOf, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(clickableInfoString);

            // LinkMovementMethod lets the ClickableSpan receive taps; the transparent highlight
            // hides the selection color on tap.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);


            SpannableString spannableString = new SpannableString(getString(R.string.reach_top_ranks));
            // The bold range is fixed at characters 6 to 14, so the resource text must be at least
            // 15 characters long or setSpan throws.
            spannableString.setSpan(mBoldSpanRegular,6, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            prizeBodyTextView.setText(spannableString);

        } else {

            // Winner: each reward count above zero becomes a "+N" string, otherwise null. The
            // local names do not match the getters: sEntries holds tokens, sSpins holds entries
            // and sTokens holds free spins; the labels appended below follow the getters.
            String sGoldCards;

            if (prizeById.getScratchGold() > 0)
                sGoldCards = "+" + NumberUtils.commaSeparatedNumber(prizeById.getScratchGold());
            else
                sGoldCards = null;
            String sScratchCards;
            if (prizeById.getScratchGreen() > 0)
                sScratchCards = "+" + NumberUtils.commaSeparatedNumber(prizeById.getScratchGreen());
            else
                sScratchCards = null;
            String sEntries;
            if (prizeById.getTokens() > 0)
                sEntries = "+" + NumberUtils.commaSeparatedNumber(prizeById.getTokens());
            else
                sEntries = null;
            String sSpins;
            if (prizeById.getEntries() > 0)
                sSpins = "+" + NumberUtils.commaSeparatedNumber(prizeById.getEntries());
            else
                sSpins = null;
            String sTokens;
            if (prizeById.getFreeSpins()> 0)
                sTokens = "+" + NumberUtils.commaSeparatedNumber(prizeById.getFreeSpins());
            else
                sTokens = null;

            // Lines are joined with newlines, and each index records where its line starts so the
            // amount can be styled later. Example: 2 gold cards and 5 tokens give "+2 Golden
            // Scratch Cards\n+5 Coins" with mCoinsIndex 24, so the span covers 24 to 26.
            String result = "";
            int mWhiteIndex = 0;
            int mCoinsIndex = 0;
            int mEntriesIndex = 0;
            int mSpinsIndex = 0;
            if (!TextUtils.isEmpty(sGoldCards)) {
                result += sGoldCards + " Golden Scratch Cards";
            }
            if (!TextUtils.isEmpty(sScratchCards)) {
                if (result.length() > 0) {
                    result += "\n";
                }
                mWhiteIndex = result.length();
                result += sScratchCards + " Green Scratch Cards";
            }
            if (!TextUtils.isEmpty(sEntries)) {
                if (result.length() > 0) {
                    result += "\n";
                }
                mCoinsIndex = result.length();
                result += sEntries + " Coins";
            }
            if (!TextUtils.isEmpty(sSpins)) {
                if (result.length() > 0) {
                    result += "\n";
                }
                mEntriesIndex = result.length();
                result += sSpins + " Entries";
            }
            if (!TextUtils.isEmpty(sTokens)) {
                if (result.length() > 0) {
                    result += "\n";
                }
                mSpinsIndex = result.length();
                result += sTokens + " Free Spins";
            }


            // The title's spannable variable is reused here to hold the body text.
            prizeDescriptionSpannableString = new SpannableString(result);

            // Only the "+N" part of each line gets the span; the gold line always starts at 0
            // because it comes first.
            if (!TextUtils.isEmpty(sGoldCards)) {
                prizeDescriptionSpannableString.setSpan(new StyleSpan(regularTypeeface.getStyle()), 0, 0 + sGoldCards.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (!TextUtils.isEmpty(sScratchCards)) {
                prizeDescriptionSpannableString.setSpan(new StyleSpan(regularTypeeface.getStyle()), mWhiteIndex, mWhiteIndex + sScratchCards.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (!TextUtils.isEmpty(sEntries)) {
                prizeDescriptionSpannableString.setSpan(new StyleSpan(regularTypeeface.getStyle()), mCoinsIndex, mCoinsIndex + sEntries.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (!TextUtils.isEmpty(sSpins)) {
                prizeDescriptionSpannableString.setSpan(new StyleSpan(regularTypeeface.getStyle()), mEntriesIndex, mEntriesIndex + sSpins.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (!TextUtils.isEmpty(sTokens)) {
                prizeDescriptionSpannableString.setSpan(new StyleSpan(regularTypeeface.getStyle()), mSpinsIndex, mSpinsIndex + sTokens.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            prizeBodyTextView.setText(prizeDescriptionSpannableString);

            textView.setVisibility(View.GONE);

        }


        // Popup size comes from the display height. On a 1920x1080 display: board width 1532,
        // popup height 300, popup width about 537.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        int mPopUpWidth = (int) (height * BOARD_RATIO);


        int mPopUpHeight = (int) (height * POP_UP_HEIGHT_MULTIPLIER);
        int mPopUpWidth1 = (int) (mPopUpHeight * POP_UP_SIDES_RATIO);

        // Only anchorRect.top is used below; it sets the popup's y to the top of the anchor on
        // screen.
        final PopupWindow popupWindow = new PopupWindow(content, mPopUpWidth1, mPopUpHeight);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + mUserInfoIv.getWidth();
        anchorRect.bottom = anchorRect.top + mUserInfoIv.getHeight();
        // Outside touches dismiss the popup, which on older Android versions works only when a
        // background drawable is set; 0xFFFFFF has zero alpha, so this background is fully
        // transparent.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        // Tapping anywhere on the popup content also closes it.
        content.setOnClickListener(v -> {
            popupWindow.dismiss();
        });

        // Puts the popup's right edge at POP_UP_HORIZONTAL_BIAS of the board width, with the board
        // taken to start three quarters of the way into the side margin. At 1920x1080: 291 +
        // 1504.4 - 537 gives about 1258.
        int offsetX = (int) (((width - mPopUpWidth)*0.75) + (mPopUpWidth*POP_UP_HORIZONTAL_BIAS)-mPopUpWidth1);
        // With NO_GRAVITY, x and y are offsets from the window's top-left; mUserInfoIv only
        // supplies the window.
        popupWindow.showAtLocation(mUserInfoIv, Gravity.NO_GRAVITY, offsetX, anchorRect.top);
    }

    /**
     * Second half of setup, run only when initialization data exists. Header views and the
     * user-info task must be assigned before updateButtons, which uses them.
     */
    public void afterCreate(){
        mRankLevelTv = (TextView) findViewById(R.id.leader_board_user_rank_level_tv);

        mRankTv = (TextView) findViewById(R.id.leader_board_user_rank_tv);


        mGetLeaderBoardUserInfoTask = new GetLeaderBoardUserInfoTask(InstrumentedUtil.getApi(this));

        mUserInfoIv = (ImageView) findViewById(R.id.leader_board_user_info_iv);
        // The header info icon passes -1, so its popup always shows the non-winner text.
        mUserInfoIv.setOnClickListener(view -> processInfo(-1, mUserInfoIv));
        String userName = InitializeUtil.getUserName();
        TextView userNameTv = (TextView) findViewById(R.id.leader_board_user_name_tv);
        userNameTv.setText(userName);


        final ImageView imageAvatar = (ImageView) findViewById(R.id.leader_board_user_icon_tv);
        String imageUrl = InitializeUtil.getAvatarImageUrl();
        // Glide loads the avatar asynchronously into the header icon, applying
        // RoundedCornersTransformation.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(this, "#FFFFFF");
        Glide.with(this)
                .load(imageUrl)
                .bitmapTransform(transformation)
                .into(imageAvatar);



        sortButton = (TextView) findViewById(R.id.sortByButtonText);
        scopeButton = (TextView) findViewById(R.id.changeScopeButtonText);
        dateButton = (TextView) findViewById(R.id.changeDateButtonText);
        // Sets the button labels from the current filters and starts the first user-info and
        // leaderboard loads.
        updateButtons();

        ImageView backgroundImageView = (ImageView) findViewById(R.id.leaderboard_background);
        // onCreate has already checked that Initialize.get(true) is non-null before this runs.
        String imageUrl2 = getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background());

        ImageLoader loader = ImageLoader.create(getApplicationContext());
        loader.getItemByUrl(imageUrl2).getImage(backgroundImageView);


        // The prize table is loaded once per activity; failures and non-SUCCESS statuses are
        // ignored, which leaves the table null.
        mGetLeaderBoardInfoTask = new GetLeaderBoardInfoTask(InstrumentedUtil.getApi(this));

        mGetLeaderBoardInfoTask.execute(((LeaderBoardInfoResponseModel response, Throwable throwable) -> {
            if (response != null) {
                if ("SUCCESS".equalsIgnoreCase(response.getStatus().getStatusCode())) {
                    if (response.getData() != null) {
                        mLeaderBoardInfoDataModel = response.getData();

                    }
                }
            }
        }));


    }


    /**
     * Reissues the user-info request with the current filters whenever the screen resumes,
     * including right after creation, when updateButtons has already issued one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGetLeaderBoardUserInfoTask
                .withScope(scope)
                .withDateRange(dateRange)
                .withSortBy(sortByTag)
                .execute(
                        (response, throwable) -> processLeaderBoardUserInfoResult(response, throwable));
    }

    /**
     * The user-info task is disposed on each pause, and onResume runs it again.
     */
    @Override
    protected void onPause() {
        mGetLeaderBoardUserInfoTask.dispose();
        super.onPause();
    }

    /**
     * Only the prize-table task is disposed here; it is null if onCreate redirected before
     * afterCreate ran.
     */
    @Override
    protected void onDestroy() {
        if (mGetLeaderBoardInfoTask != null) {
            mGetLeaderBoardInfoTask.dispose();
        }
        super.onDestroy();
    }

    /**
     * The prize icon is hidden whatever the outcome, and stays hidden until a later user-info
     * result shows it. A bonus dialog appears only on SUCCESS with popup data, and only if no
     * dialog tagged RANK_BONUS_TAG is already attached.
     */
    private void processClaimLeaderBoardResult(LeaderBoardClaimResponseModel response, Throwable throwable) {
        mPrizeIv.setVisibility(View.GONE);
        if (response != null) {
            if ("SUCCESS".equalsIgnoreCase(response.getStatus().getStatusCode())) {
                if (response.getData() != null) {
                    if (response.getData().getLobbyPopUp() != null) {

                        FragmentManager fragmentManager = getSupportFragmentManager();


                        RankBonusDialogFragment processShowPopupDialogFragment = (RankBonusDialogFragment) fragmentManager.findFragmentByTag(RANK_BONUS_TAG);
                        if (processShowPopupDialogFragment == null) {
                            LobbyPopup data = response.getData().getLobbyPopUp();

                            // Popup amounts go to the model in this order: scratch gold, scratch
                            // silver, tokens, entries, spins.
                            processShowPopupDialogFragment = RankBonusDialogFragment.
                                    newInstance(new RankBonusDialogFragment.RankBonusModel(data.getBonusScratchGold(), data.getBonusScratchSilver(), data.getBonusTokens(), data.getBonusEntries(), data.getBonusSpins()));
                            processShowPopupDialogFragment.show(fragmentManager, RANK_BONUS_TAG);
                        }
                    }
                }
            }
        }

    }

    /**
     * The claim uses the activity's current scope, date range and sort tag; while a claim is in
     * progress, further taps do nothing.
     */
    private void claimPrize(LeaderBoardInfoPrizeModel data) {

        if (!mClaimLeaderBoardPrizeTask.isInProgress()) {
            mClaimLeaderBoardPrizeTask
                    .withScope(scope)
                    .withDateRange(dateRange)
                    .withSortBy(sortByTag)
                    .execute((leaderBoardClaimResponseModel, throwable) -> processClaimLeaderBoardResult(leaderBoardClaimResponseModel, throwable));

        }

    }

    /**
     * Only a SUCCESS response with data shows the prize icon; any other result leaves it hidden,
     * as updateButtons left it.
     */
    private void processLeaderBoardUserInfoResult(LeaderBoardUserInfoResponseModel response, Throwable throwable) {

        if (response != null) {
            if ("SUCCESS".equalsIgnoreCase(response.getStatus().getStatusCode())) {
                if (response.getData() != null) {
                    mPrizeIv.setVisibility(View.VISIBLE);
                    // The listener captures this response's data and replaces any earlier listener
                    // on the icon.
                    mPrizeIv.setOnClickListener(view -> claimPrize(response.getData()));
                }
            }
        }
    }

    /**
     * Claim icon: updateButtons and every claim result hide it, and a successful user-info result
     * shows it.
     */
    private ImageView mPrizeIv;

    /**
     * Views used by updateButtons and the adapter are bound before the initialization check.
     * Without initialization data the activity redirects to the launch screen and skips
     * afterCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);


        totalSpinsHeaderTv = (TextView) findViewById(R.id.leaderboard_row_total_spins);
        mNoSpinsTv = (TextView) findViewById(R.id.leaderbaordNoSpinsTv);
        mHeaderScoreTv = (TextView) findViewById(R.id.leaderBoardItemScoreAmountTv);
        mHeaderLevelTv = (TextView) findViewById(R.id.leader_board_user_level_tv);

        leaderboardList = (ListView) findViewById(R.id.leaderboard_list);
        // The ArrayAdapter gets no list of its own; the adapter reads mLeaderboardEntriesArray
        // instead.
        mAdapter = new LeaderboardAdapter(this, R.layout.activity_leaderboard_row);

        leaderboardList.setAdapter(mAdapter);


        mPrizeIv = (ImageView) findViewById(R.id.leader_board_user_get_bonus_iv);
        mClaimLeaderBoardPrizeTask = new ClaimLeaderBoardPrizeTask(InstrumentedUtil.getApi(this));
        mNoRankTv = (TextView) findViewById(R.id.leaderBoardEmptyRankTv);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
            return;
        }

        afterCreate();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        return true;
    }

    /**
     * Fills the header from the current user's entry. The score depends on sort mode: tokens for
     * amount won, spins for both spins and instant win. It overwrites the total that onPostExecute
     * writes just before calling it.
     */
    private void process(Social.LeaderboardEntry meData) {
        mRankTv.setVisibility(View.VISIBLE);

        mNoSpinsTv.setVisibility(View.GONE);
        mHeaderScoreTv.setVisibility(View.VISIBLE);
        totalSpinsHeaderTv.setVisibility(View.VISIBLE);

        mNoRankTv.setVisibility(View.GONE);
        mRankLevelTv.setText(String.valueOf(meData.getPosition()));
        long spins = 0;
        switch (sortBy) {
            case SORT_BY_SPINS:

                spins = meData.getSpins();
                break;
            case SORT_BY_AMOUNT_WON:
                spins = meData.getTokens();
                break;
            case SORT_BY_INSTANT_WIN:
                spins = meData.getSpins();
                break;
            default:
                throw new IllegalStateException();
        }

        mHeaderScoreTv.setText(String.valueOf(spins));

    }

    /**
     * Server sort key that updateButtons derives from sortBy: spins, won or spin_iw.
     */
    private String sortByTag = "spins";
    /**
     * Central refresh after any filter change. It resets the header to the no-rank state, updates
     * the labels, derives sortByTag, then restarts the user-info request and loads the entries.
     * sortByTag must be set before both requests, because both read it.
     */
    protected void updateButtons() {
        mNoSpinsTv.setVisibility(View.VISIBLE);

        mHeaderScoreTv.setVisibility(View.GONE);
        totalSpinsHeaderTv.setVisibility(View.GONE);

        mNoRankTv.setVisibility(View.VISIBLE);

        mRankLevelTv.setVisibility(View.GONE);

        int sortString;
        int columnHeaderString;
        switch (sortBy) {
            case SORT_BY_SPINS:
                sortString = R.string.total_spins;
                columnHeaderString = R.string.leaderboard_total_spins;
                break;
            case SORT_BY_INSTANT_WIN:
                sortString = R.string.instant_win_spins;
                columnHeaderString = R.string.leaderboard_instant_win_spins;
                break;
            case SORT_BY_AMOUNT_WON:
                sortString = R.string.amount_won;
                columnHeaderString = R.string.leaderboard_total_tokens;
                break;
            default:
                throw new IllegalStateException();
        }
        // Redraws the visible rows with the new sort mode's labels while they still show the old
        // entries.
        mAdapter.notifyDataSetChanged();
        TextView textView = sortButton;
        textView.setText(sortString);
        totalSpinsHeaderTv.setText(columnHeaderString);
        dateButton.setText(dateRange.equals("daily") ? "Daily" : "Weekly");

        // The header info icon shows only on daily ranges, as do the row info icons in the
        // adapter.
        mUserInfoIv.setVisibility("weekly".equals(dateRange) ? View.GONE : View.VISIBLE);

        scopeButton.setText(scope.equals("friends") ? "My Friends" : "Global");

        switch (sortBy) {
            case SORT_BY_SPINS:
                sortByTag = "spins";
                break;

            case SORT_BY_AMOUNT_WON:
                sortByTag = "won";
                break;
            case SORT_BY_INSTANT_WIN:
                sortByTag = "spin_iw";
                break;
            default:
                throw new IllegalStateException();
        }

        // The prize icon stays hidden until the new user-info result arrives.
        mRankLevelTv.setText(R.string.none);
        mPrizeIv.setVisibility(View.GONE);
        mGetLeaderBoardUserInfoTask.dispose();
        Activity act=this;
        mGetLeaderBoardUserInfoTask
                .withScope(scope)
                .withDateRange(dateRange)
                .withSortBy(sortByTag)
                .execute(
                        (response, throwable) -> processLeaderBoardUserInfoResult(response, throwable));


        // Entries load off the main thread; scope, dateRange and sortByTag are read when
        // doInBackground runs, not when the task is created.
        new AsyncTask<Object, Void, Social.LeaderboardResponse>() {
            @Override
            protected Social.LeaderboardResponse doInBackground(final Object... params) {

                final Social.LeaderboardResponse resp = Social.getLeaderboard(act, scope, dateRange, sortByTag);


                return resp;
            }

            @Override
            protected void onPostExecute(final Social.LeaderboardResponse resp) {
                super.onPostExecute(resp);
                // A missing response, user or data leaves the header in its reset state and the
                // list showing the previous entries.
                if (resp==null||resp.getUser()==null||resp.getData()==null)
                    return;

                List<Social.LeaderboardEntry> data = resp.getData();
                Social.LeaderboardEntry[] leaderboardEntriesArray = data.toArray(new Social.LeaderboardEntry[data.size()]);
                // Sorts by ascending position, so index 0 holds rank 1; positions 3, 1, 2 become
                // 1, 2, 3.
                Arrays.sort(leaderboardEntriesArray, (lhs, rhs) -> lhs.getPosition() - rhs.getPosition());
                mRankLevelTv.setText(R.string.none);
                // Header total depends on the sort tag; instant-win falls into the last branch and
                // also uses total spins.
                if ("spins".equals(sortByTag)) {
                    mHeaderScoreTv.setText(String.valueOf(resp.getUser().getTotalSpins()));
                } else if ("won".equals(sortByTag)) {
                    mHeaderScoreTv.setText(String.valueOf(resp.getUser().getTotalTokensWon()));
                } else {
                    mHeaderScoreTv.setText(String.valueOf(resp.getUser().getTotalSpins()));
                }

                // The first exact id match fills the header score from the entry; the next loop
                // uses a case-insensitive match to reveal the rank number and set it.
                for (Social.LeaderboardEntry datum : leaderboardEntriesArray) {
                    if (datum.getUserId().equals(InitializeUtil.getUserId())) {
                        LeaderboardActivity.this.process(datum);
                        break;
                    }
                }

                // The array is replaced before notifyDataSetChanged, so getCount and getView see
                // the new data.
                mLeaderboardEntriesArray = leaderboardEntriesArray;

                for (int i = 0; i < mLeaderboardEntriesArray.length; i++) {
                    if (mLeaderboardEntriesArray[i].getUserId().equalsIgnoreCase(InitializeUtil.getUserId())) {
                        mRankTv.setVisibility(View.VISIBLE);
                        mRankLevelTv.setVisibility(View.VISIBLE);
                        mRankLevelTv.setText(String.valueOf(mLeaderboardEntriesArray[i].getPosition()));
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();

            }
        }.execute();

    }


    /**
     * Allows the user to change the sort by mode.
     */
    public void changeSort(View v) {
        // Cycles 0, 1, 2, 0: spins, amount won, instant win.
        sortBy = (sortBy + 1) % 3;
        updateButtons();
    }

    /**
     * Allows the user to change the date range.
     */
    public void changeDate(View v) {
        // Any value other than daily becomes daily.
        dateRange = dateRange.equals("daily") ? "weekly" : "daily";
        updateButtons();
    }

    /**
     * Allows the user to change the scope.
     */
    public void changeScope(View v) {
        // Any value other than friends becomes friends.
        scope = scope.equals("friends") ? "global" : "friends";
        updateButtons();
    }


    @Override
    public void returnToLobby(View v) {
        switchActivity(LobbyActivity.class);
    }

    public void openFriends(View v) {
        InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_Friends Click");
        switchActivity(FriendsActivity.class);
    }

    public void openGifts(View v) {
        InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_My Gifts Click");
        switchActivity(GiftsActivity.class);
    }

    /**
     * Groups digits in threes using the default locale's grouping separator; in an English locale,
     * 1234567 becomes "1,234,567".
     */
    private String applyDecimalFormat(long score) {
        DecimalFormat form;

            form = new DecimalFormat("###,###,###,###");

        return form.format(score);

    }


    /**
     * Row content comes from the activity's mLeaderboardEntriesArray, sortBy and dateRange, so the
     * activity calls notifyDataSetChanged after changing them.
     */
    private class LeaderboardAdapter extends ArrayAdapter<Social.LeaderboardEntry> {
        /**
         * Badges for ranks 1 to 3, indexed by position minus one.
         */
        private final int[] ICONS_ARRAY = {
                R.drawable.social_badge_1gold,
                R.drawable.social_badge_2silver,
                R.drawable.social_badge_3bronze,};

        public LeaderboardAdapter(final Context context, final int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // A list with no entries loaded shows no rows.
            return mLeaderboardEntriesArray != null ? mLeaderboardEntriesArray.length : 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LeaderboardViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_leaderboard_row, parent, false);
                holder = new LeaderboardViewHolder();
                holder.badge = (ImageView) view.findViewById(R.id.leaderboard_row_badge);
                holder.level = (TextView) view.findViewById(R.id.leaderboard_row_level);
                holder.name = (TextView) view.findViewById(R.id.leaderboard_row_name);
                holder.pic = (ImageView) view.findViewById(R.id.leaderboard_row_account_pic);
                holder.placeNumber =
                        (TextView) view.findViewById(R.id.leaderboard_row_place_number);
                holder.spins = (TextView) view.findViewById(R.id.leaderboard_row_total_spins);
                holder.score = (TextView) view.findViewById(R.id.leaderBoardItemScoreAmountTv);
                holder.infoView = (ImageView) view.findViewById(R.id.activityLeaderBoardRowInfoIv);

                view.setTag(holder);
            } else {
                holder = (LeaderboardViewHolder) view.getTag();
            }

            Social.LeaderboardEntry item = mLeaderboardEntriesArray[position];

            // The info icon is hidden first, so a recycled row never keeps the icon from its
            // previous position.
            if (holder != null) {
                holder.infoView.setVisibility(View.GONE);
            }
            if (item != null && holder != null) {
                // Info icons appear only on the first 50 rows and only for daily ranges; otherwise
                // the listener is cleared, so a recycled row cannot open a popup for an old
                // position.
                if (position <= 49 && !"weekly".equals(dateRange)) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setOnClickListener(v -> processInfo(position, holder.infoView));
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.infoView.setOnClickListener(null);
                }
                // Hint entries skip the rank, avatar, name and score fill-in.
                if (!item.isHint) {
                    // Regular leaderboard entry.
                    if (item.getPosition() < 4) {
                        // Ranks 1 to 3 show a badge instead of the number; rank 2 uses
                        // ICONS_ARRAY[1], the silver badge.
                        holder.placeNumber.setVisibility(View.GONE);
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(ICONS_ARRAY[item.getPosition() - 1]);
                    } else {
                        holder.placeNumber.setVisibility(View.VISIBLE);
                        holder.placeNumber.setText(String.valueOf(item.getPosition()));
                        holder.badge.setVisibility(View.GONE);
                    }
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(getContext(), "#FFFFFF");
                    // Glide caches the source image on disk, so avatars reload from disk when rows
                    // are recycled.
                    Glide.with(getContext())
                            .load(InitializeUtil.getAvatarImageUrl(item))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(transformation).into(holder.pic);
                    holder.name.setText(item.getName());
                    holder.level.setText(getContext().getResources().
                            getString(R.string.leaderboard_level, "" + item.getLevel()));

                    // Label and value follow sortBy: tokens for amount won, spins for both spin
                    // modes.
                    String scoreText;
                    long score = 0;
                    final Resources resources = getContext().getResources();
                    switch (sortBy) {
                        case SORT_BY_SPINS:
                            scoreText = resources.getString(R.string.leaderboard_total_spins);
                            score = item.getSpins();
                            break;
                        case SORT_BY_AMOUNT_WON:
                            scoreText = getString(R.string.leaderboard_total_tokens);
                            score = item.getTokens();
                            break;
                        case SORT_BY_INSTANT_WIN:
                            scoreText = getString(R.string.leaderboard_instant_win_spins);
                            score = item.getSpins();
                            break;
                        default:
                            throw new IllegalStateException();
                    }

                    holder.spins.setText(scoreText);
                    holder.score.setText(applyDecimalFormat(score));
                }
            }
            // Four rows fill the visible list height.
            view.getLayoutParams().height = (int) (parent.getHeight() / 4f);
            // Each row is as wide as the list; with a list 800 px high, the height set above makes
            // every row 200 px tall.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            return view;
        }


    }

    /**
     * Holds one row's child views in the row's tag, so getView can skip repeated findViewById
     * calls.
     */
    static class LeaderboardViewHolder {
        ImageView badge;
        ImageView infoView;
        TextView level;
        TextView name;
        ImageView pic;
        TextView placeNumber;
        TextView score;
        TextView spins;
    }
}

/*
 * Runs the lobby screen. On create it checks that initialize data exists, opens the daily bonus or
 * the claim screen after a launcher start, loads the background and footer images, wires the top
 * bar and starts a loader whose result builds the game strip. The counters come from the user that
 * theUser returns; they are redrawn on resume, on callbacks from the account, scratch card and
 * purchase flows, and after values are fetched. Panels are added to the fragment container with
 * back stack entries, dialogs are shown under fixed tags, and every fragment change is skipped
 * once state is saved. pendingGameId carries a guest's instant-win game through the connect flow.
 */
package net.zalvotix.androidresub.lobby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.LobbyBillboards.LobbyBillboardsController;
import net.zalvotix.androidresub.lobby.auth.AuthBeginFragment;
import net.zalvotix.androidresub.lobby.auth.AuthEndFragment;
import net.zalvotix.androidresub.lobby.my.account.base.MyAccountBaseDialogFragment;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.scratch_cards.ConfirmationScratchCardFragment;
import net.zalvotix.androidresub.scratch_cards.IScratchCardListener;
import net.zalvotix.androidresub.scratch_cards.ScratchCardMainFragment;
import net.zalvotix.androidresub.scratch_cards.ScratchCardsInitFragment;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.ClaimPrizeActivity;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.FAQActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.androidresub.ui.PrizePaymentTypeActivity;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.androidresub.ui.TransactionsActivity;
import net.zalvotix.androidresub.ui.fragments.LoadingGameDialog;
import net.zalvotix.androidresub.ui.fragments.MyEntriesFragment;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.fragments.RewardPurchaseDialog;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.loader.LobbyLoader;
import net.zalvotix.androidresub.ui.loader.MyEntriesDataLoader;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * The lobby: a strip of game icons behind the billboards, a top bar with the user's counters and
 * the buttons to the account, entries, scratch cards and dashboard. Panels open as fragments over
 * the strip and close through back.
 */
public class LobbyActivity extends SlotsActivity<LobbyContract.Presenter>
        implements LobbyContract.View,
                   MyAccountBaseDialogFragment.Callback,
                   MyEntriesFragment.Listener,
                   AuthBeginFragment.Callback,
                   AuthEndFragment.Callback,
                   ScratchCardsInitFragment.RelaunchListener,
                   IScratchCardListener,
                   ConfirmationScratchCardFragment.AnimationListener,
                   IValuesUpdater,
                   RewardPurchaseDialog.Listener {

    /**
     * Intent extra: when true, a freshly created lobby opens My Entries, unless the scratch card
     * board opens instead.
     */
    private static final String EXTRA_SHOW_MY_ENTRIES = "IS_NEED_SHOWMY_ENTIRES_SCREEN";
    /**
     * Intent extra: only when it is true do the daily bonus and the unclaimed prize screen open.
     */
    private static final String EXTRA_LAUNCHED_FROM_LAUNCHER = "LAUNCHED_FROM_LAUNCHER";
    /**
     * Key in the app-wide preferences; it is set on the first fresh lobby so that the lobby popup
     * shows only that once.
     */
    private static final String PREF_KEY_VISITED_LOBBY_YET = "PREF_KEY_VISITED_LOBBY_YET";

    /**
     * Fragment tags used to find a dialog already on screen, so the same dialog is not shown
     * twice.
     */
    private static final String MY_ACCOUNT_TAG = "MY_ACCOUNT";
    private static final String LOADING_GAME_TAG = "LoadingGameDialog";

    /**
     * Loader ids must differ within this activity's LoaderManager, or one loader would replace the
     * other.
     */
    private static final int LOBBY_LOADER_ID = 1;
    private static final int MY_ENTRIES_LOADER_ID = 2;

    /**
     * Request code sent with the daily bonus screen.
     */
    private static final int DAILY_BONUS_REQUEST = 1;

    /**
     * Width of one game icon cell, stored once an icon has loaded and been fitted.
     */
    int gameIconWidth;

    /**
     * Footer bar under the game strip, from the lobby footer image; fitted to its container once it
     * has loaded.
     */
    ImageView secondSeparator;

    /**
     * The same object as presenter, kept with its concrete type so the Facebook link result can be
     * passed to process.
     */
    private LobbyPresenter lobbyPresenter;
    private LinearLayout gamesContainer;
    private TextView tokensView;
    private TextView entriesView;
    private TextView scratchCardsView;
    private View progressInCenter;
    /**
     * Kept so the dialog can be dismissed when a new one replaces it and when the lobby is
     * destroyed.
     */
    private AlertDialog logOutDialog;

    /**
     * Set while the prize list for My Entries is loading, so only a requested load opens it.
     */
    private boolean myEntriesRequested = false;

    /**
     * The instant-win game a guest asked for; it opens once the connect flow ends.
     */
    private String pendingGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before the initialize check, so these fields are set even when
        // the lobby goes straight to the launch screen.
        setContentView(R.layout.activity_lobby);

        gamesContainer = findViewById(R.id.lobby_games_container);
        tokensView = findViewById(R.id.lobby_token_counter);
        entriesView = findViewById(R.id.lobby_entries_counter);
        scratchCardsView = findViewById(R.id.lobby_scratch_cards_counter);
        progressInCenter = findViewById(R.id.lobby_center_progress);
        secondSeparator = findViewById(R.id.lobby_second_separator);

        Initialize initialize = Initialize.get(true);
        // Without initialize data the lobby can't be built, so the user is sent to the launch
        // screen and afterCreate never runs.
        if (initialize == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate(initialize, savedInstanceState);
        }
    }

    @Override
    protected LobbyContract.Presenter initPresenter() {
        // The presenter reads and writes through the app-wide preferences; api, inAnalytics,
        // setAccountTask and cognitoAuthTask come from the base activity.
        LocalDataSource dataSource = new LocalDataSource(ZalvoTixApplication.APP.getAppPreferences());
        RewardConfirmationAssistant assistant = RewardConfirmationAssistant.getInstance(api, FirebaseWrapper.get(this));
        // The notification controller gets the intent the lobby was started with.
        NotificationController notificationController = NotificationController.create(this, dataSource, getIntent());
        lobbyPresenter = new LobbyPresenter(inAnalytics, dataSource, new LogOutTask(this), assistant,
                setAccountTask, cognitoAuthTask, notificationController);
        return lobbyPresenter;
    }

    private void afterCreate(Initialize initialize, Bundle savedInstanceState) {
        // The daily bonus opens over the lobby when the app has just been started; it finishes
        // with RESULT_OK, and the lobby shows the granted values when it resumes.
        if (savedInstanceState == null
                && getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_LAUNCHER, false)
                && initialize.getDailyBonus() != null) {
            // Checking savedInstanceState keeps a recreated lobby, after a rotation for example,
            // from opening the daily bonus again.
            startActivityForResult(new Intent(this, DailyBonusActivity.class)
                    .putExtra(DailyBonusActivity.DAILY_BONUS_PARAM, initialize.getDailyBonus()), DAILY_BONUS_REQUEST);
        }
        // Then a prize the user has won and not claimed: the claim screen announces it.
        if (savedInstanceState == null
                && getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_LAUNCHER, false)
                && !initialize.getUser().getUnclaimedPrizes().isEmpty()) {
            // When both conditions hold, the daily bonus is started first and then this screen;
            // the return skips the rest of the lobby setup in this call, so neither the game
            // loader nor the popup is started.
            switchActivity(ClaimPrizeActivity.class);
            return;
        }

        InitializationData data = initialize.getData();
        ViewGroup root = findViewById(R.id.lobby_root);
        ImageView background = findViewById(R.id.lobby_background);
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(data.getLobbyBackground()))
                .getImage(background, new ContainerImageCallback(this, root, background));
        // When the data has no background images, no footer image is requested.
        if (data.getBackgroundImages() != null) {
            ImageLoader.create(getApplicationContext())
                    .getItemByUrl(getImageUrl(data.getBackgroundImages().getLobbyFooterButton() + ".9"))
                    .getImage(secondSeparator, new SecondSeparatorImageCallback(this));
        }

        findViewById(R.id.lobby_account_button).setOnClickListener(v -> openMyAccount());
        findViewById(R.id.lobby_buy_coins).setOnClickListener(this::showTokenPurchase);
        tokensView.setOnClickListener(this::showTokenPurchase);
        // Entries and the dashboard go through the presenter instead of opening directly.
        findViewById(R.id.lobby_my_entries_button).setOnClickListener(v -> presenter.openEntries());
        findViewById(R.id.lobby_scratch_cards_button).setOnClickListener(v -> showScratchCards());
        findViewById(R.id.lobby_dashboard_button).setOnClickListener(v -> presenter.openDashBoard());
        findViewById(R.id.lobby_settings_button).setOnClickListener(v -> switchActivity(SettingsActivity.class));

        refreshUserValues();
        // initLoader reuses a loader that survived a configuration change and hands back its last
        // result, so the strip is rebuilt without a new load.
        LoaderManager.getInstance(this).initLoader(LOBBY_LOADER_ID, null, lobbyLoaderCallbacks);
        // The billboard sizes follow the laid-out panel, so they are built after the first layout.
        root.post(() -> {
            // The posted task runs later; by then another activity may be current, and the shared
            // billboards are then not built for this lobby.
            if (currentActivity == this) {
                LobbyBillboardsController.In.createBillboard();
            }
        });

        // Only a fresh creation opens panels or the popup; after a recreation the restored
        // fragments are already back.
        if (savedInstanceState == null) {
            if (shouldShowScratchCardBoard()) {
                showScratchCards();
            } else if (getIntent().getBooleanExtra(EXTRA_SHOW_MY_ENTRIES, false)) {
                // The presenter has no view before onResume, so the lobby opens them itself.
                showMyEntries();
            }
            // The lobby popup shows on the first visit after each start of the app.
            SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
            if (!prefs.getBoolean(PREF_KEY_VISITED_LOBBY_YET, false)) {
                // The flag is stored before the popup shows, so a lobby created again in the same
                // run does not show it a second time.
                prefs.edit().putBoolean(PREF_KEY_VISITED_LOBBY_YET, true).apply();
                displayPopUp(initialize.getLobbyPopup());
            }
        }
    }

    /**
     * Built with the activity, so it exists before afterCreate passes it to initLoader.
     */
    private final LoaderManager.LoaderCallbacks<LobbyLoader.Result> lobbyLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LobbyLoader.Result>() {
                @NonNull
                @Override
                public Loader<LobbyLoader.Result> onCreateLoader(int id, Bundle args) {
                    return new LobbyLoader(LobbyActivity.this);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LobbyLoader.Result> loader, LobbyLoader.Result result) {
                    // A null result leaves the strip as it was.
                    if (result != null) {
                        showGames(result);
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LobbyLoader.Result> loader) {
                }
            };

    /**
     * Adds one icon per game after the billboard spacer. Locked games get a padlock that offers the
     * game for purchase.
     */
    private void showGames(LobbyLoader.Result result) {
        // Keeps the spacer, the first child, and replaces the icons of an earlier load.
        gamesContainer.removeViews(1, gamesContainer.getChildCount() - 1);
        for (final Game game : result.data.getGames()) {
            // Each icon sits in its own FrameLayout so that a padlock can be laid over it in the
            // centre.
            FrameLayout cell = new FrameLayout(this);
            ImageView icon = new ImageView(this);
            icon.setAdjustViewBounds(true);
            cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            gamesContainer.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The icon's URL is looked up in the loader's image map under the game's main icon
            // key.
            String iconUrl = result.gameImages.get(game.getImageUrls().getMainIcon());
            ImageLoader.create(getApplicationContext())
                    .getItemByUrl(getImageUrl(iconUrl))
                    .getImage(icon, new IconImageCallback(this, icon));

            if (isUnlocked(game)) {
                // An unlocked game plays the button sound, then goes through openGame, which may
                // still ask a guest to connect first.
                cell.setOnClickListener(v -> {
                    playAllButtonsSound();
                    openGame(game);
                });
            } else {
                ImageView lock = new ImageView(this);
                lock.setImageResource(android.R.drawable.ic_lock_lock);
                cell.addView(lock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                cell.setOnClickListener(new GameLockClickListener(this, lock, game));
            }
        }
    }

    /**
     * A guest asking for the instant-win game is first offered to connect an account.
     */
    private void openGame(Game game) {
        // A guest asking for the premium instant-win game gets the connect offer instead of the
        // game.
        Initialize initialize = Initialize.get(true);
        if (initialize != null && Initialize.isIwPremiumGame(initialize, game) && InitializeUtil.isUserGuest()) {
            // The id is kept even when the dialog can't be shown, so a later end of the connect
            // flow still knows the game.
            pendingGameId = game.getId();
            // Showing a fragment after the state has been saved would throw IllegalStateException,
            // so it is skipped.
            if (!isStateSaved()) {
                AuthBeginFragment.newInstance().show(getSupportFragmentManager(), AuthBeginFragment.TAG);
            }
            return;
        }
        if (!isStateSaved()) {
            // For any other case the loading dialog opens with the game's id and loading image.
            LoadingGameDialog.getInstance()
                    .Init(game.getId(), game.getImageUrls().getLoadingImage())
                    .showDialog(getSupportFragmentManager(), LOADING_GAME_TAG);
        }
    }

    /**
     * Opens the game with this id, or offers it for purchase when it is locked. Unknown ids do
     * nothing.
     */
    public void possiblyShowAGame(String gameId) {
        // Called after the connect flow and from outside the lobby with a game id.
        Game game = InitializeUtil.getGameById(gameId);
        if (game == null) {
            return;
        }
        if (isUnlocked(game)) {
            openGame(game);
        } else {
            // A locked game is not opened; its unlock level and the purchase offer show instead.
            showIABGame(game);
        }
    }

    /**
     * A game is open from the start data, or once the user has unlocked it (by level or purchase).
     */
    private boolean isUnlocked(Game game) {
        User user = theUser();
        // With no user, only the game's own unlocked flag counts.
        return game.isUnlocked() || (user != null && user.getUnlockedGames() != null
                && user.getUnlockedGames().contains(game.getId()));
    }

    /**
     * Tells at which level a locked game opens, and offers to unlock it now when games may be
     * bought.
     */
    public void showIABGame(final Game game) {
        InitializationData data = InitializeUtil.getInitializationData();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(game.getName())
                .setMessage("Unlocks at level " + game.getLevel() + ".")
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        // The purchase button appears only when initialize data exists, game buying is enabled and
        // the game has a non-empty IAP id; otherwise the dialog only tells the level.
        if (data != null && data.isBuyGameEnabled() && !TextUtils.isEmpty(game.getBuyIAP())) {
            builder.setPositiveButton("Unlock now", (dialog, which) ->
                    generalIABPurchase(game.getBuyIAP().toLowerCase(), new DeveloperPayload(PurchaseSource.GAME_IAP)));
        }
        builder.show();
    }

    public Game getIWGame() {
        Initialize initialize = Initialize.get(true);
        // Null when there is no initialize data; otherwise the game is looked up by the
        // instant-win game id from that data.
        return initialize == null ? null : initialize.getGameForGameId(initialize.getInstantWinnerGame());
    }

    public Game getIWClassicGame() {
        Initialize initialize = Initialize.get(true);
        return initialize == null ? null : initialize.getGameForGameId(initialize.getInstantWinnerClassicGame());
    }

    // ------------------------------------------------------------------
    // Menu entries
    // ------------------------------------------------------------------

    public void openMyAccount() {
        presenter.openMyAccount();
    }

    public void openFAQ() {
        switchActivity(FAQActivity.class);
    }

    /**
     * This build has no offer wall, so its content is never available.
     */
    public void openOffers() {
        showRewardedVideosNotAvailable();
    }

    public void registerFacebook() {
        switchActivity(SecondFacebookLoginActivity.class,
                SecondFacebookLoginActivity.BUNDLE_KEY_TYPE, SecondFacebookLoginActivity.FacebookLoginTypes.WELCOME);
    }

    @Override
    public void showTokenPurchase(View view) {
        switchActivity(TokenPurchaseActivity.class,
                TokenPurchaseActivity.BUNDLE_KEY_SENDER, TokenPurchaseActivity.Senders.LOBBY);
    }

    public void displayPopUpPublic(LobbyPopup popup) {
        displayPopUp(popup);
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public void openAppStorePublic() {
        String packageName = getPackageName();
        try {
            // The market scheme is handled by an installed store app; when none can handle it,
            // ActivityNotFoundException is thrown and the same page opens through its web address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public void showProgressBarInCenter(boolean show) {
        // GONE instead of INVISIBLE, so the hidden spinner takes no room in the layout.
        progressInCenter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showScratchCards() {
        User user = theUser();
        FragmentManager fm = getSupportFragmentManager();
        // Nothing happens with no user, after the state has been saved, or when the board is
        // already open, so repeated taps do not stack boards.
        if (user == null || isStateSaved() || fm.findFragmentByTag(ScratchCardMainFragment.TAG) != null) {
            return;
        }
        // The board goes into the fragment container over the strip; its back stack entry carries
        // the same name as the tag, so back removes it.
        fm.beginTransaction()
                .add(R.id.lobby_fragment_container, ScratchCardMainFragment.newInstance(user), ScratchCardMainFragment.TAG)
                .addToBackStack(ScratchCardMainFragment.TAG)
                .commit();
    }

    /**
     * Shows the counters of the user held by the initialize data.
     */
    private void refreshUserValues() {
        User user = theUser();
        if (user == null) {
            return;
        }
        tokensView.setText(NumberUtils.commaSeparatedNumber(user.getTokens()));
        entriesView.setText(NumberUtils.commaSeparatedNumber(user.getNextDrawingEntries()));
        // Bonus and regular scratches are shown as one plain sum: 2 bonus and 3 regular show "5".
        scratchCardsView.setText(String.valueOf(user.getScratchesBonus() + user.getScratchesRegular()));
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls read the new extras rather than those the lobby
        // was first started with.
        setIntent(intent);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume redraws the counters from the stored user, which picks up values changed by
        // screens opened over the lobby.
        refreshUserValues();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after each resume has finished, after onResume has redrawn the counters.
        processConsumeResponse();
    }

    @Override
    protected void onDestroy() {
        // The controller is shared: a lobby that has already replaced this one keeps its autoplay.
        if (currentActivity == this) {
            LobbyBillboardsController.In.cancelallInvokes();
        }
        // A dialog still showing when the activity goes would leak its window, so it is dismissed
        // first.
        if (logOutDialog != null && logOutDialog.isShowing()) {
            logOutDialog.dismiss();
        }
        super.onDestroy();
        // The presenter's running work is disposed before the presenter is told the activity is
        // gone.
        presenter.dispose();
        presenter.onDestroy();
    }

    /**
     * Starts the lobby afresh, without the extras it was opened with.
     */
    @Override
    public void reloadActivity() {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void updateBonusCoins() {
        // Hooks of the base activity; each redraws just the one counter from the stored user.
        updateTokensValue();
    }

    @Override
    protected void updateBonusEntries() {
        updateEntriesValue();
    }

    // ------------------------------------------------------------------
    // LobbyContract.View
    // ------------------------------------------------------------------

    /**
     * Loads the user's prize bundles, then opens My Entries over the lobby.
     */
    @Override
    public void showMyEntries() {
        User user = theUser();
        if (user == null) {
            return;
        }
        // The flag is set before the load, so only a load that was asked for opens the panel.
        myEntriesRequested = true;
        // restartLoader drops any earlier load, so the list is read again for each request, and
        // forceLoad starts that load at once.
        LoaderManager.getInstance(this).restartLoader(MY_ENTRIES_LOADER_ID, null,
                new LoaderManager.LoaderCallbacks<List<PrizeEntity>>() {
                    @NonNull
                    @Override
                    public Loader<List<PrizeEntity>> onCreateLoader(int id, Bundle args) {
                        // The user captured when the panel was requested supplies the id for the
                        // load.
                        return new MyEntriesDataLoader(LobbyActivity.this, user.getUserid());
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<List<PrizeEntity>> loader, List<PrizeEntity> data) {
                        FragmentManager fm = getSupportFragmentManager();
                        // A load that ends after hideMyEntries cleared the flag, after the state
                        // has been saved, or while the panel is already open adds nothing.
                        if (!myEntriesRequested || isStateSaved() || fm.findFragmentByTag(MyEntriesFragment.TAG) != null) {
                            return;
                        }
                        // The flag is cleared before the commit, so a result delivered again does
                        // not add a second panel.
                        myEntriesRequested = false;
                        // The list is copied into an ArrayList for newInstance; a null result is
                        // passed on as null.
                        ArrayList<PrizeEntity> bundles = data == null ? null : new ArrayList<>(data);
                        fm.beginTransaction()
                                .add(R.id.lobby_fragment_container, MyEntriesFragment.newInstance(user, bundles), MyEntriesFragment.TAG)
                                .addToBackStack(MyEntriesFragment.TAG)
                                .commit();
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<List<PrizeEntity>> loader) {
                    }
                }).forceLoad();
    }

    @Override
    public void hideMyEntries() {
        // Clearing the flag also stops a load still running from opening the panel later.
        myEntriesRequested = false;
        FragmentManager fm = getSupportFragmentManager();
        if (!isStateSaved() && fm.findFragmentByTag(MyEntriesFragment.TAG) != null) {
            // POP_BACK_STACK_INCLUSIVE removes the My Entries entry along with any entries added
            // above it.
            fm.popBackStack(MyEntriesFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void showDashBoard() {
        switchActivity(LeaderboardActivity.class);
    }

    @Override
    public void showMyAccount() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check keeps a second account dialog from opening over the first.
        if (!isStateSaved() && fm.findFragmentByTag(MY_ACCOUNT_TAG) == null) {
            MyAccountBaseDialogFragment.newInstance().show(fm, MY_ACCOUNT_TAG);
        }
    }

    @Override
    public void hideMyAccount() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(MY_ACCOUNT_TAG);
        if (fragment != null && !isStateSaved()) {
            fragment.dismiss();
        }
    }

    /**
     * The user is now a new guest; the lobby starts again with that user.
     */
    @Override
    public void showLoggedOut(User userData) {
        reloadActivity();
    }

    @Override
    public void playAllButtonsSound() {
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
    }

    @Override
    public void showLogOutDialog() {
        // Any earlier dialog is closed first, so the field always refers to the one on screen.
        hideLogOutDialog();
        // Not cancelable, so the dialog closes only through its buttons: log out calls
        // presenter.logOut and cancel calls presenter.cancel.
        logOutDialog = new AlertDialog.Builder(this)
                .setMessage("Do you want to log out?")
                .setCancelable(false)
                .setPositiveButton("Log out", (dialog, which) -> presenter.logOut())
                .setNegativeButton("Cancel", (dialog, which) -> presenter.cancel())
                .show();
    }

    @Override
    public void hideLogOutDialog() {
        if (logOutDialog != null) {
            logOutDialog.dismiss();
            logOutDialog = null;
        }
    }

    @Override
    public void reStart() {
        reloadActivity();
    }

    /**
     * A redeemed promo code has changed the user's values on the server; they are fetched and
     * shown.
     */
    @Override
    public void showMyPromo() {
        showGetCoinsDialog(true);
    }

    // ------------------------------------------------------------------
    // MyAccountBaseDialogFragment.Callback
    // ------------------------------------------------------------------

    /**
     * Logs in through the given Facebook button. With sendToServer the Facebook account is then
     * linked to this user, and the presenter handles the result.
     */
    @Override
    public void authWithFacebook(LoginButton fbLoginButton, final boolean sendToServer) {
        // The result arrives through callbackManager from the base activity.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // Without sendToServer, or without a token, a successful login changes nothing
                // here.
                if (!sendToServer || token == null) {
                    return;
                }
                setProgressIndicator(true);
                // Any earlier run of the shared task is disposed before the task is reused with
                // the new token.
                setAccountTask.dispose();
                setAccountTask.with(token.getToken()).execute((model, throwable) -> {
                    setProgressIndicator(false);
                    // Only the model is passed on; the presenter turns it into the next screen
                    // state.
                    lobbyPresenter.process(model);
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // A failed login is shown as a short toast with the SDK's message; a cancel does
                // nothing.
                Toast.makeText(LobbyActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void close() {
        hideMyAccount();
    }

    /**
     * The account screens have already stored the changed user; the counters are shown again.
     */
    @Override
    public void updateUser() {
        refreshUserValues();
    }

    @Override
    public void setUser(User user) {
        // A null user keeps the stored user as it is, but the counters are still redrawn.
        if (user != null) {
            InitializeUtil.updateUser(user);
        }
        refreshUserValues();
    }

    /**
     * Ends a connect started from the instant-win game: the account closes and the closing screen
     * shows.
     */
    @Override
    public void onMobileAuthComplete() {
        hideMyAccount();
        refreshUserValues();
        // Only a connect started for an instant-win game (pendingGameId set) shows the closing
        // screen; a plain connect just closes the account.
        if (pendingGameId != null && !isStateSaved()) {
            AuthEndFragment.newInstance().show(getSupportFragmentManager(), AuthEndFragment.TAG);
        }
    }

    // ------------------------------------------------------------------
    // MyEntriesFragment.Listener
    // ------------------------------------------------------------------

    @Override
    public void showTransactions() {
        switchActivity(TransactionsActivity.class);
    }

    @Override
    public void showHowItWorks() {
        switchActivity(HowItWorksActivity.class, HowItWorksActivity.BUNDLE_KEY_SENDER, HowItWorksActivity.Senders.LOBBY);
    }

    @Override
    public void showLogIn() {
        presenter.logInWithMobile(false);
    }

    // ------------------------------------------------------------------
    // Instant-win connect flow
    // ------------------------------------------------------------------

    @Override
    public void onConnectNowClicked() {
        dismissDialogFragment(AuthBeginFragment.TAG);
        if (!isStateSaved()) {
            // The account dialog opens under the account tag, so showMyAccount won't stack a
            // second one and hideMyAccount can close it.
            MyAccountBaseDialogFragment.newInstance(true, true).show(getSupportFragmentManager(), MY_ACCOUNT_TAG);
        }
    }

    @Override
    public void onDismissClicked() {
        // Clearing the id means a later end of a connect shows no closing screen and opens no
        // game.
        pendingGameId = null;
        dismissDialogFragment(AuthBeginFragment.TAG);
    }

    @Override
    public void onGreatClicked() {
        dismissDialogFragment(AuthEndFragment.TAG);
        // The id is cleared before the game opens; possiblyShowAGame checks again, and a user who
        // is still a guest is offered to connect once more, which sets the id again.
        String gameId = pendingGameId;
        pendingGameId = null;
        if (gameId != null) {
            possiblyShowAGame(gameId);
        }
    }

    private void dismissDialogFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // instanceof also covers the case where no fragment has that tag.
        if (fragment instanceof DialogFragment && !isStateSaved()) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    // ------------------------------------------------------------------
    // Scratch cards
    // ------------------------------------------------------------------

    @Override
    public void onRelaunch() {
        // The scratch card screens ask for a full restart through the launch screen.
        switchActivity(LaunchActivity.class);
    }

    @Override
    public void updateScratchCardValue(int scratchCards) {
        // The count is shown as a plain number, as refreshUserValues does.
        scratchCardsView.setText(String.valueOf(scratchCards));
    }

    /**
     * The claim flow comes back to the scratch card board when it ends.
     */
    @Override
    public void openClaimPrize() {
        switchActivity(PrizePaymentTypeActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
    }

    @Override
    public void onCoinBound(int type) {
        // Type 0 redraws the entries counter; any other type, free spins (2) included, redraws the
        // token counter.
        if (type == 0) {
            updateEntriesValue();
        } else {
            updateTokensValue();
        }
    }

    /**
     * Entries (0) fly to the entries counter. Tokens (1) fly to the token counter, and so do free
     * spins (2), for which the lobby has no counter.
     */
    @Override
    public View getDestinationView(int type) {
        return type == 0 ? entriesView : tokensView;
    }

    // ------------------------------------------------------------------
    // IValuesUpdater and purchases
    // ------------------------------------------------------------------

    @Override
    public void updateTokensValue() {
        User user = theUser();
        if (user != null) {
            tokensView.setText(NumberUtils.commaSeparatedNumber(user.getTokens()));
        }
    }

    @Override
    public void updateEntriesValue() {
        User user = theUser();
        if (user != null) {
            entriesView.setText(NumberUtils.commaSeparatedNumber(user.getNextDrawingEntries()));
        }
    }

    /**
     * The lobby shows the new balance directly rather than a dialog; the flag asks for the values
     * to be fetched from the server first.
     */
    @Override
    public void showGetCoinsDialog(boolean shouldDoUpdatedValues) {
        if (!shouldDoUpdatedValues) {
            updateTokensValue();
            return;
        }
        final Context context = getApplicationContext();
        // updateValues runs on the shared AsyncTask pool, off the main thread, and the counter is
        // redrawn on the main thread afterwards.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            UpdateValues.updateValues(context, Constants.UpdateValuesEvents.REWARD.toString());
            // Queued after the fetched user, which updateValues hands to the main thread first.
            runOnUiThread(this::updateTokensValue);
        });
    }

    @Override
    public void showClaimPrizeDialog() {
        openClaimPrize();
    }

    @Override
    public void onTakenCoins(String purchaseToken) {
        // Only the token counter is redrawn from the stored user; the purchase token is not used
        // here.
        updateTokensValue();
    }
}

/*
 * Runs one slot machine game screen, from loading its assets to showing the result of each spin.
 * onCreate reads the global Initialize snapshot, parses the bet steps and binds the views.
 * handleIntent then resolves the game id, loads skins and icons from the unpacked game directory,
 * and starts layOutSlots to fetch reel data on a background task. A tap or long press asks the
 * presenter to spin, which reaches startSpin; the SlotMachineView listener registered in
 * afterResume gets spinFinished and picks one path: popup, level-up, bonus animation or
 * bonusGameFinished. That path ends in endSpinCleanup, which schedules the next auto or free spin
 * on onlyHandler. Bet, lines, spinning and pause flags are shared fields, and onPause and
 * onDestroy clear every pending handler callback.
 */
package net.zalvotix.androidresub.slot.machine;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.ads.MoPubInterstitialAdBridge;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.comm.Extensions;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.imageLoader.ImageLoaderTarget;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.model.initialize.NextLevel;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.SendAuditEventApiAction;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.BaseClaimPrizeActivity;
import net.zalvotix.androidresub.ui.BonusGameFragment;
import net.zalvotix.androidresub.ui.ClaimPrizeActivity;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.LevelUpFragment;
import net.zalvotix.androidresub.ui.PayoutActivity;
import net.zalvotix.androidresub.ui.PayoutIntroActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TokenPurchaseActivity;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.lines.LinesView;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.Alerts;
import net.zalvotix.androidresub.ui.widget.AnimationDrawableWithFinish;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.ui.widget.SlotMachineView;
import net.zalvotix.androidresub.util.FilePathUtils;
import net.zalvotix.androidresub.util.Helpers;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.Util;

import org.joda.time.LocalDateTime;

/**
 * The generic argument ties the base activity to the presenter type that initPresenter builds. The
 * implemented interfaces let the presenter, the slot view and alert dialogs call back into this
 * activity.
 */
public class SlotMachineActivity extends SlotsActivity<SlotMachineContract.Presenter>
        implements IValuesUpdater, SlotMachineView.Listener, SlotMachineContract.View,
        AlertDialogFragment.Listener {

    public static final String TAG = "SlotMachineActivity";

    /**
     * Intent extra holding the game id. handleIntent, onStart, afterResume, layOutSlots and
     * displayBonusGameAnimation each read it again from the current intent to build the
     * "unpackedgame/<id>" directory path. It is also passed on to the payout, token purchase and
     * claim prize screens.
     */
    public static final String EXTRA_GAME_ID = "_game_id_";

    /**
     * Boolean extra. When it is true, afterResume still prepares the intro player but does not
     * start it, so displayBonusGameAnimation can replay the same player later.
     */
    public static final String EXTRA_SUPRESS_INTRO_SONG = "EXTRA_SUPRESS_INTRO_SONG";

    /**
     * Message data key read by remoteSoundController. A value of -1, or a missing key, means there
     * is no sound to play.
     */
    public static final String EXTRA_SOUND_SAMPLE_ID = "EXTRA_SOUND_SAMPLE_ID";

    /**
     * Message data key for a stream to stop in remoteSoundController, with -1 meaning none.
     */
    public static final String EXTRA_SOUND_SAMPLE_ID_STOP = "EXTRA_SOUND_SAMPLE_ID_STOP";

    private static final String ENTRY_SLOT_TITLE = "/title.png";

    private static final String ENTRY_SLOT_FRAME = "/frame.png";

    /**
     * Appended to the game directory to find the game's own reel background. When the file is
     * missing, fillImageFromFileIntoImageView uses the built-in newslot_bkg drawable.
     */
    private static final String ENTRY_SLOT_BACKGROUND = "/slot_bkg.png";

    /**
     * Appended to the game directory; displayBonusGameAnimation loads this image into each of the
     * 20 flying icons.
     */
    private static final String ENTRY_ANIMATED_ICON = "/slot_animation_icon.png";

    private static final int SHOW_ADS_DELAY_AFTER_ENTRIES_SECONDS = 2;

    /**
     * The rate at which the slot machine counters will update on screen, number represents milliseconds between increments.
     * a frequency formed from this value will be created and this results in limiting the number of animation frames produced.
     */
    public static final int MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES = 10;

    /**
     * Bundle key for currentBet. Both onSaveInstanceState overloads write it,
     * onRestoreInstanceState reads it, and loadGameElements reads it when the user has no free
     * spins. Bundle.getInt returns 0 if the key was never written.
     */
    private static final String CURRENT_BET_PARAM = "CURRENT_BET";

    /**
     * Bundle key for spinsCompleted, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SPINS_COMPLETED_TAG = "SPINS_COMPLETED";

    /**
     * Preference written in onStop. It is true when the activity finishes after exactly one spin,
     * and false once more than one spin has completed.
     */
    private static final String TRACK_REELS_TAG = "TRACK_REELS";

    /**
     * Negative keys under which onStart registers the game's zero.aac and one.aac files with
     * Sounds. Being negative, they stay apart from the positive R.raw resource ids used elsewhere
     * with the same Sounds instance.
     */
    public static final int RAW_ID_SOUND_ZERO = -1;
    public static final int RAW_ID_SOUND_ONE = -2;

    /**
     * Static, so it outlives any one activity instance. handleIntent stores every game id it
     * receives here and uses it when a later intent has no id.
     */
    private static String lastGameId;

    private AnalyticsProvider analyticsProvider;

    private Game game;

    private InAnalytics inAnalytics;

    private InterstitialAdBridge interstitialAdBridge;

    /**
     * Replaced by a new task each time layOutSlots runs; the reference is only written in this
     * class.
     */
    private AsyncTask<Object, String, GameData> layOutSlotsGameDataTask;

    /**
     * Queue of spin popups, created on the first popup in spinFinished. tryShowQueueEntriesDialog
     * takes the most recently added entry, so the order is last-in, first-out.
     */
    List<LobbyPopup> entriesPopups = null;

    /**
     * Counts spin popups since the last interstitial was scheduled. spinFinished resets it to 0
     * when it reaches STWInAds showAfterXEntries.
     */
    private int entriesShown = 0;

    /**
     * Returns the stream id that startSpin saved from playing the slotspin sound, or -1 before the
     * first spin.
     */
    public int getSpinSoundStreamID() {
        return spinSoundStreamID;
    }

    /**
     * Restricts setSpinButtonState to the four constants below. Each value is passed to
     * Drawable.setLevel on the spin button background, so the number a constant holds is what
     * selects the button's look.
     */
    @IntDef({SPIN, CANCEL_AUTO_SPIN, PAUSE_FREE_SPIN, RESUME_FREE_SPIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpinButtonState {
    }

    public static final int SPIN = 1;

    public static final int CANCEL_AUTO_SPIN = 0;

    public static final int PAUSE_FREE_SPIN = 2;

    public static final int RESUME_FREE_SPIN = 3;

    /**
     * Reacts only to the spin button. The click sound plays whether or not the presenter goes on
     * to start a spin.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.slot_spin_button) {
                presenter.spin();
                Sounds.getInstance(getApplicationContext())
                        .tryPlaySound(R.raw.spinbutton);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity. Other code can post Messages here to play or stop sounds through
     * Sounds.
     */
    public Handler remoteSoundController = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The play key is handled first and the stop key second, so one message can start one
            // sound and stop another stream.
            int soundId = msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID, -1);

            if (soundId != -1) {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(soundId);
            }

            Integer stopSoundId =
                    msg.getData().getInt(EXTRA_SOUND_SAMPLE_ID_STOP, -1);

            if (stopSoundId != -1) {
                Sounds.getInstance(getApplicationContext()).tryStopStream(stopSoundId);
            }

            super.handleMessage(msg);
        }
    };

    private TrackerUtil trackerUtil;

    /**
     * trackReels is final and set once, before onCreate runs. It gates each firebaseWrapper.track
     * call in this class, and setListenerActions also passes it to SlotMachineView.
     */
    public SlotMachineActivity() {
        trackReels = Initialize.trackAndroid();
    }

    /**
     * Set true in onPause and false in processOnResume. endSpinCleanup and the delayed
     * interstitial runnable read it so they do not schedule spins or ads while the screen is
     * paused.
     */
    boolean paused = false;
    /**
     * Number of spins completed in this activity.
     */
    private int spinsCompleted;
    /**
     * Assigned in onCreate. It stores the per-game intro-seen flag, the first-spin flag and
     * TRACK_REELS_TAG. afterResume reads a local variable of the same name taken from the same
     * application preferences.
     */
    private SharedPreferences prefs;

    /**
     * Changes only the drawable level; the click listeners stay the same. A tap always reaches
     * presenter.spin, and startSpin decides whether that tap spins, pauses, resumes or cancels.
     */
    private void setSpinButtonState(@SpinButtonState int state) {
        mSpinButton.getBackground().setLevel(state);
    }

    /**
     * The cast needs the application object to be this app's Application subclass. The hit sends
     * TAG as the screen name.
     */
    @Override
    public void logPageView() {
        // analytics tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * The button shows the cancel state at once. A count of -1, sent by a long press, is never
     * decremented in startSpin, because it only decrements when autospinCount > 0. So spins keep
     * being scheduled from endSpinCleanup until startSpin resets the count to 0.
     */
    void autoSpin(int count) {

        setSpinButtonState(SlotMachineActivity.CANCEL_AUTO_SPIN);

        autospinCount = count;
        this.presenter.autoSpin();
    }

    /**
     * Reruns the full resume path, which rebuilds the intro player and reattaches the spin
     * listener.
     */
    @Override
    public void showMyPromo() {
        processOnResume();
    }

    @Override
    public void returnToLobby(View view) {
        super.returnToLobby(view);
    }

    /**
     * When the inherited popupIsDisplaying flag is set, Back closes the popup and stays here.
     * afterCreate also calls this method when no game could be resolved.
     */
    @Override
    public void onBackPressed() {
        if (popupIsDisplaying) {
            dismissNewsPopup(null);
        } else {
            switchActivity(LobbyActivity.class);
        }
    }

    /**
     * Fragment tag that lets showConnectionError avoid showing a second copy of the dialog and
     * lets hideConnectionError find and dismiss it.
     */
    private final String ERROR_MESSAGE_TAG = "ERROR_MESSAGE";

    @Override
    public void showTokenPurchase(View imageView) {
        switchActivity(TokenPurchaseActivity.class, "BUNDLE_KEY_SENDER", TokenPurchaseActivity.Senders.SLOT_MACHINE, EXTRA_GAME_ID, game.getId());
    }

    /**
     * showNow commits the fragment at once. A second call right after this one therefore finds the
     * dialog by tag and does not add a duplicate.
     */
    @Override
    public void showConnectionError() {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fm.findFragmentByTag(ERROR_MESSAGE_TAG);
        if (alertDialogFragment == null) {
            alertDialogFragment = AlertDialogFragment.newInstance(R.string.need_internet_connection, R.string.you_will_need_to_be_connected, R.string.got_it);
            alertDialogFragment.showNow(fm, ERROR_MESSAGE_TAG);
        }
    }

    private void hideConnectionError() {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fm.findFragmentByTag(ERROR_MESSAGE_TAG);
        if (alertDialogFragment != null) {
            alertDialogFragment.dismiss();
        }
    }

    @Override
    public void showClaimPrizeDialog() {
        //direct flow over dialog flow here...
    }

    @Override
    public void showGetCoinsDialog(boolean b) {
        //direct flow over dialog flow in slot machine activity.
    }

    /**
     * Restarts this screen for the same game through switchActivity.
     */
    @Override
    public void reloadActivity() {
        switchActivity(SlotMachineActivity.class, EXTRA_GAME_ID, game.getId());
    }

    /**
     * Filled in afterCreate from the server's comma-separated bet steps, in the order given.
     * setBetIncrementIndexFromCurrentBet and goToNextBetAmount step through it by index, which
     * gives a bet ladder only when the list is ascending.
     */
    ArrayList<Integer> betIncrements = new ArrayList<>();

    /**
     * called after valid initialize data is available
     */
    public void afterCreate(Initialize init, Bundle savedInstanceState) {
        // For "1,5,10,25" this yields [1, 5, 10, 25]. Integer.parseInt throws on an empty or
        // space-padded entry, and nothing here catches that exception.
        String unparsedBetIncrements = init.getData().getMessages().getBetSteps();

        for (String s : unparsedBetIncrements.split(",")) {
            betIncrements.add(Integer.parseInt(s));
        }

        // setListenerActions binds every view field and ends in handleIntent, which is where game
        // is set. The null check below must therefore come after it.
        setListenerActions(init);

        // game stays null when handleIntent found no matching id; the screen then backs out to the
        // lobby.
        if (game != null) {
            loadGameElements(init, savedInstanceState);
        } else {
            this.onBackPressed();
        }

        // The bridge is built with a fixed ad unit id string and handed to the presenter. onStop
        // destroys it only when the activity is finishing.
        interstitialAdBridge = new MoPubInterstitialAdBridge(this, "YOUR_MOPUB_AD_UNIT_ID");

        presenter.setInterstitialAdBridge(interstitialAdBridge);
    }

    /**
     * Wires the in-game purchase strip, schedules the heading ad, shows the one-time intro, and
     * picks the starting bet and lines. Instant-win rules are applied last, so they override
     * everything chosen before them.
     */
    private void loadGameElements(Initialize init, Bundle savedInstanceState) {
        final Initialize initialize = init;

        final User user = init.getUser();

        // The client setting is in seconds; for example, 5 becomes 5000 ms before the heading ad
        // image is requested.
        final long adTransition = initialize.getData().getClientSettings().getSlotMachineAdDelay() * 1000L;

        mInGameAdLeftText.setText(initialize.getData().getMessages().getInAppBuyCoins());

        if (initialize.getGameIAP() != null) {
            // Builds two lines of HTML: the comma-separated token count in bold, then the price.
            // For 50000 tokens at 4.99 it reads "50,000", then "for $4.99". spinFinished repeats
            // this same setup after each spin.
            mInGameAdRightText.setText(Html.fromHtml("<b>" + NumberUtils.commaSeparatedNumber(initialize.getGameIAP().getIapTokens()) + "</b><br />for <b>$" + initialize.getGameIAP().getIapPrice()));
            mInGameAdRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product code is lowercased before being passed to the purchase flow,
                    // tagged with the GAME_IAP purchase source.
                    generalIABPurchase(initialize.getGameIAP().getIapCode().toLowerCase(), new DeveloperPayload(PurchaseSource.GAME_IAP));
                }
            });
        }

        mInGameAdLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlotMachineActivity.this.showTokenPurchase(null);
            }
        });

        // Posted on onlyHandler, so if onPause clears the handler before the delay ends, the
        // heading ad is never loaded.
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader imageLoader = ImageLoader.create(getApplicationContext());

                // getImageUrl turns the relative path games2016/<id>/<id>_heading_ad into the URL
                // that the loader fetches.
                String gameLobbyAdImageUrl = getImageUrl("games2016/" + game.getId() + "/" + game.getId() + "_heading_ad");

                /**
                 * Add it to it's place
                 */
                imageLoader.getItemByUrl(gameLobbyAdImageUrl).getImage(
                        (ImageView) findViewById(R.id.in_game_ad),
                        new ImageLoaderCallback() {
                            @Override
                            public void callback(boolean success) {
                                // Only a loaded image triggers the swap. The title slides up by
                                // twice the text holder's height and keeps that offset because of
                                // setFillAfter. The ad text slides up from one holder height below
                                // into place. Both moves take 1000 ms.
                                if (success) {
                                    final View adTextHolderSized =
                                            findViewById(R.id.in_game_ad_text_holder_sized);

                                    // The view lookups can return null when the callback arrives
                                    // after the layout changed, so each view is checked before it
                                    // is animated.
                                    if (getIntent() != null && adTextHolderSized != null) {

                                        TranslateAnimation outAnim =
                                                new TranslateAnimation(
                                                        0,
                                                        0,
                                                        0,
                                                        -(adTextHolderSized.getHeight() * 2)
                                                );

                                        outAnim.setFillAfter(true);
                                        outAnim.setDuration(1000);

                                        final View slotViewBottomTitle = findViewById(R.id.slot_machine_title);

                                        if (slotViewBottomTitle != null) slotViewBottomTitle.startAnimation(outAnim);

                                        TranslateAnimation inAnim =
                                                new TranslateAnimation(
                                                        0,
                                                        0,
                                                        adTextHolderSized.getHeight(),
                                                        0);

                                        inAnim.setDuration(1000);

                                        final View adTextHolderInterior =
                                                findViewById(R.id.in_game_ad_text_holder_interior);

                                        if (adTextHolderInterior != null)
                                            adTextHolderInterior.startAnimation(inAnim);

                                        final View adTextHolder = findViewById(R.id.in_game_ad_text_holder);

                                        if (adTextHolder != null)
                                            adTextHolder.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        }
                );
            }
        }, adTransition);

        // Both helpers cast drawables to AnimationDrawable, so the layout must supply
        // animation-list drawables for the money background and the sheen; otherwise a
        // ClassCastException is thrown here.
        animateTokensBackground();
        animateSheen();

        // The key is per game. It is written before the image loads, so the intro counts as seen
        // even if its image then fails to load.
        final String introSeenKey = "PREF_KEY_INCOMPLETE_SEEN_INTRO_FOR_" + game.getId();

        if (!prefs.getBoolean(introSeenKey, false) && game.getIntro() != null) {
            prefs.edit().putBoolean(introSeenKey, true).apply();
            final ImageView introHolder = (ImageView) findViewById(R.id.slot_machine_intro);

            // The intro URL comes from the Game matched by the intent's id, not from the game
            // field.
            Game gameData = init.getGameForGameId(getIntent().getStringExtra(EXTRA_GAME_ID));

            String imageUrl = getImageUrl(gameData.getIntro());

            if (introHolder != null) {
                ImageLoader imageLoader = ImageLoader.create(getApplicationContext());

                imageLoader.getItemByUrl(imageUrl).getImage(introHolder, new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            ImageView introHolderLatest = introHolder;
                            if (introHolderLatest == null) {
                                introHolderLatest = (ImageView) findViewById(R.id.slot_machine_intro);
                            }

                            if (introHolderLatest != null) {
                                View slotHolder = findViewById(R.id.slot_machine_intro_holder);

                                if (slotHolder != null) {
                                    // Copying the holder's layout params makes the intro image
                                    // take the holder's size before it becomes visible.
                                    introHolderLatest.setLayoutParams(
                                            slotHolder.getLayoutParams()
                                    );

                                    introHolderLatest.invalidate();
                                    introHolderLatest.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    }
                });
            }
        }

        // resize the top bar meters once the money background is laid out
        mLobbyMoneyBackground.post(new Runnable() {
            @Override
            public void run() {

                // Runs after layout, so the background has real dimensions to fit. The scale is
                // stored before updateDisplay redraws the meters.
                topBarMetersLayoutScale =
                        LayoutUtils.fitImageViewToContainer(
                                mLobbyMoneyBackground
                        );

                updateDisplay(false);
            }
        });


        // With free spins, the bet and lines come from the free-spin grant. Otherwise the saved
        // bet (or the user's initial bet) is used, with lines left unchanged. The index sync then
        // places betIncrementIndex on the bet ladder.
        if (user.getFreeSpinsCount() > 0) {
            changeBetAmountDirect(user.getFreeSpinBet());
            changeLinesAmountDirect(user.getFreeSpinLines());

            setBetIncrementIndexFromCurrentBet();
        } else {
            // On a fresh start the server's initial bet is used; after recreation the saved bet is
            // used, which is 0 if it was never saved.
            changeBetAmountDirect(savedInstanceState == null ? init.getUser().getInitialBet() : savedInstanceState.getInt(CURRENT_BET_PARAM));

            setBetIncrementIndexFromCurrentBet();

            Log.d(TAG, "? initial bet was " + init.getUser().getInitialBet());

        }

        // The instant-win games force their minimum bet and lines here, even after a free-spin bet
        // was chosen above. For example, a premium minimum of 10 with 5 lines replaces a saved bet
        // of 1.
        if (Initialize.isIwPremiumGame(init, game)) {

            changeBetAmountDirect(
                    Initialize.get(true)
                            .getData().getInstantWinMinBet()
            );

            changeLinesAmountDirect(
                    init.getData().getInstantWinMinLines()
            );

            setBetIncrementIndexFromCurrentBet();

        } else if (Initialize.isIwClassicGame(init, game)) {

            changeBetAmountDirect(
                    init.getData().getInstantWinClassicMinBet()
            );

            changeLinesAmountDirect(
                    init.getData().getInstantWinClassicMinLines()
            );

            setBetIncrementIndexFromCurrentBet();
        }
    }

    /**
     * Binds every view field used elsewhere, so it has to run before anything reads those fields.
     * It finishes with handleIntent, which loads the game's assets and starts the reel layout.
     */
    private void setListenerActions(Initialize init) {
        linesView = (LinesView) findViewById(R.id.lines_view);
        mHubLayout = findViewById(R.id.slotmachine_slot_view_c);
        mBottomBarLayout = findViewById(R.id.slotmachine_slot_view_b);
        mTokensView = (TextView) findViewById(R.id.slot_token_counter);
        mIncBetView = (ImageView) findViewById(R.id.increment_bet);
        mDecBetView = (ImageView) findViewById(R.id.decrement_bet);
        mIncLinesView = (ImageView) findViewById(R.id.increment_lines);
        mDecLinesView = (ImageView) findViewById(R.id.decrement_lines);
        mInGameAdLeftText = (TextView) findViewById(R.id.in_game_ad_left_text);
        mInGameAdRightText = (TextView) findViewById(R.id.in_game_ad_right_text);
        mSlotMachineWinMessageHolder = findViewById(R.id.slot_machine_win_message_holder);
        mWinMessage = (ImageView) findViewById(R.id.slot_machine_win_message);
        mWinBox = findViewById(R.id.slot_machine_win_box);
        mSpinStar = findViewById(R.id.slot_spin_stars);
        mLobbyMoneyBackground = (ImageView) findViewById(R.id.lobby_money_background);
        mSpinButton = (Button) findViewById(R.id.slot_spin_button);
        // The button starts at the SPIN level before any spin state exists.
        mSpinButton.getBackground().setLevel(SlotMachineActivity.SPIN);
        mSpinButton.setOnClickListener(mOnClickListener);

        mSpinButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the normal click, which would call
                // presenter.spin, does not also fire.
                autoSpin(-1);
                return true;
            }
        });

        mBackgroundImage = (ImageView) findViewById(R.id.background);
        slotMachineViewContainer = (ConstraintLayout) findViewById(R.id.slot_machine_container);
        mSlotMachineView = (SlotMachineView) findViewById(R.id.slot_machine);

        ZalvoTixApplication application =
                (ZalvoTixApplication) getApplication();

        Api api = application.getApi();

        // onDestroy later passes null for the listener and api so the view drops its references to
        // this activity.
        mSlotMachineView.setListener(this, api, trackReels);
        mSlotMachineView.setHolder(this);
        mSlotMachineView.setConnectionIssueIVHolder((RelativeLayout)findViewById(R.id.slot_machine_connection_issue_holder));

        // hide the entries lock for registered users.
        if (!init.getUser().isGuest()) {
            View lockView = findViewById(R.id.slot_entries_lock);
            lockView.setVisibility(View.GONE);
        }

        // show pressed state, don't depend on background only.
        IOUtils.setPressableTintState(this, findViewById(R.id.return_to_lobby), new Runnable() {
            @Override
            public void run() {
                presenter.returnToLobby();
            }
        });

        // show pressed state, don't depend on background only.
        IOUtils.setPressableTintState(this, findViewById(R.id.open_info), new Runnable() {
            @Override
            public void run() {
                openInfo(null);
            }
        });

        // show pressed state, don't depend on background only.
        IOUtils.setPressableTintState(this, findViewById(R.id.max_bet_button_background), new Runnable() {
            @Override
            public void run() {
                maxBet(null);
            }
        });

        mLobbyMoneyBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlotMachineActivity.this.showTokenPurchase(v);
            }
        });

        // The meter width is the parent width times the user's percentage. Before layout the
        // parent width is 0, so updateDisplay calls this again once the views are laid out.
        updateTierMeter();

        // Uses the launch intent; onNewIntent calls handleIntent again with each later intent.
        handleIntent(getIntent());

    }

    /**
     * Public with a View parameter, so the layout can bind it as an onClick handler for the intro.
     */
    public void closeIntro(View v) {
        View introHolder = findViewById(R.id.slot_machine_intro_holder);

        introHolder.setVisibility(View.GONE);
    }

    private void animateSheen() {

        ImageView sheen = (ImageView) findViewById(R.id.newslots_spin_button_sheen);

        Drawable sheenBackground = sheen.getBackground();

        AnimationDrawable animationDrawable = (AnimationDrawable) sheenBackground;

        animationDrawable.start();
    }

    private void animateTokensBackground() {
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLobbyMoneyBackground.getDrawable();

        mAnimationDrawable.start();
    }

    /**
     * trackerUtil must be set before afterCreate, because handleIntent and layOutSlots track
     * through it. When Initialize.get(true) returns null, afterCreate is skipped and the view
     * fields stay null while the launch screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slotmachine_version_2);

        inAnalytics = InAnalytics.getInstance(this);
        analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());
        firebaseWrapper = FirebaseWrapper.get(this);

        prefs = ZalvoTixApplication.APP.getAppPreferences();

        final Initialize i = Initialize.get(true);

        // Restored here so onStop and onSaveInstanceState keep counting across recreation. A fresh
        // start begins at 0.
        spinsCompleted =
                (savedInstanceState == null) ? 0 : savedInstanceState.getInt(SPINS_COMPLETED_TAG);

        trackerUtil = TrackerUtil.getInstance(this);
        trackerUtil.track("onCrtSma");

        if (i == null) {
            trackerUtil.track("intIsEmptSma");

            this.switchActivity(LaunchActivity.class);

        } else {
            trackerUtil.track("crtScsSma");

            afterCreate(i, savedInstanceState);
        }


    }

    /**
     * Builds the presenter from the app preference store, reward confirmation, notification
     * handling and the inherited account and auth tasks. Each call creates a new presenter.
     */
    @Override
    protected SlotMachineContract.Presenter initPresenter() {
        SharedPreferences preferences =
                ZalvoTixApplication.APP
                        .getAppPreferences();

        LocalDataSource localDataSource =
                new LocalDataSource(preferences);

        FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(this);

        RewardConfirmationAssistant rewardConfirmationAssistant =
                RewardConfirmationAssistant.getInstance(
                        InstrumentedUtil.getApi(this),
                        firebaseWrapper
                );

        NotificationController notificationController =
                NotificationController.create(this, localDataSource, getIntent());

        return new SlotMachinePresenter(inAnalytics,
                localDataSource,
                rewardConfirmationAssistant,
                setAccountTask,
                cognitoAuthTask,
                notificationController);
    }

    /**
     * The presenter sees the new intent first. setIntent then makes later getIntent() reads return
     * it, and handleIntent reloads the assets and layout for its game id.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (trackReels) {
            Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            firebaseWrapper.track("sltMchHndl", props);
        }

        presenter.onNewIntent(intent);
        setIntent(intent);//sets latest intent
        handleIntent(intent);
    }

    private ObjectAnimator mScrollAnimator;

    private LinesView linesView;

    private View mHubLayout;

    private View mBottomBarLayout;

    private TextView mTokensView;

    private ImageView mIncBetView;

    private ImageView mDecBetView;

    private ImageView mIncLinesView;

    private ImageView mDecLinesView;

    private TextView mInGameAdLeftText;

    private TextView mInGameAdRightText;

    private View mSlotMachineWinMessageHolder;

    private ImageView mWinMessage;

    private View mWinBox;

    private Button mSpinButton;

    private View mSpinStar;

    private ImageView mLobbyMoneyBackground;

    /**
     * Set once the money background is laid out, from the scale that fitImageViewToContainer
     * returns.
     */
    float topBarMetersLayoutScale;

    /**
     * Two posts wait for layout. The first gives the slot view its game and starts a background
     * fetch of the reel data; the second sizes the area below the button and the connection-issue
     * image.
     */
    private void layOutSlots(final Initialize i) {
        trackerUtil.track("smaLayout");

        mSlotMachineView.post(new Runnable() {
            @Override
            public void run() {

                mSlotMachineView.setGame(i, game);

                layOutSlotsGameDataTask = new AsyncTask<Object, String, GameData>() {
                    @Override
                    protected GameData doInBackground(Object... arg) {
                        // Runs off the main thread. It returns null when the game data, the
                        // Initialize data or the matching game is missing, or when the data has no
                        // reels; onPostExecute then shows an error.
                        InstrumentedUtil.get(SlotMachineActivity.this);

                        trackerUtil.track("smaGmDtLoad");

                        GameData gameData =
                                new GameData().getStandardWithParams(
                                        ZalvoTixApplication.APP,
                                        true, false, (String) arg[0]
                                );
                        Game selectedGame = null;

                        if (gameData == null) {
                            return null;
                        }

                        if (i == null || i.getData() == null) {
                            return null;
                        }

                        // The feature flags of the matched game are cleared first and then set
                        // only from what the reels contain. Reels from an earlier load therefore
                        // never leave a stale flag behind.
                        for (Game g : i.getData().getGames()) {
                            if (g.getId().equals(game.getId())) {
                                selectedGame = g;
                                g.setHasBonus(false);
                                g.setHasFreeSpins(false);
                                g.setHasWilds(false);
                                break;
                            }
                        }

                        if (gameData.data == null || selectedGame == null || gameData.data.reels == null) {
                            return null;
                        }

                        // Marker characters in the reel strings set the flags. A reel "A$B*C" sets
                        // hasBonus and hasWilds, and leaves hasFreeSpins false because it has no
                        // "+".
                        for (String reel : gameData.data.reels) {

                            if (reel.contains("$")) {
                                selectedGame.setHasBonus(true);
                            }
                            if (reel.contains("*")) {
                                selectedGame.setHasWilds(true);
                            }
                            if (reel.contains("+")) {
                                selectedGame.setHasFreeSpins(true);
                            }

                        }

                        return gameData;
                    }

                    // Runs on the main thread. On success it hands the data to the slot view,
                    // loads the frame and title from the unpacked game directory, and then applies
                    // the bet rules through layoutBets.
                    @Override
                    protected void onPostExecute(GameData gameData) {
                        super.onPostExecute(gameData);

                        TrackerUtil.init(SlotMachineActivity.this);

                        if (gameData == null) {

                            if (presenter != null) {
                                presenter.showError();
                            }

                            IOUtils.log("SlotMachineActivity", new Exception("GameData was null in layOutSlots()"));
                            TrackerUtil.trackStatically("smAGmWasNullInLay");
                        } else {
                            TrackerUtil.trackStatically("smaGmDtLdedSucc");
                            mSlotMachineView.setGameData(gameData, SlotMachineActivity.this);

                            // The id is read again from the current intent, which handleIntent may
                            // have filled from lastGameId.
                            final String gid = getIntent().getStringExtra(EXTRA_GAME_ID);

                            mGameDir = new File(getFilesDir(), "unpackedgame/" + gid);

                            mSlotMachineView.setFrame("file:" + mGameDir.getPath() + "/frame.png");

                            ImageLoader imageLoader = ImageLoader.create(getApplicationContext());

                            imageLoader.getItemByUrl("file:" + mGameDir.getPath() + "/title.png")
                                    .getImage((ImageView) findViewById(R.id.slot_machine_title));

                            // Runs after the game data arrives, so the instant-win bet limits
                            // apply to the game that is now loaded.
                            SlotMachineActivity.this.layoutBets();
                        }
                    }
                };

                layOutSlotsGameDataTask.execute(game.getId());
            }
        });

        // Posted so the view has been measured before it is fitted to a fixed ratio of the screen.
        // The connection-issue image is fitted to its container in the same pass.
        findViewById(R.id.slot_machine_frame_layout_below_button).post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.slot_machine_frame_layout_below_button);
                if (view != null) {
                    LayoutUtils.fitFixedRatioViewToScreen(view, SlotMachineActivity.this);
                }
                ImageView netIssue = (ImageView) findViewById(R.id.slot_machine_connection_issue);
                if (netIssue != null) {
                    LayoutUtils.fitImageViewToContainerNew(netIssue);
                }
            }
        });
    }

    /**
     * Skipped once the instance state has been saved. For instant-win games, the line buttons are
     * dimmed to 0.4 alpha and the bet buttons dimmed or restored, based on how many bet steps fall
     * between the game's minimum and the user's max bet. The bet is then raised to the minimum if
     * it is below it.
     */
    private void layoutBets() {
        if (!isStateSaved()) {
            if (mIncLinesView != null) {
                if (Initialize.isIwPremiumGame(Initialize.get(true), game)) {
                    mIncLinesView.setAlpha(0.4f);
                    mDecLinesView.setAlpha(0.4f);

                    final int userMaxBet =
                            Initialize.get(true).getUser().getMaxBet();

                    final int instantWinnerMinBet =
                            Initialize.get(true).getData().getInstantWinMinBet();

                    boolean incrementalGame = false;
                    int validBetCount = 0;

                    // With steps [1, 5, 10, 25], a minimum of 10 and a user max of 10, only 10
                    // counts, so validBetCount is 1 and incrementalGame is false, and the bet
                    // buttons are dimmed. With a max of 25, both 10 and 25 count and the buttons
                    // return to full alpha.
                    for (int betIncrement : betIncrements) {
                        if (betIncrement >= instantWinnerMinBet && betIncrement <= userMaxBet) {
                            validBetCount++;

                            if (betIncrement != instantWinnerMinBet) {
                                incrementalGame = true;
                            }
                        }
                    }

                    //if there is only one bet increment, it's a fixed amount bet game
                    if (validBetCount < 2 && !incrementalGame) {
                        mIncBetView.setAlpha(0.4f);
                        mDecBetView.setAlpha(0.4f);
                    } else {
                        mIncBetView.setAlpha(1.0f);
                        mDecBetView.setAlpha(1.0f);
                    }

                    // A premium game always raises the bet to the minimum; the classic branch
                    // below does so only when the user has no free spins.
                    if (currentBet < instantWinnerMinBet) {
                        changeBetAmountDirect(
                                instantWinnerMinBet
                        );
                    }
                } else if (Initialize.isIwClassicGame(Initialize.get(true), game)) {
                    mIncLinesView.setAlpha(0.4f);
                    mDecLinesView.setAlpha(0.4f);

                    final int userMaxBet = Initialize.get(true).getUser().getMaxBet();

                    final int instantWinnerMinBet = Initialize.get(true).getData().getInstantWinClassicMinBet();

                    boolean incrementalGame = false;
                    int validBetCount = 0;

                    for (int betIncrement : betIncrements) {
                        if (betIncrement >= instantWinnerMinBet && betIncrement <= userMaxBet) {
                            validBetCount++;

                            if (betIncrement != instantWinnerMinBet) {
                                incrementalGame = true;
                            }
                        }
                    }

                    //if there is only one bet increment, it's a fixed amount bet game
                    if (validBetCount < 2 && !incrementalGame) {
                        mIncBetView.setAlpha(0.4f);
                        mDecBetView.setAlpha(0.4f);
                    } else {
                        mIncBetView.setAlpha(1.0f);
                        mDecBetView.setAlpha(1.0f);
                    }

                    // A free-spin bet is left alone here, even when it is below the classic
                    // minimum.
                    if (Initialize.get(true).getUser().getFreeSpinsCount() <= 0) {
                        if (currentBet < instantWinnerMinBet) {
                            changeBetAmountDirect(
                                    instantWinnerMinBet
                            );
                        }
                    }
                }

            }
        }

    }

    /**
     * Shows the slot views and fades them from alpha 0 to 1 over 2000 ms; when the fade ends, the
     * progress bar is hidden. Any pending free spins start from here as well.
     */
    public void fadeInOnceReady() {

        linesView.setVisibility(View.VISIBLE);
        mHubLayout.setVisibility(View.VISIBLE);
        mBottomBarLayout.setVisibility(View.VISIBLE);
        slotMachineViewContainer.setVisibility(View.VISIBLE);
        mSlotMachineView.setVisibility(View.VISIBLE);

        ValueAnimator mFadeInAnimator = ValueAnimator.ofFloat(0, 1);
        mFadeInAnimator.setDuration(2000);
        mFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                linesView.setAlpha(alpha);
                mHubLayout.setAlpha(alpha);
                mBottomBarLayout.setAlpha(alpha);

                slotMachineViewContainer.setAlpha(alpha);
                mSlotMachineView.setAlpha(alpha);
            }
        });
        mFadeInAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void end() {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                View progress = findViewById(R.id.progressBar);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        mFadeInAnimator.start();

        // Posted so the lollipop has been measured before its pivot is set. The pivot sits at one
        // 3.5th of the width and a quarter of the height: a 350x200 view turns about (100, 50).
        final View lollipop = findViewById(R.id.freespin_lollipop);

        if (lollipop != null) {
            onlyHandler.post(new Runnable() {
                @Override
                public void run() {
                    float width = lollipop.getWidth();
                    float height = lollipop.getHeight();

                    lollipop.setPivotX(width / 3.5f);
                    lollipop.setPivotY(height / 4f);

                    if (Initialize.get(true).getUser().getFreeSpinsCount() > 0) {
                        displayLollipop();
                    }
                }
            });
        } else {
            // With no lollipop in the layout, the flag is set and the spin is restored directly.
            // Otherwise free spins would wait on an animation that can never run.
            if (Initialize.get(true).getUser().getFreeSpinsCount() > 0) {
                Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                if (trackReels) {
                    firebaseWrapper.track("fadeInOnceReadyLlppNull", props);
                }
                lollipopDisplayed = true;
                spinning = false;
                presenter.restoreSpin();
            }
        }
    }

    /**
     * If the activity is finishing after exactly one spin, TRACK_REELS_TAG becomes true. After
     * more than one spin it becomes false whether or not the activity is finishing. With 0 spins
     * it is not written.
     */
    @Override
    protected void onStop() {
        if (isFinishing() && spinsCompleted == 1) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(TRACK_REELS_TAG, true);
            e.apply();
        } else if (spinsCompleted > 1) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean(TRACK_REELS_TAG, false);
            e.apply();
        }
        // The interstitial is destroyed only when the activity is really ending; a plain stop
        // keeps it for when the user comes back.
        if (isFinishing()) {
            if (interstitialAdBridge != null) {
                interstitialAdBridge.destroy();
            }
        }
        trackerUtil.track("smaStp");

        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        super.onStop();
    }

    /**
     * Each start registers the game's zero and one sounds again under the negative ids, reading
     * from the sounds folder of the game named in the current intent.
     */
    @Override
    protected void onStart() {
        super.onStart();

        trackerUtil.track("smaStrt");

        final String gid = getIntent().getStringExtra(EXTRA_GAME_ID);

        mGameDir = new File(getFilesDir(), "unpackedgame/" + gid);
        File soundsDir = new File(mGameDir, "sounds");

        File zeroSound = new File(soundsDir, "zero.aac");
        File oneSound = new File(soundsDir, "one.aac");

        Sounds sounds = Sounds.getInstance(this);

        sounds.loadSoundFromFile(RAW_ID_SOUND_ZERO, zeroSound);
        sounds.loadSoundFromFile(RAW_ID_SOUND_ONE, oneSound);

        if (mScrollAnimator != null) {
            mScrollAnimator.start();
        }
    }

    /**
     * Loads the file through Glide when it exists; otherwise it uses the bundled drawable given as
     * the last argument. Every skinnable button and background has a fallback this way.
     */
    private void fillImageFromFileIntoImageView(

            File buttonFileToFill,
            ImageView imageView,
            int i

    ) {

        if (buttonFileToFill.exists()) {
            Glide
                    .with(getApplicationContext())
                    .fromFile()
                    .load(buttonFileToFill)
                    .into(imageView);
        } else {
            imageView.setImageResource(i);
        }
    }

    private ImageView mBackgroundImage;

    private ConstraintLayout slotMachineViewContainer;

    private SlotMachineView mSlotMachineView;

    private File mGameDir;

    /**
     * Maps each symbol name to a file: URL in the game's icons folder. It is handed to the slot
     * view and to the payout screens under the "bitmaps" key.
     */
    Map<String, String> icons = new HashMap<String, String>();

    /**
     * Resolves the game id, applies the game's button skins and backgrounds, builds the icon map,
     * picks the Game, and starts layOutSlots. If the icons folder cannot be listed, it logs and
     * goes to the lobby.
     */
    private void handleIntent(Intent intent) {
        //get intent data
        String gid = intent.getStringExtra(EXTRA_GAME_ID);

        // fall back to the last known game id when the intent carries none
        if (gid != null){
            SlotMachineActivity.lastGameId = gid;
        }
        else if(SlotMachineActivity.lastGameId != null){
            // The fallback id is written back into the intent, so later getIntent() reads in
            // onStart, afterResume and layOutSlots see it too.
            gid = SlotMachineActivity.lastGameId;
            intent.putExtra(EXTRA_GAME_ID, gid);
        }

        // If there is neither an intent id nor a stored one, the path becomes "unpackedgame/null".
        // When that folder has no icons, the else branch below sends the user to the lobby.
        mGameDir = new File(getFilesDir(), "unpackedgame/" + gid);

        File buttonsDir = new File(mGameDir, "buttons");

        // Custom button skins apply only when the game ships a buttons folder and the server
        // enables the new slot format. The same plus and minus files skin both the lines and the
        // bet buttons.
        if (buttonsDir.exists() &&
                Initialize.get(true).getData().isUseNewSlotFormat()) {
            /**
             * Return home button
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/home.png"), (ImageView) findViewById(R.id.return_to_lobby), R.drawable.newslot_home);

            /**
             * buycoins button
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/buycoins.png"), (ImageView) findViewById(R.id.buycoins), R.drawable.newslot_buycoins);

            /**
             * info button
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/info.png"), (ImageView) findViewById(R.id.open_info), R.drawable.newslot_info);

            /**
             * increase lines button
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/plus.png"), mIncLinesView, R.drawable.newslot_plus);

            /**
             * decrease lines
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/minus.png"), mDecLinesView, R.drawable.newslot_minus);


            /**
             * change bet increase
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/plus.png"), mIncBetView, R.drawable.newslot_plus);

            /**
             * change bet decrease
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/minus.png"), mDecBetView, R.drawable.newslot_minus);

            /**
             * change icon to one in file system, if present
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(buttonsDir, "/max.png"), (ImageView) findViewById(R.id.max_bet_button_background), R.drawable.newslot_max);

        }

        File iconDir = new File(mGameDir, "icons");

        String[] fileList = iconDir.list();

        if (fileList != null) {
            for (String f : fileList) {
                // The key is the file name up to its first dot, so "cherry.png" maps "cherry" to
                // "file:<icons>/cherry.png". A file name with no dot makes indexOf return -1, and
                // substring then throws.
                icons.put(f.substring(0, f.indexOf(".")), "file:" + iconDir.getPath() + "/" + f);
            }

            /**
             * change background to one in file system, if present
             */
            fillImageFromFileIntoImageView(
                    FilePathUtils.getImageFileUri(mGameDir, "/background.png"), mBackgroundImage, R.drawable.newslot_background);

            /**
             * change slot_bkg to one in file system, if present
             */
            fillImageFromFileIntoImageView(FilePathUtils.getImageFileUri(mGameDir, ENTRY_SLOT_BACKGROUND), (ImageView) findViewById(R.id.slot_machine_background), R.drawable.newslot_bkg);

            mSlotMachineView.setIcons(icons);

            Initialize init = Initialize.get(true);

            // The loop leaves game unchanged when no id matches. afterCreate checks for null only
            // on the first pass.
            for (Game g : init.getData().getGames()) {
                if (gid.equals(g.getId())) {
                    game = g;
                    break;
                }
            }

            layOutSlots(init);

        } else {
            // A game without an icons folder cannot draw its reels, so the screen gives up and
            // returns to the lobby.
            IOUtils.log(TAG, new Exception("Game icons were null"));
            trackerUtil.track("smAgMiCsWereNull");
            this.switchActivity(LobbyActivity.class);
        }
    }

    /**
     * Every returning activity result, whatever its request code, ends in bonusGameFinished when
     * Initialize data is still present; without it, the app restarts from the launch screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Initialize initialize = Initialize.get(true);

        if (trackReels) {
            Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "init", String.valueOf(initialize == null));
            firebaseWrapper.track("sltMchOnActRes", props);
        }

        if (initialize == null) {
            trackerUtil.track("actResIntEmptSma");
            this.switchActivity(LaunchActivity.class);
        } else {
            this.bonusGameFinished();
        }
    }

    /**
     * The listener is cleared before destructor, so the view cannot call back into this activity
     * while it is being torn down. Drawables are then unbound, and every pending handler task is
     * dropped.
     */
    @Override
    protected void onDestroy() {
        trackerUtil.track("smaDst");

        if (mSlotMachineView != null) {
            mSlotMachineView.setListener(null, null, false);
            mSlotMachineView.destructor();
        }
        unbindDrawables(findViewById(R.id.RootView));

        cancelTimers();

        super.onDestroy();
    }

    /**
     * A null token removes every callback and message on onlyHandler, including the auto-spin
     * task, popup timers and counter ticks.
     */
    void cancelTimers() {
        onlyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A game with an intro opens the intro payout screen; otherwise the plain payout screen opens.
     * Both get the icon map and the game id.
     */
    public void openInfo(View view) {
        if (game.getIntro() == null) {
            this.switchActivity(PayoutActivity.class, "bitmaps", icons, EXTRA_GAME_ID, game.getId());
        } else {
            this.switchActivity(PayoutIntroActivity.class, "bitmaps", icons, EXTRA_GAME_ID, game.getId());
        }
    }

    /**
     * The framework calls this after onStart. The saved bet therefore replaces the one
     * loadGameElements chose, until afterResume resets it again for a user who has free spins.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        currentBet = inState.getInt(CURRENT_BET_PARAM);
    }

    /**
     * The persistable overload runs only for activities declared to persist across reboots; it
     * writes the same bet key as the one-argument overload.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        outState.putInt(CURRENT_BET_PARAM, currentBet);
        super.onSaveInstanceState(outState, persistentState);
    }

    /**
     * Created in afterResume for each resume and released in onPause; displayBonusGameAnimation
     * replays it from the start.
     */
    MediaPlayer introMusicPlayer;

    /**
     * The bet per line; the total stake is currentBet times currentLines, for example 5 × 20 = 100
     * tokens.
     */
    int currentBet = 1;
    /**
     * 0 means no auto spin, a positive value is the number of spins left, and -1 means spin until
     * cancelled.
     */
    int autospinCount = 0;
    int currentLines = 1;
    /**
     * Index into lastResult.payouts of the win line being highlighted; animateWin advances it and
     * wraps it back to 0.
     */
    int payLineHighlightIndex = 0;
    /**
     * Set from each spinFinished and cleared when spin data is missing. The win display, free
     * spins and endSpinCleanup all read it.
     */
    SpinData.Data.Results lastResult = null;
    /**
     * Inflated on the first spin with infinite repeats on the spin stars. endSpinCleanup cancels
     * it unless auto spin is running.
     */
    ObjectAnimator starSpin;

    /**
     * Rebuilds what onPause tore down: the intro music, bet and lines for free spins, the token
     * text and the spin result listener.
     */
    private void afterResume() {
        spinning = false;
        final String gid = getIntent().getStringExtra(EXTRA_GAME_ID);
        mGameDir = new File(getFilesDir(), "unpackedgame/" + gid);
        File soundsDir = new File(mGameDir, "sounds");

        File introSound = new File(soundsDir, "intro.aac");

        final ZalvoTixApplication APP = ZalvoTixApplication.APP;
        SharedPreferences prefs = APP.getAppPreferences();

        // Sound effects default to on. Any earlier player is released before a new one is made.
        // prepare runs synchronously on the intro file; if it fails, the exception is logged and
        // the player is left unprepared, which is why displayBonusGameAnimation catches
        // IllegalStateException.
        if (prefs.getBoolean("_sound_effects_", true)) {
            if (introMusicPlayer != null) {
                introMusicPlayer.release();
            }
            introMusicPlayer = new MediaPlayer();
            introMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                String mediaSourceUri = introSound.getPath();

                introMusicPlayer.setDataSource(mediaSourceUri);
                introMusicPlayer.prepare();
                if (!getIntent().getBooleanExtra(EXTRA_SUPRESS_INTRO_SONG, false))//if not supressing (via intent), play
                {
                    introMusicPlayer.start();
                }
            } catch (Exception e) {
                Log.e(TAG, "play sound: ", e);
            }
        }

        final Initialize init = Initialize.get(true);
        final User user = init.getUser();

        if (user == null) {
            return;
        }
        // Free spins fix both lines and bet. Other non-instant-win games reset to the user's max
        // lines, and instant-win games keep their current lines.
        if (user.getFreeSpinsCount() > 0) {
            currentLines = user.getFreeSpinLines();
            currentBet = user.getFreeSpinBet();
        } else if (!Initialize.isIwPremiumGame(init, game) && !Initialize.isIwClassicGame(init, game)) {
            currentLines = user.getMaxLines();
        }

        updateDisplay(false);

        if (mTokensView != null) {
            mTokensView.setText(NumberFormat.getIntegerInstance().format(user.getTokens()));
        }

        // Removing the old listeners first stops repeated resumes from stacking handlers, which
        // would otherwise process each spin result more than once.
        mSlotMachineView.removeAllEventListeners();
        mSlotMachineView.addEventListener(mSlotMachineView.new SlotEventListener() {

            // Starts at the user's level when the listener is created, and follows level-ups
            // reported by spins.
            int currentLevel = user.getLevel();

            @Override
            public void spinFinished(final SpinData spinData) {

                boolean hasBonus = false;

                if (spinData != null) {
                    lastResult = spinData.data.result;

                    if (init.getGameIAP() != null) {
                        mInGameAdLeftText.setText(init.getData().getMessages().getInAppBuyCoins());
                        mInGameAdRightText.setText(Html.fromHtml("<b>" + NumberUtils.commaSeparatedNumber(init.getGameIAP().getIapTokens()) + "</b><br />for <b>$" + init.getGameIAP().getIapPrice()));
                        mInGameAdRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                generalIABPurchase(init.getGameIAP().getIapCode().toLowerCase(), new DeveloperPayload(PurchaseSource.GAME_IAP));
                            }
                        });
                    }

                    // Exactly one branch runs, in priority order: server popup, level-up, bonus
                    // game, then the plain result. The popup path leaves the win display for
                    // later; dismissNewsPopup and dismissWallPopup in this class each end with
                    // bonusGameFinished.
                    if (spinData.data.popup != null) {
                        onlyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (trackReels) {
                                    Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                                    firebaseWrapper.track("spnFnshDspPpp", props);
                                }
                                displayPopUp(spinData.data.popup);
                            }
                        }, 1000);
                        hasBonus = false;
                    } else if (spinData.getLevelUp() != null) {
                        if (currentLevel < spinData.getLevelUp().getLevel()) {
                            currentLevel = spinData.getLevelUp().getLevel();
                        }

                        // The win display starts first, and the level-up dialog is then shown over
                        // it.
                        bonusGameFinished();

                        displayLevelUp(spinData.getLevelUp());

                        if (appEventsLogger != null) {
                            Bundle params = new Bundle();
                            params.putString("fb_level", String.valueOf(spinData.getLevelUp().getLevel()));
                            appEventsLogger.logEvent("fb_mobile_level_achieved", spinData.getLevelUp().getLevel(), params);
                        }

                        hasBonus = false;
                    } else if (Helpers.notEmpty(lastResult.bonusValues)) {
                        hasBonus = true;
                        displayBonusGameAnimation();
                    } else {
                        bonusGameFinished();
                        hasBonus = false;
                    }

                    // Each spin popup is queued and shown if none is up. With showAfterXEntries at
                    // 3, the third popup schedules an interstitial 3000 ms later and resets the
                    // counter. The ad is skipped if the screen is paused or the spin opened a
                    // bonus game.
                    if (spinData.data.spinPopup != null) {
                        if (entriesPopups == null) {
                            entriesPopups = new ArrayList<>();
                        }
                        entriesPopups.add(spinData.data.spinPopup);
                        tryShowQueueEntriesDialog();

                        entriesShown++;

                        if (entriesShown >= STWInAds.getInstance().showAfterXEntries) {
                            final boolean bonuGame = hasBonus;
                            onlyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (paused || bonuGame) {
                                        return;
                                    }

                                    presenter.playInterstitialAfterEntries();
                                }
                            }, 3000);

                            entriesShown = 0;
                        }
                    }

                    // Without a level-up, the tracked level is resynced from the user so a later
                    // level-up compares against current data.
                    if (spinData.getLevelUp() == null) {
                        currentLevel = user.getLevel();
                    }
                } else {
                    lastResult = null;
                    bonusGameFinished();
                    currentLevel = user.getLevel();
                }
            }

            @Override
            public void update() {
                // Passing true delays the entries counter by 2500 ms, so it changes after the
                // reels settle rather than mid-spin.
                updateDisplay(false, true);
            }
        });
    }


    /**
     * Shows the blocking mask above every other view while it is active; when inactive it only
     * turns invisible and keeps its place in the view order.
     */
    @Override
    public void enableMask(boolean active) {
        final View v = findViewById(R.id.block_mask);

        if (v != null) {

            v.setVisibility(active ? View.VISIBLE : View.INVISIBLE);

            if (active) {
                v.bringToFront();
            }
        }
    }

    @Override
    public void openLobby() {
        returnToLobby(null);
    }

    /**
     * spinPopupUp makes this run once per shown popup. The image slides up by the holder's height
     * over 300 ms, and errors while animating are logged instead of thrown. The hotspots are then
     * removed.
     */
    private void dismissSpinPopup() {
        if (spinPopupUp) {

            spinPopupUp = false;

            try {
                TranslateAnimation popupAnimationDismiss = new TranslateAnimation(0, 0, 0, -findViewById(R.id.spin_popup_holder).getHeight());
                popupAnimationDismiss.setFillAfter(true);
                popupAnimationDismiss.setDuration(300);
                View spinPopupImage = findViewById(R.id.spin_popup_image);
                spinPopupImage.startAnimation(popupAnimationDismiss);
            } catch (Exception e) {
                Log.d("SlotMachineActivity", e.toString());
            }

            RelativeLayout spinPopupHolder = (RelativeLayout) findViewById(R.id.spin_popup_hotspots_holder);

            if (spinPopupHolder != null) {
                spinPopupHolder.removeAllViews();
            }
        }
    }

    /**
     * Plays the token explosion over the activity's frame, then counts the token display up to the
     * user's current balance.
     */
    @Override
    protected void updateBonusCoins() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_slotmachine_activity);

        animateExplosion(DailyBonusActivity.ExplosionType.TOKENS, frameLayout);

        Initialize init = Initialize.get(true);
        User u = init.getUser();

        updateCounterTo(u.getTokens(), R.id.slot_token_counter);
    }

    @Override
    protected void updateBonusEntries() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_slotmachine_activity);

        animateExplosion(DailyBonusActivity.ExplosionType.ENTRIES, frameLayout);

        Initialize init = Initialize.get(true);
        User u = init.getUser();

        updateEntriesCounterTo(u.getNextDrawingEntries());
    }

    /**
     * When the explosion ends, every child of the given frame is removed, not only the views it
     * added. The 750 dp travel distance is converted to pixels first.
     */
    @Override
    protected void animateExplosion(DailyBonusActivity.ExplosionType explosionType, final FrameLayout fl) {
        StWAnimationsUtils.animateExplosion(explosionType, fl, new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                fl.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        }, WindowsUtils.getPixelsInDPs(this, 750f));
    }

    /**
     * True only while the spin popup image is on screen. isShowPopup covers a longer span: from
     * the start of loading until one second after the popup is dismissed.
     */
    private boolean spinPopupUp = false;

    /**
     * -1 until startSpin stores the stream id that Sounds returned for the spin sound.
     */
    private int spinSoundStreamID = -1;

    /**
     * Shows the most recently queued entries popup if none is showing.
     */
    void tryShowQueueEntriesDialog() {
        // With the queue [A, B], B is shown and A waits. isShowPopup blocks any further show until
        // the auto-dismiss chain clears it and calls back in here.
        if (entriesPopups.size() > 0 && !isShowPopup) {
            LobbyPopup popup = entriesPopups.get(entriesPopups.size() - 1);
            displaySpinPopUp(popup);
            entriesPopups.remove(popup);
        }
    }

    /**
     * Sizes the image to 700x700 pixels and loads it. If loading fails, the flag is cleared and
     * nothing is shown; queued popups then wait for the next tryShowQueueEntriesDialog call.
     */
    private void displaySpinPopUp(LobbyPopup localPopup) {
        isShowPopup = true;

        final LobbyPopup popup = localPopup;

        ImageView iv = (ImageView) findViewById(R.id.spin_popup_image);

        if (iv != null) {

            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();

            layoutParams.width = 700;
            layoutParams.height = 700;

            ImageLoader imageLoader =
                    ImageLoader.create(
                            getApplicationContext()
                    );

            final ImageView spinPopupImage = iv;

            imageLoader.getItemByUrl(
                    getImageUrl(
                            popup.getImageName()
                    )
            ).getImage(iv, new ImageLoaderCallback() {
                @Override
                public void callback(boolean success) {
                    if (!success) {
                        isShowPopup = false;
                    }
                    if (success) {

                        spinPopupUp = true;

                        // Posted so the holder's height is known. The hotspots are rebuilt, and
                        // the image and each hotspot slide down from one holder height above over
                        // 300 ms.
                        spinPopupImage.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout spinPopupHolder =
                                        (RelativeLayout)
                                                findViewById(
                                                        R.id.spin_popup_hotspots_holder
                                                );

                                final View spinPopupHolderLastRef =
                                        findViewById(R.id.spin_popup_holder);

                                if (spinPopupHolderLastRef != null && spinPopupHolder != null) {

                                    spinPopupHolder.removeAllViews();

                                    assignHotspots(
                                            popup,
                                            spinPopupHolder,
                                            null,
                                            0L,
                                            1f);

                                    TranslateAnimation popUpAnimationOpen = new TranslateAnimation(0, 0, -spinPopupHolderLastRef.getHeight(), 0);
                                    popUpAnimationOpen.setFillAfter(true);
                                    popUpAnimationOpen.setDuration(300);
                                    findViewById(R.id.spin_popup_image).startAnimation(popUpAnimationOpen);


                                    for (int i = 0; i < spinPopupHolder.getChildCount(); i++) {
                                        popUpAnimationOpen =
                                                new TranslateAnimation(0, 0, -spinPopupHolderLastRef.getHeight(), 0);

                                        popUpAnimationOpen.setFillAfter(true);
                                        popUpAnimationOpen.setDuration(300);
                                        spinPopupHolder.getChildAt(i).startAnimation(popUpAnimationOpen);
                                    }

                                    spinPopupHolderLastRef.setVisibility(View.VISIBLE);

                                    // With an auto-dismiss of 4 seconds, the popup slides away at
                                    // 4000 ms and the next queued popup is considered at 5000 ms.
                                    // Both runnables sit on onlyHandler, so onPause cancels them,
                                    // and it also clears isShowPopup.
                                    onlyHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissSpinPopup();

                                            onlyHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isShowPopup = false;
                                                    tryShowQueueEntriesDialog();
                                                }
                                            }, 1000);


                                        }
                                    }, popup.getAutoDismissSeconds() * 1000L);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Resume work runs before messages are fetched, so Initialize is checked and listeners exist
     * first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.processOnResume();
        this.getMessages();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        processConsumeResponse();
    }

    /**
     * onPause clears onlyHandler, which can stop a counter animation partway, before it resets its
     * own flag. That would leave updatingCounter set and block every later updateCounterTo call,
     * so each flag is reset here.
     */
    private void processOnResume() {
        trackerUtil.track("smaOnRes");

        for (Integer counterId : counterStates.keySet()) {
            if (counterStates.get(counterId) != null) {
                counterStates.get(counterId).updatingCounter = false;
            }
        }

        paused = false;

        Initialize i = Initialize.get(true);

        // Without Initialize data nothing on this screen can work, so the app restarts from the
        // launch screen.
        if (i == null) {
            trackerUtil.track("prcOnResIntEmptSma");
            this.switchActivity(LaunchActivity.class);
        } else {

            Util.resolvePowerSaverMode(this,getSupportFragmentManager());

            afterResume();
        }

    }

    /**
     * Cancels the inherited wall unlock timer before closing the wall, then goes on to the win
     * display.
     */
    @Override
    public void dismissWallPopup(View view) {
        findViewById(R.id.lobby_game_wall_popup_holder).setVisibility(View.GONE);

        onlyHandler.removeCallbacks(unlockWallTimerAction);

        bonusGameFinished();
    }

    /**
     * Runs the base dismissal first, then the win display that the popup path of spinFinished left
     * for later.
     */
    @Override
    public void dismissNewsPopup(View view) {
        super.dismissNewsPopup(view);

        bonusGameFinished();
    }

    /**
     * Formats the user's balance with the default locale's grouping, so 12345 shows as "12,345" in
     * US English.
     */
    @Override
    public void updateTokensValue() {
        mTokensView.setText(NumberFormat.getIntegerInstance().format(Initialize.get(true).getUser().getTokens()));
    }

    @Override
    public void updateEntriesValue() {

    }

    /**
     * The OK button tracks the error and returns to the lobby.
     */
    @Override
    public void onError(String mesage) {
        Alerts.showErrorMessage(this, mesage, getString(R.string.ok), (dialog, which) -> {
            this.trackerUtil.track("smAonEr");
            this.switchActivity(LobbyActivity.class);
        });
    }

    /**
     * Called once per completed spin; onStop and onSaveInstanceState read the count.
     */
    @Override
    public void trackSpin() {
        spinsCompleted++;
    }

    private AnimatorSet mWinAnimationSet;

    /**
     * Highlights the winning pay lines one after another, animating their icons.
     */
    public void animateWin() {
        try {
            int currentPayLine = lastResult.payouts[payLineHighlightIndex].payline + 1;

            mWinAnimationSet = new AnimatorSet();
            List<Animator> animations = new ArrayList<Animator>();
            animations.add(linesView.getAnimator(currentPayLine - 1));

            final List<ImageView> tiles = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                final int row = lastResult.payouts[payLineHighlightIndex].rows[i];

                if (row != -1) {
                    String icon = (String) mSlotMachineView.getTile(i, row).getTag(R.id.view_key_reel_icon_symbol);

                    Log.d("SlotMachineActivity", "win symbol is " + icon);

                    //check to see if there are animation frame files for this tile presesnt
                    //the first file has to be indexed from 1, the subsequent frames can be sequential
                    //the extension can only be a .png, and the name of the file can only be the symbol name followed by a hyphen and then the sequence number

                    String framePath;
                    int index = 1;

                    ArrayList<String> aviableFrameFilenames = new ArrayList<>();

                    // Frame files are looked up as <symbol>-1.png, <symbol>-2.png and so on,
                    // stopping at the first missing number. With cherry-1 to cherry-3 present and
                    // cherry-4 missing, three frames are found.
                    while (true) {
                        framePath = mGameDir.getPath() + "/animations/" + icon + "-" + index + ".png";

                        if (!new File(framePath).exists()) {
                            break;
                        } else {
                            aviableFrameFilenames.add("file:" + framePath);
                        }

                        index++;
                    }

                    final ArrayList<String> finalAviableFrameFilenames = aviableFrameFilenames;

                    // A symbol with frame files gets a frame animation in its tile; one without
                    // gets the wobble rotation in the else branch.
                    if (finalAviableFrameFilenames.size() > 0) {//this icon has at least one animation frame, several or all
                        final SparseArray<Drawable> framesMap = new SparseArray<>();

                        int size = finalAviableFrameFilenames.size() - 1;

                        Log.d("SlotMachineActivity", "animateWin: size " + size);

                        final ImageView icontAnimationHolder = mSlotMachineView.getTile(i, row);

                        int incr = 0;

                        for (String filename : finalAviableFrameFilenames) {
                            final int finalIncr = incr;

                            final int finalSize = size;
                            // Frames can load in any order, so each is stored under its list index
                            // in a SparseArray. valueAt then returns them in key order, which
                            // keeps the frame sequence.
                            ImageLoaderTarget imageLoaderTarget = new ImageLoaderTarget() {
                                @Override
                                public void onDrawableLoaded(Drawable drawable) {
                                    framesMap.put(
                                            finalIncr,
                                            drawable);

                                    // Fires once the last of the expected frames has arrived; with
                                    // three files, that is when the map holds three drawables.
                                    if (framesMap.size() == finalSize + 1) {
                                        acceptFrame();
                                    }
                                }

                                @Override
                                public void onBitmapFailed() {
                                    acceptFrame();
                                }

                                private void acceptFrame() {
                                    if (framesMap.size() >= finalAviableFrameFilenames.size()) {
                                        Log.d("SlotMachineActivity", "animateWin: acceptFrame start anim");

                                        AnimationDrawableWithFinish animationToThrowInTile =
                                                new AnimationDrawableWithFinish();

                                        // Spreads about one second across the frames: 3 frames get
                                        // 1000 / 3 + 1 = 334 ms each.
                                        int duration = (1000 / framesMap.size()) + 1;

                                        for (int frameIter = 0; frameIter < framesMap.size(); frameIter++) {
                                            animationToThrowInTile.addFrame(framesMap.valueAt(frameIter), duration);
                                        }

                                        framesMap.clear();

                                        Drawable original;

                                        // The animation replaces whichever layer the tile uses,
                                        // its background or its image, and keeps the original
                                        // drawable so it can be restored later.
                                        if (icontAnimationHolder != null && icontAnimationHolder.getBackground() != null) {
                                            original = icontAnimationHolder.getBackground();
                                            icontAnimationHolder.setBackground(animationToThrowInTile);
                                        } else {
                                            original = icontAnimationHolder.getDrawable();
                                            icontAnimationHolder.setImageDrawable(animationToThrowInTile);
                                        }

                                        // Looping keeps the tile moving until the line cycle ends.
                                        // onAnimationEnd then switches it to one-shot, and the
                                        // finish listener puts the original drawable back.
                                        if (original != null) {
                                            //make it loop so it keeps animating until out new animation is done
                                            animationToThrowInTile.setOneShot(false);
                                            animationToThrowInTile.start();

                                            final Drawable finalOriginal = original;

                                            animationToThrowInTile.setAnimationFinishListener(new AnimationDrawableWithFinish.IAnimationFinishListener() {
                                                @Override
                                                public void onAnimationFinished() {
                                                    Log.d("SlotMachineActivity", "icon animation completed properly");
                                                    if (icontAnimationHolder.getBackground() != null) {
                                                        icontAnimationHolder.setBackground(finalOriginal);
                                                    } else {
                                                        icontAnimationHolder.setImageDrawable(finalOriginal);
                                                    }
                                                }
                                            });

                                            currentIconAnimations.add(animationToThrowInTile);
                                        }
                                    }
                                }
                            };
                            incr++;
                            ImageLoader imageLoader = ImageLoader.create(getApplicationContext());

                            imageLoader.getItemByUrl(filename).getTarget(imageLoaderTarget);
                        }
                    } else {
                        // Rotates the tile 0, -7, 0, 7, 0 degrees in 150 ms, repeated 4 more
                        // times, about 750 ms of wobble. onAnimationEnd resets the rotation.
                        ObjectAnimator winAnimation = ObjectAnimator.ofFloat(mSlotMachineView.getTile(i, row), View.ROTATION, 0f, -7f, 0f, 7f, 0f);
                        winAnimation.setDuration(150);
                        winAnimation.setRepeatCount(4);

                        tiles.add(mSlotMachineView.getTile(i, row));
                        animations.add(winAnimation);
                    }

                }
            }

            // The line animator and all wobbles run as one set. Its end drives the cycle to the
            // next payout.
            mWinAnimationSet.playTogether(animations);
            mWinAnimationSet.addListener(new Animator.AnimatorListener() {

                // Animator.cancel reports onAnimationCancel before onAnimationEnd, so this flag
                // stops a cancelled set, as in startSpin or changeLinesAmount, from starting the
                // next cycle.
                boolean canceled = false;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //after line is hidden, start again
                    if (linesView.isEmpty()) {

                        for (AnimationDrawableWithFinish idrawable : currentIconAnimations) {
                            if (idrawable != null) {
                                idrawable.setOneShot(true);
                            }
                        }

                        for (ImageView tile : tiles) {
                            tile.setRotation(0);
                        }

                        // With three payouts, the highlight runs 0, 1, 2, 0 and so on, until the
                        // set is cancelled or the activity is destroyed.
                        payLineHighlightIndex++;
                        if (payLineHighlightIndex >= lastResult.payouts.length) {
                            payLineHighlightIndex = 0;
                        }
                        if (!canceled && !destroyed) {
                            animateWin();
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            //start animations
            mWinAnimationSet.start();
        } catch (Exception e) {
            // Any failure, such as no lastResult or an index past the payouts, is logged and
            // simply ends the cycle.
            Log.e(TAG, "Animate Win failed...", e);
        }
    }

    /**
     * Set in startSpin and cleared by endSpinCleanup, the lollipop paths and afterResume.
     * startSpin refuses to start while it is true.
     */
    boolean spinning = false;

    /**
     * True while free spins are paused. autoSpinTask checks it when it fires, and startSpin flips
     * it.
     */
    boolean freeSpinPause = false;

    /**
     * The pending auto or free spin. startSpin removes it from onlyHandler when spinning is paused
     * or auto spin is cancelled.
     */
    Runnable autoSpinTask = null;

    /**
     * An instant win goes straight to the claim screen and returns before anything else is cleaned
     * up. Otherwise the presenter finishes the spin, the button state is chosen, and the next spin
     * is scheduled when auto spin or free spins remain.
     */
    public void endSpinCleanup() {

        if (lastResult != null
                && lastResult.instantWinner != null
                && lastResult.instantWinner.type.equalsIgnoreCase("instant")) {

            /**
             * update instant win prize value
             */
            InitializeUtil.updateCashWon(
                    lastResult.instantWinner.cashValue
            );

            /**
             *  Launch instant win victory screen
             */
            this.switchActivity(
                    ClaimPrizeActivity.class,
                    EXTRA_GAME_ID, this.game.getId(),
                    BaseClaimPrizeActivity.RETURN_ACTIVITY, "SLOT"

            );

            return;
        }

        Initialize i = Initialize.get(true);

        if (i == null)
            return;

        User user = i.getUser();

        if (user == null)
            return;

        int freeSpinCount = user.getFreeSpinsCount();

        presenter.finishSpin();

        // The button returns to SPIN when there is no auto spin and no free spin is pending.
        // Example: autospinCount 0 with 2 free spins, not paused, and a result present takes the
        // else branch and schedules the next spin.
        if (autospinCount == 0 && !(freeSpinCount > 0 && !paused && lastResult != null)) {
            setSpinButtonState(SlotMachineActivity.SPIN);
        } else {
            if (freeSpinCount > 0) {
                setSpinButtonState(SlotMachineActivity.PAUSE_FREE_SPIN);
                // The first free spin waits for the lollipop: displayLollipop restores the spin
                // when its animation ends, so this method returns early here.
                if (!lollipopDisplayed) {
                    displayLollipop();
                    return;
                } else {
                    AutoResizeTextView spinCount = (AutoResizeTextView) findViewById(R.id.freespin_counter);
                    if (spinCount != null) {
                        spinCount.setText(String.valueOf(freeSpinCount));
                    }
                }
            } else {
                setSpinButtonState(SlotMachineActivity.CANCEL_AUTO_SPIN);
            }
            autoSpinTask = new Runnable() {
                @Override
                public void run() {
                    // skip while free spins are paused
                    if (!freeSpinPause) {
                        presenter.restoreSpin();
                    }
                }
            };

            // Free spins (autospinCount 0) wait 3000 ms and auto spins 1000 ms. An auto spin that
            // paid nothing waits only 100 ms, because there is no win to show.
            int timeToSpin = (autospinCount == 0) ? 3000 : 1000;

            if (autospinCount != 0 && lastResult != null && lastResult.totalPayout <= 0) {
                timeToSpin = 100;
            }

            onlyHandler.postDelayed(autoSpinTask, timeToSpin);
        }

        Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

        if (trackReels) {
            firebaseWrapper.track("endSpnClnpEnd", props);
        }

        spinning = false;

        //stop star spin animation except for automated spins
        if (starSpin != null && autospinCount == 0) {
            starSpin.cancel();
        }
    }

    /**
     * Marks the lollipop as hidden right away, then turns it from -180 back to 0 degrees over one
     * second at constant speed.
     */
    void hideLillipop() {
        final LinearLayout lollipop = (LinearLayout) this.findViewById(R.id.freespin_lollipop);
        if (lollipop != null) {
            lollipop.setVisibility(View.VISIBLE);
            lollipop.setRotation(0);
            ObjectAnimator anim = ObjectAnimator.ofFloat(lollipop, View.ROTATION, -180, 0);
            anim.setDuration(1000);
            lollipopDisplayed = false;
            anim.setInterpolator(new LinearInterpolator());

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lollipop.setRotation(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } else {
            lollipopDisplayed = false;
        }
    }

    boolean lollipopDisplayed = false;

    /**
     * Shows the free-spin count and turns the lollipop from 0 to -180 degrees over one second.
     * When the turn ends, it clears spinning and asks the presenter to restore the spin, which
     * starts the free spins. Without a lollipop view, those effects happen at once.
     */
    void displayLollipop() {
        AutoResizeTextView spinCount = (AutoResizeTextView) this.findViewById(R.id.freespin_counter);
        if (spinCount != null) {
            spinCount.setText(String.valueOf(Initialize.get(true).getUser().getFreeSpinsCount()));
        }

        final LinearLayout lollipop = (LinearLayout) this.findViewById(R.id.freespin_lollipop);
        if (lollipop != null) {
            lollipop.setVisibility(View.VISIBLE);
            lollipop.setRotation(0);
            lollipopDisplayed = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(lollipop, View.ROTATION, 0, -180);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                    if (trackReels) {
                        firebaseWrapper.track("dspLlppAnimEnd", props);
                    }
                    spinning = false;
                    lollipop.setRotation(-180);
                    presenter.restoreSpin();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } else {
            Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            if (trackReels) {
                firebaseWrapper.track("dspLlppNull", props);
            }
            spinning = false;
            lollipopDisplayed = true;
            presenter.restoreSpin();
        }

    }

    /**
     * Zooms the free-spins banner over 500 ms. 1500 ms after that, it starts the pay line
     * animation if there were payouts, restores the win box, and cleans up the spin. Callers run
     * it only when lastResult has free spins, so lastResult is present here.
     */
    void displayFreeSpins() {
        Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        if (trackReels) {
            firebaseWrapper.track("dspFreeSpns", props);
        }

        Animator set = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
        mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
        mWinMessage.setVisibility(View.VISIBLE);
        mWinBox.setVisibility(View.INVISIBLE);
        ImageLoader imageLoader = ImageLoader.create(getApplicationContext());
        imageLoader.getItemByUrlResourceId(R.drawable.win_text_freespins).getImage(mWinMessage);
        set.setTarget(mWinMessage);
        set.setDuration(500);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Helpers.notEmpty(lastResult.payouts) && !destroyed) {
                            payLineHighlightIndex = 0;
                            animateWin();
                        }
                        mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
                        mWinMessage.setVisibility(View.INVISIBLE);
                        mWinBox.setVisibility(View.VISIBLE);
                        endSpinCleanup();
                        updateDisplay(false);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.freespins);
    }

    /**
     * True from the moment a spin popup is requested until one second after it is dismissed.
     * onPause resets it so the queue can restart.
     */
    boolean isShowPopup = false;

    /**
     * Shows the result of the last spin. A win fills the win box, picks a tier image and sound,
     * flies tokens to the counter, then goes on to free spins or the pay line animation. A loss
     * goes straight to free spins or cleanup.
     */
    public void bonusGameFinished() {
        final Initialize i = Initialize.get(true);

        Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "init", String.valueOf(i == null));

        if (i == null) {
            this.trackerUtil.track("bnsIntEmptGmFnshdSma", props);
            this.switchActivity(LaunchActivity.class);
            return;
        }

        final InitializationData.WinMessage[] winMessages = i.getData().getWinMessages();

        if (lastResult != null) {
            final TextView totalWinTV = (TextView) findViewById(R.id.total_win);
            if (totalWinTV != null) {
                totalWinTV.setText(getResources().getString(R.string.standard_dollar, String.valueOf(lastResult.totalPayout)));
                // The text is set again after layout, so the view shows the payout even if its
                // first measurement was stale.
                totalWinTV.post(new Runnable() {
                    @Override
                    public void run() {
                        totalWinTV.setText(getResources().getString(R.string.standard_dollar, String.valueOf(lastResult.totalPayout)));
                        totalWinTV.postInvalidate();
                        totalWinTV.forceLayout();

                    }
                });
            }
        }
        if (lastResult != null && lastResult.totalPayout > 0) {//win, animate tokens flying
            // The token counter starts counting up 1200 ms after the win appears, while the win
            // box animation plays.
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final User user = theUser();
                    if (user != null) {
                        updateCounterTo(user.getTokens(), R.id.slot_token_counter);
                    }
                }
            }, 1200);

            mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
            mWinMessage.setVisibility(View.INVISIBLE);
            mWinBox.setVisibility(View.VISIBLE);

            // The payout relative to the total stake. With bet 5, 20 lines and a payout of 1500,
            // the ratio is 1500 / 100 = 15.0.
            float relativePayout = ((float) (lastResult.totalPayout)) / (currentLines * currentBet);

            //see if there are custom win images for this payout tier
            float largestPercentageConfigured = 0f;
            String pictureToDisplay = null;
            float maxPayoutConfigured = 0f;

            // Takes the image of the highest tier whose value the ratio reaches; on ties the first
            // one wins. With tiers 5, 10 and 50 and a ratio of 15, tier 10 is chosen.
            for (InitializationData.WinMessage msg : winMessages) {
                if (relativePayout >= msg.getPercentage() && maxPayoutConfigured < msg.getPercentage()) {

                    maxPayoutConfigured = msg.getPercentage();
                    pictureToDisplay = msg.getMessageImageURL();
                }
            }

            for (InitializationData.WinMessage msg : winMessages) {
                if (msg.getPercentage() > largestPercentageConfigured) {
                    largestPercentageConfigured = msg.getPercentage();
                }
            }

            //check to see if the jackpot was won.
            if (maxPayoutConfigured >= largestPercentageConfigured) {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.jackpot);
            } else {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.win);
            }

            final TextView winAmountTextView = (TextView) findViewById(R.id.slot_machine_win_message_amount);
            if (winAmountTextView != null) {
                winAmountTextView.setText(getResources().getString(R.string.standard_dollar, NumberUtils.commaSeparatedNumber(lastResult.totalPayout)));
                winAmountTextView.requestLayout();
            }

            Animator set = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
            set.setDuration(500);

            set.setTarget(mWinBox);

            // Window coordinates of the win box and the token counter mark the start and end of
            // the token flight.
            final int[] slotMachineLocation = new int[2];
            // get the x,y co-ords
            final int[] tokensPrimaryLocation = new int[2];

            if (mTokensView != null) {
                mTokensView.getLocationInWindow(tokensPrimaryLocation);
            }

            AnimatorSet animSet = new AnimatorSet();

            final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.slot_machine_frame_layout);


            mWinBox.getLocationInWindow(slotMachineLocation);

            // A tier image zooms in together with the win box; without one, only the box zooms.
            if (pictureToDisplay != null) {//there is a custom picture for this win level, display it
                mWinMessage.setVisibility(View.VISIBLE);
                ImageLoader ml = ImageLoader.create(getApplicationContext());
                ml.getItemByUrl(getImageUrl(pictureToDisplay)).getImage(mWinMessage);

                Animator winMessageAnim = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);
                mWinMessage.bringToFront();
                winMessageAnim.setTarget(mWinMessage);
                winMessageAnim.setDuration(500);
                animSet.playTogether(set, winMessageAnim);
            } else {
                animSet.playTogether(set);
            }

            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The token drawable is loaded first so its intrinsic size can center the
                    // flight start on the win box.
                    Glide.with(getApplicationContext())
                            .fromResource()
                            .load(R.drawable.animate_token)
                            .into(new SimpleTarget<GlideDrawable>() {


                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                                    // The token count is the natural log of the payout, with at
                                    // least 5: a payout of 1500 gives about 7.3, so 7 tokens; a
                                    // payout of 100 gives 4.6, so 5 tokens.
                                    animateObjects(frameLayout,
                                            (int) Math.max(5, Math.log(lastResult.totalPayout)),
                                            slotMachineLocation[0] + (int) ((mWinBox.getWidth() / 2f) - (resource.getIntrinsicWidth() / 2f)),
                                            slotMachineLocation[1] + (int) ((mWinBox.getHeight() / 2f) - (resource.getIntrinsicHeight() / 1.5f)),
                                            tokensPrimaryLocation[0],
                                            tokensPrimaryLocation[1], R.drawable.animate_token, 0.8f, 0.1f);

                                }
                            });

                    // One second after the zoom, the win box hides, and either the free-spins
                    // banner or the pay line cycle with spin cleanup follows. The destroyed check
                    // skips this after teardown.
                    final Runnable showResultRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
                            mWinMessage.setVisibility(View.INVISIBLE);
                            mWinBox.setVisibility(View.INVISIBLE);
                            updateDisplay(false);
                            if (lastResult != null && !destroyed) {
                                if (lastResult.freeSpins > 0) {
                                    displayFreeSpins();
                                } else {
                                    if (Helpers.notEmpty(lastResult.payouts)) {
                                        payLineHighlightIndex = 0;
                                        animateWin();
                                    }
                                    endSpinCleanup();
                                    updateDisplay(false);
                                }
                            }
                        }
                    };

                    onlyHandler.postDelayed(showResultRunnable, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animSet.start();
        } else {// no win, endSpinCleanup
            mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
            mWinMessage.setVisibility(View.INVISIBLE);
            mWinBox.setVisibility(View.INVISIBLE);
            if (lastResult != null && lastResult.freeSpins > 0) {
                displayFreeSpins();
            } else {
                endSpinCleanup();
                updateDisplay(false);
            }
        }
    }

    /**
     * Levels 10, 25 and 50 also send a "Level Complete" analytics event. The dialog and its sound
     * are skipped while the activity is finishing.
     */
    protected void displayLevelUp(LevelUp levelUp) {

        if (levelUp.getLevel() == 10 || levelUp.getLevel() == 25 || levelUp.getLevel() == 50) {
            Map<String, String> eventPayload = new HashMap<>();
            eventPayload.put("level", String.valueOf(levelUp.getLevel()));
            inAnalytics.logEvent("Level Complete", eventPayload);
        }

        LevelUpFragment levelUpFragment = LevelUpFragment.newInstance();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_LEVEL_UP", levelUp);
        levelUpFragment.setArguments(args);

        if (!isFinishing()) {
            levelUpFragment.show(getSupportFragmentManager(), "Level Up");
            Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.levelup);
        }

        Initialize i = Initialize.get(true);

        if (Initialize.isIwPremiumGame(i, game) || Initialize.isIwClassicGame(i, game)) {
            if (Initialize.trackAndroid()) {
                FirebaseWrapper fbw = FirebaseWrapper.get(this);
                Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                fbw.track("dspLevUp", props);
            }
        }
    }

    /**
     * This method will only be called if the user needs to launch the bonus game
     */
    protected void displayBonusGameAnimation() {
        // Replays the intro music from the start, bursts 20 game icons out from the center, and
        // zooms the bonus banner. 1500 ms after the banner ends, it opens the bonus game dialog.
        Log.d(TAG, "Bonus game initiated");

        if (ZalvoTixApplication.APP.getAppPreferences().getBoolean("_sound_effects_", true)
                && introMusicPlayer != null) {
            // The player can be unprepared if its file failed in afterResume; seekTo or start then
            // throws IllegalStateException, which is caught.
            try {
                introMusicPlayer.seekTo(0);
                introMusicPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "play sound: ", e);
            }
        }

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.slot_machine_frame_layout);

        mSlotMachineWinMessageHolder.setVisibility(View.VISIBLE);
        mWinBox.setVisibility(View.INVISIBLE);

        ImageLoader imageLoader = ImageLoader.create(getApplicationContext());
        imageLoader.getItemByUrlResourceId(R.drawable.win_text_bonusgame).getImage(mWinMessage);

        mWinMessage.setVisibility(View.VISIBLE);

        Animator cherrySet = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);

        final String gid = getIntent().getStringExtra(EXTRA_GAME_ID);

        final File mGameDir = new File(getFilesDir(), "unpackedgame/" + gid);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        for (int i = 0; i < 20; i++) {
            final ImageView cherry = new ImageView(this);

            ImageLoader imageLoader2 = ImageLoader.create(getApplicationContext());
            imageLoader2.getItemByUrl("file:" + mGameDir.getPath() + ENTRY_ANIMATED_ICON).getImage(cherry);

            cherry.setAlpha(0f);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(116, 116);
            // The margins put each 116x116 pixel icon's top-left corner at the center of the
            // frame, so every burst starts from the same point.
            params.setMargins(frameLayout.getWidth() / 2, frameLayout.getHeight() / 2, 0, 0);
            cherry.setLayoutParams(params);
            frameLayout.addView(cherry);

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(cherry, "scaleX", 0.1f, 2f).setDuration(1000);
            ObjectAnimator animatorB = ObjectAnimator.ofFloat(cherry, "scaleY", 0.1f, 2f).setDuration(1000);
            // Each icon flies 500 dp in a random direction: an angle of 0 moves it straight down,
            // and pi/2 moves it to the right. Start delays of up to 2000 ms spread the burst out.
            double angle = Math.random() * Math.PI * 2;
            float offsetX = (float) Math.sin(angle) * getPixelsInDPs(500f);
            float offsetY = (float) Math.cos(angle) * getPixelsInDPs(500f);
            ObjectAnimator animatorC = ObjectAnimator.ofFloat(cherry, "translationX", offsetX).setDuration(1000);
            // A 1 ms fade makes the icon visible only once its delayed set starts, so it does not
            // sit at the center beforehand.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(cherry, "alpha", 0f, 1f).setDuration(1);
            ObjectAnimator animatorD = ObjectAnimator.ofFloat(cherry, "translationY", offsetY).setDuration(1000);
            set.setStartDelay((long) (Math.random() * 2000));
            set.playTogether(animatorA, animatorB, animatorC, animatorD, alphaAnim);
            set.start();

            // remove each icon once its animation ends
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    frameLayout.removeView(cherry);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

        Log.d(TAG, "cherry set created");

        cherrySet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "cherry set ended");
                try {

                    onlyHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "handler posted for bonus popup to start");
                            mSlotMachineWinMessageHolder.setVisibility(View.INVISIBLE);
                            mWinMessage.setVisibility(View.INVISIBLE);

                            // The dialog gets the last result's bonus and scratch values, the
                            // game's zip URL and text color, and the current bet.
                            BonusGameFragment bonusGameFragment =
                                    BonusGameFragment.newInstance(
                                            lastResult.bonusValues,
                                            lastResult.bonusGameMultiplier,
                                            game.getGameZipUrl(),
                                            lastResult.scratchValues,
                                            lastResult.scratchCards,
                                            game.getBonusGameTextColor(),
                                            game.getId(),
                                            currentBet);

                            // The dialog is not shown after finish or destroy, and any error from
                            // show is logged instead of thrown.
                            if (!isFinishing() && !destroyed) {
                                Log.d(TAG, "bonus popup told to start");
                                final FragmentManager fm = getSupportFragmentManager();

                                if (bonusGameFragment != null && fm != null) {
                                    try {
                                        bonusGameFragment.show(fm, "Bonus Game");
                                    } catch (Exception e) {
                                        Log.e("SlotMachineActivity", e.toString());
                                    }
                                }
                            }
                        }
                    }, 1500);
                } catch (Exception e) {
                    Log.d(TAG, "Error animation: " + e.toString());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        cherrySet.setTarget(mWinMessage);
        cherrySet.start();
        Log.d(TAG, "Cherry set started");
    }

    /**
     * The bar width is the parent width times the user's meter value: a 300 px parent at 0.4 gives
     * 120 px. Before layout the parent width is 0, so the bar is 0 wide.
     */
    private void updateTierMeter() {

        double percentageMeter = Initialize.get(true).getUser().getPercentageMeter();
        Log.e(TAG, "Meter Percentage Is " + percentageMeter);

        ImageView meter = ((ImageView) findViewById(R.id.slot_machine_entry_tier_meter_bar));
        if (meter != null) {
            View meterParent = (View) meter.getParent();
            int meterWidth = (int) (meterParent.getWidth() * percentageMeter);
            meter.getLayoutParams().width = meterWidth;
            Log.e(TAG, "Meter Percentage Is ... " + meter.getLayoutParams().width + " " + meterWidth);
            meter.requestLayout();
            Log.e(TAG, "Meter Percentage Is ... " + meter.getWidth());
        }

    }

    /**
     * Refreshes the bet, lines, counters and level progress shown on screen.
     *
     * @param decrementTokensFirst show the token count minus the current total bet
     */
    public void updateDisplay(boolean decrementTokensFirst) {
        updateDisplay(decrementTokensFirst, false);
    }

    /**
     * Writes the bet, lines and total bet, the token and entries counters, the tier meter, the
     * level and the next-level bonus. It returns early when there is no user or no next level.
     */
    protected void updateDisplay(boolean decrementTokensFirst, boolean delayEntriesUpdates) {

        String posLaunchScrText = "";

        String levelUpCoinsOrEntries = "";

        final User user = theUser();

        Map<String, String> props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "user", (user == null) ? "empt" : "notEmpt");
        if (trackReels) {
            firebaseWrapper.track("updDsp", props);
        }

        if (user == null)
            return;

        AutoResizeTextView betAmount = (AutoResizeTextView) findViewById(R.id.bet_amount);
        if (betAmount != null) {
            betAmount.setText(getResources().getString(R.string.standard_dollar, String.valueOf(currentBet)));
        }
        AutoResizeTextView linesAmount = (AutoResizeTextView) findViewById(R.id.lines_amount);
        if (linesAmount != null) {
            linesAmount.setText(String.valueOf(currentLines));
        }
        AutoResizeTextView totalBet = (AutoResizeTextView) findViewById(R.id.total_bet);
        if (totalBet != null) {
            totalBet.setText(getResources().getString(R.string.standard_dollar, String.valueOf(currentBet * currentLines)));
        }

        // Shows the balance minus the stake before the server answers, but never below 0: 1000
        // tokens with 5 × 20 shows 900. It also records that value so the next counter animation
        // starts from it. Free spins leave the balance alone.
        if (decrementTokensFirst) {
            if (user.getFreeSpinsCount() <= 0) {
                props = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                if (trackReels) {
                    firebaseWrapper.track("updDspSpnNoFrSpns", props);
                }
                long updatedTokensToDisplay = (user.getTokens() - (currentBet * currentLines));
                updatedTokensToDisplay = updatedTokensToDisplay < 0 ? 0 : updatedTokensToDisplay;
                mTokensView.setText(NumberUtils.commaSeparatedNumber(updatedTokensToDisplay));
                counterStates.get(R.id.slot_token_counter).currentDisplayed = updatedTokensToDisplay;
            }
        }

        //update entries counter
        long newEntriesCount = user.getNextDrawingEntries();
        // The counter updates only when the entries changed since the last call. A delayed update
        // fires after 2500 ms plus the 400 ms in updateEntriesCounterTo. lastSeenEntriesCount is
        // updated at once, so a second call within that wait schedules nothing more.
        if (newEntriesCount != lastSeenEntriesCount && delayEntriesUpdates) {
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateEntriesCounterTo(user.getNextDrawingEntries());
                }
            }, 2500);
        } else if (newEntriesCount != lastSeenEntriesCount) {
            updateEntriesCounterTo(user.getNextDrawingEntries());
        }
        lastSeenEntriesCount = newEntriesCount;

        //entries meter
        updateTierMeter();

        AutoResizeTextView currentLevel = (AutoResizeTextView) findViewById(R.id.current_level);
        if (currentLevel != null) {
            currentLevel.setText(String.valueOf(user.getLevel()));
        }
        AutoResizeTextView mPercentLevelComplete = (AutoResizeTextView) findViewById(R.id.slot_machine_level_progress);
        if (mPercentLevelComplete != null && Initialize.get(true) != null) {
            // The fraction is truncated to a whole percent: 0.456 shows as 45.
            mPercentLevelComplete.setText(getResources().getString(R.string.standard_percentage, Integer.toString((int) (user.getPercentLevelComplete() * 100))));
        }

        String gameName = "";

        // A missing next level makes this throw; the error is logged and gameName stays empty.
        try {
            gameName = user.getNextLevel().getNewGame();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if (gameName != null) {
            Initialize init = Initialize.get(true);

            if (init == null) {
                return; //shouldnt happen
            }

            List<Game> gameList = init.getData().getGames();

            // The unlocked game's id is swapped for its display name; if no game matches, the id
            // is shown as it is.
            for (Game g : gameList) {
                if (g.getId().equals(gameName)) {
                    gameName = g.getName(); //only display game name not id

                    break;
                }
            }
        }

        String newGameFormatted =
                (gameName == null) ?
                        "" :
                        getResources().getString(
                                R.string.lobby_level_progress_description_game,
                                gameName
                        ) + "\n";

        NextLevel nextLevel = user.getNextLevel();
        if (nextLevel == null) {
            return;
        }

        posLaunchScrText = "";

        // A TOKENS unit shows the token label, a null or ENTRIES unit the entries label, and SPINS
        // the spins label. All three take their amount from getBonusTokens, and any other unit
        // leaves both texts empty.
        if (nextLevel.getBonusUnit() != null && nextLevel.getBonusUnit().equalsIgnoreCase("TOKENS")) {
            levelUpCoinsOrEntries = getResources().getString(R.string.bonus_tokens);
            posLaunchScrText = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
        } else if (nextLevel.getBonusUnit() == null || nextLevel.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
            levelUpCoinsOrEntries = getResources().getString(R.string.bonus_entries);
            posLaunchScrText = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
        } else if (nextLevel.getBonusUnit().equalsIgnoreCase("SPINS")) {
            levelUpCoinsOrEntries = getResources().getString(R.string.bonus_spins);
            posLaunchScrText = NumberUtils.commaSeparatedNumber(user.getNextLevel().getBonusTokens());
        }

        if (posLaunchScrText != null) {
            AutoResizeTextView mLevelProgressDescription = (AutoResizeTextView) findViewById(R.id.slot_machine_level_progress_description);
            if (mLevelProgressDescription != null) {
                mLevelProgressDescription.setText(getResources().getString(R.string.slot_machine_level_progress_description_bonus, newGameFormatted, levelUpCoinsOrEntries, posLaunchScrText));
            }
        } else {
            AutoResizeTextView mLevelProgressDescription = (AutoResizeTextView) findViewById(R.id.slot_machine_level_progress_description);
            if (mLevelProgressDescription != null) {
                mLevelProgressDescription.setText(newGameFormatted);
            }
        }

        mSlotMachineView.postLayout();

    }

    long lastSeenEntriesCount = 0;

    /**
     * Every entries counter change waits 400 ms before it starts counting.
     */
    private void updateEntriesCounterTo(final long newEntriesCount) {
        onlyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCounterTo(newEntriesCount, R.id.slot_entries_counter);
            }
        }, 400);
    }

    private final boolean trackReels;

    private FirebaseWrapper firebaseWrapper;

    /**
     * A single app-wide flag, not a per-game one, so "Tutorial Complete" is logged on the very
     * first spin in any game.
     */
    private final String KEY_FIRST_SPIN = "KEY_FIRST_SPIN";

    private boolean isFirstSpin() {

        return prefs.getBoolean(KEY_FIRST_SPIN, true);
    }

    private void firstSpinComplete() {
        prefs.edit().putBoolean(KEY_FIRST_SPIN, false).apply();
    }

    /**
     * Called when the user presses the line increase or decrease buttons; updates the value and display.
     */
    public void changeLinesAmount(int numberOfLines) {
        // Lines change only in games that are not instant-win games and when no free spins remain.
        // The instant-win check here compares the game id with the two instant-winner ids.
        Initialize i = Initialize.get(true);

        if (i == null)
            return;

        User user = i.getUser();

        if (user == null)
            return;

        final boolean iwGame =
                (i.getInstantWinnerGame() != null && i.getInstantWinnerGame().equals(game.getId()))
                        || (i.getInstantWinnerClassicGame() != null && i.getInstantWinnerClassicGame().equals(game.getId()));

        if (!iwGame && user.getFreeSpinsCount() <= 0) {

            // Values outside 1 to the max lines are ignored, but the line is still drawn. With a
            // max of 20 at 20 lines, + keeps 20 and shows line index 19.
            if (numberOfLines <= user.getMaxLines() && numberOfLines > 0) {
                currentLines = numberOfLines;
            }

            /**
             * If the spin button was mashed while the last win was displaying,
             *  hide the lines so that the user doesn't cause horrible artifacts.
             *  cancel moving animations in lines display
             */
            if (mWinAnimationSet != null) {
                // The win cycle is cancelled first, so the selected line does not overlap the
                // animating win lines.
                mWinAnimationSet.cancel();
            }

            linesView.setVisibility(View.VISIBLE);
            linesView.show(currentLines - 1);
            updateDisplay(false);
        }
    }

    /**
     * starts spinning slots
     */
    @Override
    public boolean startSpin(boolean userInitiatedSpin) {
        Map<String, String> timeProp = new HashMap<>();
        timeProp.put("str", String.valueOf(LocalDateTime.now()));
        timeProp.put("view", String.valueOf(userInitiatedSpin));

        if (trackReels) {
            firebaseWrapper.track("srtSpn", timeProp);
        }

        if (isFirstSpin()) {
            firstSpinComplete();
            inAnalytics.logEvent("Tutorial Complete");
        }

        /**
         * If the spin button was mashed while the last win was displaying,
         *  hide the lines so that the user doesn't cause horrible artifacts.
         *  cancel moving animations in lines display
         */
        if (mWinAnimationSet != null && mWinAnimationSet.isRunning()) {
            mWinAnimationSet.cancel();
        }

        // Clears the lines view before any early return, so a pressed button always wipes the last
        // win's lines.
        linesView.setEmpty();

        final Initialize initialize =
                Initialize.get(true);

        timeProp.put("intChck", (String.valueOf(LocalDateTime.now()) + ((initialize == null) ? "empt" : "notEmpt")));

        if (initialize == null) {

            if (trackReels) {
                firebaseWrapper.track("srtSpnIntNull", timeProp);
            }

            return false;
        }

        User user = initialize.getUser();

        timeProp.put("usChck", (String.valueOf(LocalDateTime.now()) + ((user != null) ? "notEmpt" : "empt")));

        if (user == null) {

            if (trackReels) {
                firebaseWrapper.track("srtSpnUserNull", timeProp);
            }

            return false;
        }

        int userFreeSpinCount =
                user.getFreeSpinsCount();

        // Computed before the free-spin checks: 20 lines at 5 against 90 tokens gives 100 > 90, so
        // the spin is not affordable.
        boolean canAffordSpin =
                (currentLines * currentBet) <= user.getTokens();

        /**
         * Kill current win animations.
         */
        if (currentAnimation != null) {
            timeProp.put("cnclCrntAnm", String.valueOf(LocalDateTime.now()));
            currentAnimation.cancel();
        }

        // Frame animations from the last win are stopped and forgotten, so the next win starts
        // from an empty set.
        for (AnimationDrawable currentIconAnimation : currentIconAnimations) {
            if (currentIconAnimation != null) {
                currentIconAnimation.stop();
            }
        }

        currentIconAnimations.clear();

        // A call with userInitiatedSpin false while paused resumes free spins and goes on to spin.
        // The next branch does the opposite: with free spins left and not paused, it pauses and
        // returns without spinning.
        if (freeSpinPause && !userInitiatedSpin) {

            //resume it
            setSpinButtonState(SlotMachineActivity.PAUSE_FREE_SPIN);
            if (starSpin != null)
                starSpin.cancel();
            freeSpinPause = false;
            timeProp.put("frSpnPause", String.valueOf(LocalDateTime.now()));
        } else if (userFreeSpinCount > 0 && !userInitiatedSpin && !freeSpinPause) {
            onlyHandler.removeCallbacks(autoSpinTask);
            freeSpinPause = true;
            autoSpinTask = null;
            setSpinButtonState((SlotMachineActivity.RESUME_FREE_SPIN));
            if (starSpin != null) {
                timeProp.put("strSpnAnmCncl", String.valueOf(LocalDateTime.now()));
                starSpin.cancel();
            }
            updateDisplay(true);

            if (trackReels) {
                firebaseWrapper.track("srtSpnFrSpns", timeProp);
            }

            return false;
        }

        // A call with userInitiatedSpin false during auto spin cancels it: the count is set to 0,
        // the pending task is dropped, the stars stop and the button shows SPIN again.
        if (autospinCount != 0 && !userInitiatedSpin) {
            timeProp = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

            if (trackReels) {
                firebaseWrapper.track("srtSpnAtoSpnsCnt", timeProp);
            }
            autospinCount = 0;
            onlyHandler.removeCallbacks(autoSpinTask);
            autoSpinTask = null;
            if (starSpin != null) {
                timeProp = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));

                if (trackReels) {
                    firebaseWrapper.track("srtSpnFrSpnsCntCncl", timeProp);
                }
                starSpin.cancel();
            }
            setSpinButtonState(SlotMachineActivity.SPIN);
            updateDisplay(true);

            if (trackReels) {
                firebaseWrapper.track("srtSpnAutSpns", timeProp);
            }

            return false;
        }

        // Refuses while a spin is running, or before the slot view has reel data to spin with.
        if (spinning || !mSlotMachineView.spinRetrievedDataProperly) {
            if (trackReels) {
                firebaseWrapper.track("srtSpnSpningNotRtredDataProp", timeProp);
            }

            return false;
        }

        AutoResizeTextView spinCount = (AutoResizeTextView) findViewById(R.id.freespin_counter);
        // Shows the count left after this spin: with 3 free spins, "2".
        if (userFreeSpinCount > 0 && !userInitiatedSpin) {
            spinCount.setText("" + (userFreeSpinCount - 1));
        }

        // The lollipop is put away on the last free spin, when 1 or fewer remain.
        if (lollipopDisplayed && userFreeSpinCount <= 1) {
            //This is the last free spin, put away the lollipop
            timeProp.put("hdLlpop", String.valueOf(LocalDateTime.now()));
            hideLillipop();
        }

        // A spin the user cannot afford and that has no free spin behind it stops auto spin and
        // zeroes the last payout. It sends an OVERBET audit event with the stake and the displayed
        // balance, then offers coins.
        if (!canAffordSpin && userFreeSpinCount <= 0) {
            timeProp.put("srtSpnNotHsEnTknsStrt", String.valueOf(LocalDateTime.now()));

            if (lastResult != null) {
                lastResult.totalPayout = 0;
            }

            autospinCount = 0;
            setSpinButtonState(SlotMachineActivity.SPIN);
            updateDisplay(false);
            OneShotIntentService.sendActionToService(
                    getApplicationContext(),
                    new SendAuditEventApiAction(
                            getApplicationContext(),
                            "OVERBET",
                            String.valueOf(currentBet * currentLines), String.valueOf(counterStates.get(R.id.slot_token_counter).currentDisplayed)
                    )
            );

            showGetCoinsPopUp(SlotsActivity.Source.SLOTS);


            if (trackReels) {
                firebaseWrapper.track("srtSpnNoTknsFrSpns", timeProp);
            }
            return false;
        }

        timeProp.put("srtSpnHsEnTknsEntr", String.valueOf(LocalDateTime.now()));

        // The star rotation is inflated on the first spin and reused after that.
        if (starSpin == null) {
            timeProp.put("srtSpnHsEnTknsStrt", String.valueOf(LocalDateTime.now()));

            starSpin = (ObjectAnimator) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.spin_star_rotation);
            starSpin.setRepeatCount(ObjectAnimator.INFINITE);
            starSpin.setTarget(mSpinStar);
        }

        starSpin.start();

        spinning = true;
        // Auto spins count down (3 becomes 2), -1 stays unlimited, and free spins do not use up an
        // auto spin.
        if (autospinCount > 0 && userFreeSpinCount <= 0) {
            autospinCount--;
        }
        if (autospinCount == 0) {
            setSpinButtonState(SlotMachineActivity.SPIN);
        }

        // During free spins the button shows the pause state, even if the auto-spin check above
        // just set SPIN.
        if (initialize.getUser().getFreeSpinsCount() > 0) {
            setSpinButtonState(SlotMachineActivity.PAUSE_FREE_SPIN);
        }

        // Instant-win games re-check their bet limits before every spin.
        if (Initialize.isIwClassicGame(initialize, game) || Initialize.isIwPremiumGame(initialize, game))
            layoutBets();

        if (trackReels) {
            firebaseWrapper.track("srtSpnStrtSpn", timeProp);
        }

        // The reels get the bet and lines in force now. The spin sound's stream id is kept for
        // getSpinSoundStreamID, and the balance is shown with the stake already deducted.
        mSlotMachineView.startSpin(currentBet, currentLines);

        spinSoundStreamID =
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.slotspin);

        updateDisplay(true);

        return true;
    }

    /**
     * Sets the lines with no range check and no redraw; the callers refresh the display
     * themselves.
     */
    public void changeLinesAmountDirect(int newLinesAmount) {
        currentLines = newLinesAmount;
    }

    /**
     * Position of the current bet in betIncrements. goToNextBetAmount moves along the ladder from
     * here.
     */
    int betIncrementIndex = 0;

    /**
     * Finds the first step at or above the bet. With [1, 5, 10, 25], a bet of 7 gives index 2, and
     * a bet of 30 gives 4, one past the end, from which an increment does nothing and a decrement
     * drops to 25.
     */
    private void setBetIncrementIndexFromCurrentBet() {
        betIncrementIndex = 0;
        for (int i : betIncrements) {
            if (i >= currentBet) {
                break;
            }
            betIncrementIndex++;
        }
    }

    public void incrementBet(View v) {
        goToNextBetAmount(true);
    }

    public void decrementBet(View v) {
        goToNextBetAmount(false);
    }

    public void incrementLines(View v) {
        changeLinesAmount(currentLines + 1);
    }

    public void decrementLines(View v) {
        changeLinesAmount(currentLines - 1);
    }

    /**
     * Moves one step along the bet ladder and redraws only if the bet changed. Free spins lock the
     * bet, and an increment stops at the user's max bet: from 5 with a max of 10 it goes to 10,
     * then 25 is refused.
     */
    private void goToNextBetAmount(boolean increment) {
        Initialize i = Initialize.get(true);

        if (i == null) {
            return;
        }
        if (i.getUser().getFreeSpinsCount() > 0) {
            return;
        }

        boolean iwPremiumGame = Initialize.isIwPremiumGame(i, game);
        boolean iwClassicGame = Initialize.isIwClassicGame(i, game);

        boolean iwGame = iwPremiumGame || iwClassicGame;

        int maxBet = i.getUser().getMaxBet();
        int minBet = i.getData().getInstantWinMinBet();
        if (iwClassicGame) {
            minBet = i.getData().getInstantWinClassicMinBet();
        }

        boolean betChanged = false;

        if (increment) {
            if (betIncrements.size() > betIncrementIndex + 1) {
                //increment user bet to next available, all sorta checks
                if (betIncrements.get(betIncrementIndex + 1) <= maxBet) {
                    currentBet = betIncrements.get(++betIncrementIndex);
                    betChanged = true;
                }
            }

        } else {
            //decrement user bet to previous if available
            if (betIncrementIndex > 0 && !(iwGame && betIncrements.get(betIncrementIndex - 1) < minBet)) {
                currentBet = betIncrements.get(--betIncrementIndex);
                betChanged = true;
            }

            //change user bet to min if for iw only
            else if (iwGame) {
                currentBet = minBet;
                setBetIncrementIndexFromCurrentBet();
                betIncrementIndex--;
                betChanged = true;
            }
        }
        if (betChanged) {
            updateDisplay(false);
        }
    }

    /**
     * Sets the bet with no limit check and no redraw. For an instant-win game at exactly its
     * minimum, the index is set one below the minimum's position: 1 for [1, 5, 10, 25] with a
     * minimum of 10. A later setBetIncrementIndexFromCurrentBet, as in loadGameElements, replaces
     * that index.
     */
    public void changeBetAmountDirect(int newBetAmount) {
        currentBet = newBetAmount;

        Initialize init = Initialize.get(true);

        if (Initialize.isIwPremiumGame(init, game) || Initialize.isIwClassicGame(init, game)) {

            boolean classic = Initialize.isIwClassicGame(init, game);

            int currentBetLocal = currentBet;
            int iwPremiumOrClassicMinBet;

            if (classic) {
                iwPremiumOrClassicMinBet = init.getData().getInstantWinClassicMinBet();
            } else {
                iwPremiumOrClassicMinBet = init.getData().getInstantWinMinBet();
            }

            if (currentBetLocal == iwPremiumOrClassicMinBet) {
                //set bet increment index to next highest bet, previous (current min) for iw
                setBetIncrementIndexFromCurrentBet();
                betIncrementIndex--;
            }
        }
    }

    /**
     * Show or hide the level progress holder
     */
    public void toggleShowLevelProgress(View v) {
        // Toggles between VISIBLE and GONE, so the hidden holder takes no space in the layout.
        View toggleHolder = findViewById(R.id.slot_machine_level_progress_holder);

        if (toggleHolder.getVisibility() == View.VISIBLE) {
            toggleHolder.setVisibility(View.GONE);
        } else {
            toggleHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Jumps to the max bet and max lines, then spins if no spin is running. It does nothing while
     * free spins remain. When the max stake is more than the balance, for example 20 × 25 = 500
     * against 400 tokens, displayOutOfTokens is called instead.
     */
    public void maxBet(View b) {
        Initialize i = Initialize.get(true);

        if (i == null) {
            return;
        }

        User user = i.getUser();

        if (user == null) {
            return;
        }

        if (user.getMaxLines() * user.getMaxBet() > user.getTokens()) {
            displayOutOfTokens();
        } else if (user.getFreeSpinsCount() <= 0) {

            boolean iwGame = i.getInstantWinnerGame() != null && i.getInstantWinnerGame().equals(game.getId());

            boolean iwClassicGame =
                    i.getInstantWinnerClassicGame() != null
                            && i.getInstantWinnerClassicGame().equals(game.getId());

            if (iwGame || iwClassicGame) {

                int betMin = iwClassicGame ? i.getData().getInstantWinClassicMinBet() : i.getData().getInstantWinMinBet();

                // In an instant-win game whose minimum is above the user's max bet, the minimum
                // wins: a minimum of 10 with a max of 5 sets 10.
                if (user.getMaxBet() < betMin) {

                    changeBetAmountDirect(iwClassicGame ? i.getData().getInstantWinClassicMinBet() : i.getData().getInstantWinMinBet());

                } else {
                    changeBetAmountDirect(user.getMaxBet());
                    setBetIncrementIndexFromCurrentBet();
                }
            } else {
                changeBetAmountDirect(user.getMaxBet());
                setBetIncrementIndexFromCurrentBet();
            }

            this.currentLines = user.getMaxLines();
            updateDisplay(false);

            if (!spinning) {
                presenter.spin();
            }
        }
    }

    AnimatorSet currentAnimation = null;

    /**
     * Frame animations placed into win tiles. The end of each line cycle switches them to one-shot
     * so they finish and restore their tiles; startSpin stops and clears them.
     */
    HashSet<AnimationDrawableWithFinish> currentIconAnimations = new HashSet<>();


    /**
     * The spin count and the current bet are saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SPINS_COMPLETED_TAG, spinsCompleted);
        outState.putInt(CURRENT_BET_PARAM, currentBet);
        super.onSaveInstanceState(outState);
    }

    /**
     * Drops every pending task: auto spins, popups, counter ticks and the delayed interstitial. It
     * then resets the popup gate, frees the music player and detaches the spin listener.
     * afterResume reattaches the listener; processOnResume resets the counter flags.
     */
    @Override
    protected void onPause() {
        onlyHandler.removeCallbacksAndMessages(null);
        isShowPopup = false;

        trackerUtil.track("smaPse");

        paused = true;

        if (introMusicPlayer != null) {
            introMusicPlayer.release();
            introMusicPlayer = null;
        }

        mSlotMachineView.removeAllEventListeners();

        super.onPause();
    }


    /**
     * Static, so every instance and each recreation share it, keyed by counter view id. Both
     * counters are added up front because updateDisplay and startSpin read the token entry without
     * checking for it.
     */
    public static HashMap<Integer, CounterState> counterStates = new HashMap<Integer, CounterState>();

    static {
        counterStates.put(R.id.slot_token_counter, new CounterState());
        counterStates.put(R.id.slot_entries_counter, new CounterState());
    }

    /**
     * currentDisplayed is the value last shown or assumed on screen. updatingCounter stops a
     * second animation on the same counter; it is volatile, so a write on one thread is seen by
     * reads on another.
     */
    public static class CounterState {

        public long currentDisplayed = 0;
        public volatile boolean updatingCounter = false;
    }

    /**
     * Animates tokens or entries to the given number
     *
     * @param goalCount         the user's new token or entry amount
     * @param counterViewToUpdate the id of the view to update
     */
    public void updateCounterTo(final long goalCount, final int counterViewToUpdate) {
        if (!counterStates.containsKey(counterViewToUpdate))
            counterStates.put(counterViewToUpdate, new CounterState());

        if (!counterStates.get(counterViewToUpdate).updatingCounter) {
            counterStates.get(counterViewToUpdate).updatingCounter = true;

            //update token amount
            final AutoResizeTextView counterView = (AutoResizeTextView) findViewById(counterViewToUpdate);

            try {
                //determine current token count

                counterStates.get(counterViewToUpdate).currentDisplayed = Long.parseLong(Extensions.toDigits(counterView.getText().toString().replaceAll(",*", "").replaceAll(" *", "")));

                // The step is computed once from the starting text, so later ticks move by the
                // same amount even if the text is changed elsewhere in the meantime.
                final int inc = (int) (((int) goalCount - counterStates.get(counterViewToUpdate).currentDisplayed) / 10);
                final Runnable r = new Runnable() {
                    public void run() {
                        try {
                            long currentVisibileEntriesCount =
                                    Long.parseLong(
                                            Extensions.toDigits(
                                                    counterView.getText().toString()
                                                            .replaceAll(",*", "")
                                                            .replaceAll(" *", "")));

                            long climb = 0;

                            if (inc > 0) {
                                climb = (goalCount - currentVisibileEntriesCount) / inc;
                                Log.d("TICK-TOCK-TOKEN", "currentVisibileEntriesCount:" + currentVisibileEntriesCount + ", newEntriesCount:" + goalCount + ", inc:" + inc + ", climb:" + climb);
                            } else {
                                Log.d("TICK-TOCK-TOKEN", "currentVisibileEntriesCount:" + currentVisibileEntriesCount + ", newEntriesCount:" + goalCount + ", inc:" + inc + ", climb:" + "n/a");
                            }

                            // Stops when the shown number equals the goal or the activity is
                            // destroyed, and clears the flag so the next update can start.
                            if (currentVisibileEntriesCount == goalCount || destroyed) {
                                counterStates.get(counterViewToUpdate).updatingCounter = false;
                                onlyHandler.removeCallbacksAndMessages(this);
                            } else {
                                // climb is the number of steps still needed. Far more than the
                                // expected ten (over 100) means the text fell far behind the goal,
                                // so the goal is shown at once and the jump is logged.
                                if (climb > 100) {

                                    long instantTokensDisplayed = goalCount;

                                    counterView.setText(NumberUtils.commaSeparatedNumber(instantTokensDisplayed));

                                    onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);

                                    IOUtils.log(
                                            TAG,
                                            "goalCount:" + goalCount +
                                                    "|instantTokensDisplayed:" + instantTokensDisplayed +
                                                    "|inc:" + inc + "|climb:" + climb,
                                            new Throwable("Climb was > 100")
                                    );

                                } else {
                                    System.out.println("called bc " + currentVisibileEntriesCount + " " + goalCount);

                                    long potentialToUse = currentVisibileEntriesCount + inc;

                                    // A step that would pass the goal is clamped to it: at 1480
                                    // with a step of 50 and a goal of 1500, it shows 1500 rather
                                    // than 1530.
                                    long whatToDisplayNext =
                                            (potentialToUse > goalCount && inc > 0) ||
                                                    (potentialToUse < goalCount && inc < 0)
                                                    || inc == 0 ?
                                                    goalCount : potentialToUse;

                                    counterView.setText(NumberUtils.commaSeparatedNumber(whatToDisplayNext));
                                    onlyHandler.postDelayed(this, MILLIS_BETWEEN_UPDATE_ANIMATION_FRAMES);
                                }
                            }
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "COULD NOT FORMAT TO LONG: " + counterView.getText().toString(), e);
                            counterView.setText(NumberUtils.commaSeparatedNumber(goalCount));
                            return;
                        }
                    }
                };


                // The first tick runs 1 ms later on onlyHandler, so onPause or cancelTimers can
                // stop it.
                onlyHandler.postDelayed(r, 1);
            } catch (Exception e) {
                Log.e(TAG, null, e);
                counterView.setText(NumberUtils.commaSeparatedNumber(goalCount));
            }
        } else {
            // A call made while this counter is still animating is dropped; the running animation
            // keeps its own goal.
            Log.e(TAG, "Can't update counter, currently in update process!");
        }
    }

    @Override
    public void stealClick(View viewClicked) {

    }

    /**
     * The dialog's button sends the user to the lobby and then dismisses the error dialog.
     */
    @Override
    public void onClick() {
        processConnectionErrorProcessing();
        hideConnectionError();
    }

    /**
     * Dismissing the dialog in any other way also leaves for the lobby.
     */
    @Override
    public void onDismiss() {
        processConnectionErrorProcessing();
    }

    /**
     * Shared exit for the connection error dialog: it tracks the click and switches to the lobby.
     */
    private void processConnectionErrorProcessing() {
        trackerUtil.track("smAonErrorOkClick");

        this.switchActivity(LobbyActivity.class);
    }

    private void displayOutOfTokens() {
    }
}

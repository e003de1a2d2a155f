/*
 * Shows token packages to buy and handles the purchase and exit flow. afterCreate fills up to six
 * rows from the configured in-app items and can show a free tab that plays a rewarded video
 * through the presenter. When the billing bridge delivers SKU details, processSkues writes the
 * store price into each matching row and binds its click to start the billing flow. Rows are
 * matched by position: the i-th item that is of type TOKEN with a positive position goes into
 * rows[i] in both passes, so the two item lists must give those items in the same order. Leaving
 * may first show a configured no-purchase popup, then goes back to where the sender extra says the
 * user came from.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.MoPubBridge;
import net.zalvotix.androidresub.billing.BillingBridge;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.fragments.RewardPurchaseDialog;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class TokenPurchaseActivity extends SlotsActivity<GeneralPresenter<GeneralContract.View>>
        implements RewardPurchaseDialog.Listener {

    /**
     * The bundle key whose value can be set to be one of {@link TokenPurchaseActivity.Senders}
     */
    public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";
    private static final String TAG = "TokenPurchaseActivity";
    /**
     * A flag to see if the user made any purchases
     */
    private boolean madePurchase = false;
    private Game game;
    /**
     * Row container ids in display order. At most six qualifying items fit, because the index into
     * this array has no bound check.
     */
    private int[] rows = {R.id.token_purchase_row_1, R.id.token_purchase_row_2, R.id.token_purchase_row_3,
            R.id.token_purchase_row_4, R.id.token_purchase_row_5, R.id.token_purchase_row_6};
    private int[] freeTokensViewIds = {R.id.token_purchase_free_tokens_tab_text};
    private View mask;
    private ProgressBar progressBar;


    /**
     * Where the activity was started from
     */
    public enum Senders implements Serializable {
        LOBBY,
        SLOT_MACHINE
    }

    @Override
    public void onTakenCoins(String coins) {
    }

    @Override

    public void reloadActivity() {
    }

    @Override
    public void onBackPressed() {
        Initialize initialize = Initialize.get(true);

        // The no-purchase popup is offered only when Initialize exists, no purchase was flagged, a
        // popup is configured and popupHasDisplayed is false. leave runs from the popup's
        // callback, so navigation waits for it.
        if (initialize != null && !madePurchase && null != initialize.getIapNoPurchasePopup() && !popupHasDisplayed) {
            displayPopUp(initialize.getIapNoPurchasePopup(), new Runnable() {
                @Override
                public void run() {
                    leave();
                }
            }, 0L);
        } else {
            leave();
        }
    }

    /**
     * Make sure the user returns back to the same page they came from
     */
    private void leave() {
        // The sender comes from an intent extra of type Senders. A missing extra and any value
        // other than SLOT_MACHINE both lead to the lobby.
        Senders sender = (Senders) getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);
        if (null != sender) {
            if (sender.equals(Senders.SLOT_MACHINE)) {
                // Returns to the slot machine with the game resolved in afterCreate (null if none
                // was found) and asks it to skip the intro song.
                switchActivity(SlotMachineActivity.class, "_game_id_", game != null ? game.getId() : null,
                        "EXTRA_SUPRESS_INTRO_SONG", true);
            } else if (sender.equals(Senders.LOBBY)) {
                switchActivity(LobbyActivity.class);
            } else {
                switchActivity(LobbyActivity.class);
            }
        } else {
            // just in case the sender wasn't set
            switchActivity(LobbyActivity.class);
        }
    }

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication) this.getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        // Where path is a String representing the screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A View-argument variant, so a layout click handler can trigger the same back behavior.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void animateExplosion(final DailyBonusActivity.ExplosionType type, final FrameLayout fl) {
        // The listener only clears the container when the animation ends. The size argument is 750
        // run through WindowsUtils.getPixelsInDPs.
        StWAnimationsUtils.animateExplosion(type, fl, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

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
        }, WindowsUtils.getPixelsInDPs(this, 750f));
    }

    private void purchase(SkuDetails skuDetails) {
        // Tags the purchase with the STORE purchase source through the developer payload.
        billingBridge.initiatePurchaseFlow(skuDetails, new DeveloperPayload(PurchaseSource.STORE));
    }

    public void afterCreate(Initialize initialize) {
        ((AutoResizeTextView) findViewById(R.id.token_purchase_free_tokens_tab_text)).setText(initialize.getData().getMessages().getFreeTabText());
        // The free tab label is set in all cases, but the tab is shown and made clickable only
        // when shouldShowFreeTab allows it.
        if (shouldShowFreeTab()) {
            for (int id : freeTokensViewIds) {
                findViewById(id).setVisibility(View.VISIBLE);
            }
            // The free tab earns tokens with a rewarded video.
            findViewById(R.id.token_purchase_free_tokens_tab_text).setOnClickListener(view -> presenter.playReward());
        }

        SharedPreferences preferences = ZalvoTixApplication.APP.getAppPreferences();
        // Counts visits in app preferences, for example a stored 0 becomes 1 on the first visit.
        // apply writes asynchronously, so the UI thread is not blocked.
        int visits = preferences.getInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", 0);
        preferences.edit().putInt("PREF_KEY_TOKEN_PURCHASE_VISITS_COUNT", ++visits).apply();


        // Looks up the game named by the _game_id_ extra; leave later reads it to return to the
        // right slot machine.
        game = initialize.getGameForGameId(getIntent().getStringExtra("_game_id_"));

        // set background images
        String iapBackgroundImageUrl = getImageUrl(Initialize.get(true).getData().getMessages().getIapBackgroundImage());
        String iapOverlayImageUrl = getImageUrl(Initialize.get(true).getData().getMessages().getIapOverlayImage());
        ImageLoader.create(getApplicationContext()).getItemByUrl(iapBackgroundImageUrl).getImage((ImageView) findViewById(R.id.background));
        ImageLoader.create(getApplicationContext()).getItemByUrl(iapOverlayImageUrl).getImage((ImageView) findViewById(R.id.overlay));
        String iapGridImageUrl = getImageUrl(Initialize.get(true).getData().getMessages().getIapGridImage());
        ImageLoader.create(getApplicationContext()).getItemByUrl(iapGridImageUrl).getImage((ImageView) findViewById(R.id.token_purchase_grid));

        final View mainHolder = findViewById(R.id.main_holder);
        // setup header items after view is loaded
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });


        // populate values
        int i = 0;
        // Only TOKEN items with a positive position fill rows, in list order; other items are
        // skipped and do not advance the row index.
        for (InAppPurchaseItem iap : initialize.getData().getInAppPurchaseItems()) {
            if (iap.getItemType().equals("TOKEN") && iap.getPosition() > 0) {
                LinearLayout layout = (LinearLayout) findViewById(rows[i]);
                ((AutoResizeTextView) layout.findViewById(R.id.token_purchase_row_base_tokens)).setText(NumberUtils.commaSeparatedNumber(iap.getBaseValue()));
                ((AutoResizeTextView) layout.findViewById(R.id.token_purchase_row_bonus_percent)).setText(getResources().getString(R.string.standard_percentage, iap.getPercentageValue()));
                ((AutoResizeTextView) layout.findViewById(R.id.token_purchase_row_result_tokens)).setText(NumberUtils.commaSeparatedNumber(iap.getValue()));
                // A non-blank snipe color turns on the ribbon; a null or blank one hides it with
                // INVISIBLE, which keeps the row's layout space.
                if (null != iap.getSnipeColor() && !iap.getSnipeColor().trim().equals("")) {
                    layout.findViewById(R.id.token_purchase_row_snipe).setVisibility(View.VISIBLE);
                    ((AutoResizeTextView) layout.findViewById(R.id.token_purchase_row_snipe_text)).setText(iap.getSnipeText());
                    // The color must begin with six hex digits as RRGGBB, with alpha forced to
                    // 255. For example FF8000 gives red 255, green 128 and blue 0. Fewer
                    // characters throw StringIndexOutOfBoundsException and non-hex digits throw
                    // NumberFormatException.
                    int red = Integer.parseInt(iap.getSnipeColor().substring(0, 2), 16);
                    int green = Integer.parseInt(iap.getSnipeColor().substring(2, 4), 16);
                    int blue = Integer.parseInt(iap.getSnipeColor().substring(4, 6), 16);
                    ((ImageView) layout.findViewById(R.id.token_purchase_row_snipe_background)).setColorFilter(Color.argb(255, red, green, blue));
                } else {
                    layout.findViewById(R.id.token_purchase_row_snipe).setVisibility(View.INVISIBLE);
                }
                i++;
            }
        }

    }

    @Override
    protected GeneralPresenter<GeneralContract.View> initPresenter() {
        // Builds the presenter from a preferences-backed local data source, the reward
        // confirmation helper and the inherited account and auth tasks.
        GeneralPresenter<GeneralContract.View> generalPresenter = new GeneralPresenter<>(
                new LocalDataSource(ZalvoTixApplication.APP.getAppPreferences()),
                RewardConfirmationAssistant.getInstance(api, FirebaseWrapper.get(this)),
                setAccountTask, cognitoAuthTask);
        // Attaches an ad bridge to the presenter, with this activity and an ad unit id string.
        generalPresenter.setAdBridge(new MoPubBridge(this, "YOUR_MOPUB_AD_UNIT_ID"));
        return generalPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_token_purchase);

        // The mask and spinner are looked up before afterCreate so setProgressIndicator can run as
        // soon as billing answers.
        mask = findViewById(R.id.mask);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Initialize initialize = Initialize.get();
        if (initialize == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate(initialize);
        }

    }

    @Override
    public void setProgressIndicator(boolean active) {
        // Mask and spinner are always shown or hidden together; GONE also removes them from
        // layout.
        mask.setVisibility(active ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void processSkues(List<SkuDetails> skues) {
        int i = 0;

// populate values

        for (final InAppPurchaseItem iap : InitializeUtil.getInAppPurchaseItems()) {

            // Uses the same filter as afterCreate so the i-th qualifying item lands in the row
            // that already shows its token amounts.
            if (iap.getItemType().equals("TOKEN") && iap.getPosition() > 0) {
                // save a final local variable for iteration
                final int finalI = i;
                // View updates are posted to the UI thread because the SKU callback is not assumed
                // to arrive there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layout = (LinearLayout) findViewById(rows[finalI]);
                        String iTunesCode = iap.getITunesCode().toLowerCase();

                        for (final SkuDetails skuDetails : skues) {
                            // Codes are compared without regard to case. The first matching SKU
                            // sets the price and click handler, then the loop stops; a row with no
                            // matching SKU keeps no price and no purchase click.
                            if (iTunesCode.equalsIgnoreCase(skuDetails.getSku())) {
                                String price = skuDetails.getPrice();
                                layout.findViewById(R.id.token_purchase_row_purchase_price).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        purchase(skuDetails);
                                    }
                                });

                                ((AutoResizeTextView) layout.findViewById(R.id.token_purchase_row_purchase_price)).setText(price);
                                break;
                            }
                        }
                    }
                });
                i++;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getMessages();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The forced restore is requested before the SKU listener is registered. Once SKU details
        // arrive, the rows are priced and the progress indicator is cleared.
        billingBridge.purchasesForceRestore();
        billingBridge.setSkuDetailsListener(new BillingBridge.SkuDetailsListener() {
            @Override
            public void onSkuDetails(List<SkuDetails> skues) {
                processSkues(skues);
                setProgressIndicator(false);
            }
        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        processConsumeResponse();
    }
}

package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.Purchase;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.EnumUtils;

import net.zalvotix.androidresub.BasePresenter;
import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.LobbyBillboards.LobbyBillboardsController;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.billing.BillingBridge;
import net.zalvotix.androidresub.billing.BillingCompletableRetry;
import net.zalvotix.androidresub.billing.GoogleBillingBridge;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.NextPopup;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;
import net.zalvotix.androidresub.offer.wall.ContentIsNotAvailableDialogFragment;
import net.zalvotix.androidresub.ui.fragments.RewardPurchaseDialog;
import net.zalvotix.androidresub.ui.fragments.WooHooRewardsFragment;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;

/**
 * Base of every screen. It keeps the current screen in currentActivity, owns the billing bridge,
 * the account tasks and the optional presenter (attached while resumed), moves between screens
 * with switchActivity, and shows server popups.
 */
public abstract class SlotsActivity<P extends BasePresenter> extends AppCompatActivity
        implements GeneralContract.View, ContentIsNotAvailableDialogFragment.ContentIsNotAvailableListener {

    private static final String TAG = "SlotsActivity";

    private static final String EXTRA_SHOW_SCRATCH_CARD_BOARD = "SHOW_SCRATCH_CARD_BOARD";
    private static final String EXTRA_PROMO_CODE = "PROMO_CODE";

    /**
     * The screen created or resumed last; cleared when that screen is destroyed.
     */
    public static SlotsActivity currentActivity;

    /**
     * Where a request for more coins came from.
     */
    public enum Source {
        LOBBY,
        SLOTS
    }

    protected P presenter;
    protected InAnalytics inAnalytics;
    protected AnalyticsProvider analyticsProvider;
    protected SetAccountTask setAccountTask;
    protected CognitoAuthTask cognitoAuthTask;
    protected BillingBridge billingBridge;
    protected Api api;
    /**
     * Receives the Facebook login results forwarded from onActivityResult.
     */
    protected CallbackManager callbackManager;
    protected AppEventsLogger appEventsLogger;

    /**
     * Set when onDestroy starts, so late callbacks can leave the screen alone.
     */
    protected boolean destroyed = false;

    /**
     * Cleared of all callbacks in onDestroy.
     */
    protected Handler onlyHandler = new Handler();

    /**
     * True while a server popup is on screen.
     */
    protected boolean popupIsDisplaying = false;
    /**
     * Set once any popup has been shown by this screen.
     */
    protected boolean popupHasDisplayed = false;

    /**
     * Closes the wall popup when its timer runs out; dismissWallPopup removes it from onlyHandler.
     */
    protected final Runnable unlockWallTimerAction = () -> dismissWallPopup(null);

    private Dialog mPopupDialog;
    private Dialog mCognitoDialog;
    private AlertDialog mOverLimitDialog;
    private ProgressDialog mProgressDialog;

    private int[] mDisableableElements = new int[0];

    /**
     * The last purchase reported by billing; its token and coins go into the reward dialog once it
     * is consumed.
     */
    private Purchase mLastPurchase;
    private boolean mConsumeResponsePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        inAnalytics = InAnalytics.getInstance(this);
        analyticsProvider = AnalyticsProvider.get(getApplication());

        api = InstrumentedUtil.getApi(this);
        callbackManager = CallbackManager.Factory.create();
        appEventsLogger = AppEventsLogger.newLogger(this);
        setAccountTask = new SetAccountTask(api);
        cognitoAuthTask = new CognitoAuthTask(api);

        final Map<String, Long> skues = InitializeUtil.getSkues();
        GoogleBillingBridge googleBillingBridge =
                new GoogleBillingBridge(this, api, skues, BillingCompletableRetry.newInstance());
        // The bridge ends its billing connection on ON_DESTROY.
        getLifecycle().addObserver((LifecycleObserver) googleBillingBridge);
        billingBridge = googleBillingBridge;
        billingBridge.setPurchaseUpdateListener((result, purchases) -> {
            if (purchases != null && !purchases.isEmpty()) {
                mLastPurchase = purchases.get(0);
            }
        });
        billingBridge.setConsumeResponseListener(() -> {
            mConsumeResponsePending = true;
            if (!isStateSaved()) {
                processConsumeResponse();
            }
        });

        presenter = initPresenter();
    }

    /**
     * Screens with a presenter build it here; it is called once from onCreate. The default has
     * none.
     */
    protected P initPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        InstrumentedUtil.attachActivity(this);
        logPageView();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    protected void onPause() {
        if (presenter != null) {
            presenter.detach();
        }
        InstrumentedUtil.detachActivity(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        onlyHandler.removeCallbacksAndMessages(null);
        dismissDialog(mPopupDialog);
        dismissDialog(mCognitoDialog);
        dismissDialog(mOverLimitDialog);
        dismissDialog(mProgressDialog);
        setAccountTask.dispose();
        cognitoAuthTask.dispose();
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * True once the fragment state has been saved, after which no fragment or dialog may be
     * shown.
     */
    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * Sends a screen view named after the screen's class.
     */
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // ------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------

    /**
     * Starts cls and finishes this screen. extras are key/value pairs, e.g.
     * switchActivity(SlotMachineActivity.class, "_game_id_", id, "EXTRA_SUPRESS_INTRO_SONG", true).
     */
    public void switchActivity(Class<?> cls, Object... extras) {
        switchActivityFlag(cls, new ArrayList<Integer>(), extras);
    }

    /**
     * As switchActivity, with the given intent flags added.
     */
    public void switchActivityFlag(Class<?> cls, List<Integer> flags, Object... extras) {
        Intent intent = new Intent(this, cls);
        for (Integer flag : flags) {
            intent.addFlags(flag);
        }
        putExtras(intent, extras);
        startActivity(intent);
        finish();
    }

    private static void putExtras(Intent intent, Object... extras) {
        for (int i = 0; i + 1 < extras.length; i += 2) {
            String key = String.valueOf(extras[i]);
            Object value = extras[i + 1];
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            }
        }
    }

    public void returnToLobby(View view) {
        switchActivity(LobbyActivity.class);
    }

    public void showTokenPurchase(View view) {
        switchActivity(TokenPurchaseActivity.class);
    }

    /**
     * Starts this screen again with the intent it was started with.
     */
    public void reloadActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * True when the screen was opened with the flag to show the scratch card board on return.
     */
    protected boolean shouldShowScratchCardBoard() {
        return getIntent().getBooleanExtra(EXTRA_SHOW_SCRATCH_CARD_BOARD, false);
    }

    /**
     * The free coins tab is shown when the server gives a text for it.
     */
    protected boolean shouldShowFreeTab() {
        Initialize initialize = Initialize.get(true);
        return initialize != null && !TextUtils.isEmpty(initialize.getData().getMessages().getFreeTabText());
    }

    /**
     * The launch has redeemed the promo code carried by the intent that started this screen, from
     * a deeplink or a notification; it is dropped so that a start with this intent again does not
     * redeem it twice.
     */
    protected void resolvePromoCode() {
        getIntent().removeExtra(EXTRA_PROMO_CODE);
        getIntent().setData(null);
    }

    public void openContactUs(View view) {
        Support.showConversation(this);
    }

    /**
     * The support SDK identifies its users by the game user id. The stand-in SDK in this build
     * has no identity call, so the id is only logged.
     */
    protected void setHelpshiftIdentifiers() {
        Log.d(TAG, "support user id: " + InitializeUtil.getUserId());
    }

    // ------------------------------------------------------------------
    // Data
    // ------------------------------------------------------------------

    public static String getImageUrl(String imageName) {
        return Client.getImageURL(imageName);
    }

    /**
     * The user of the current initialize data, or null when there is none.
     */
    protected User theUser() {
        Initialize initialize = Initialize.get(true);
        return initialize == null ? null : initialize.getUser();
    }

    /**
     * Fetches the user's messages off the main thread. The API stores the user it returns.
     */
    protected void getMessages() {
        final Api api = InstrumentedUtil.getApi(this);
        final String userId = InitializeUtil.getUserId();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                api.getMessages(userId, Constants.getVersion());
            } catch (IOException e) {
                Log.e(TAG, "getMessages", e);
            }
        });
    }

    /**
     * Refreshes the user's values from the server off the main thread.
     */
    public void doUpdateValues(Constants.UpdateValuesEvents updateValuesEvent) {
        final Context context = getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                () -> UpdateValues.updateValues(context, updateValuesEvent.toString()));
    }

    // ------------------------------------------------------------------
    // Purchases
    // ------------------------------------------------------------------

    public void generalIABPurchase(String sku, DeveloperPayload developerPayload) {
        billingBridge.initiatePurchaseFlow(sku, developerPayload);
    }

    /**
     * Handles a consumed purchase once the screen may show dialogs again; screens call it from
     * onPostResume. The coins are refreshed, and a screen that takes the reward dialog's result
     * shows it.
     */
    protected void processConsumeResponse() {
        if (!mConsumeResponsePending || isStateSaved()) {
            return;
        }
        mConsumeResponsePending = false;
        doUpdateValues(Constants.UpdateValuesEvents.REWARD);
        updateBonusCoins();
        if (mLastPurchase != null && this instanceof RewardPurchaseDialog.Listener) {
            Long coins = InitializeUtil.getSkues().get(mLastPurchase.getSkus().get(0).toLowerCase());
            RewardPurchaseDialog.newInstance(mLastPurchase.getPurchaseToken(), coins == null ? 0 : coins)
                    .show(getSupportFragmentManager(), "RewardPurchaseDialog");
        }
        mLastPurchase = null;
    }

    /**
     * Offers more coins: the out-of-coins popup when the server has one, otherwise the store.
     */
    public void showGetCoinsPopUp(Source source) {
        LobbyPopup popup = InitializeUtil.getOutOfCoinsPopUp();
        if (popup != null) {
            displayPopUp(popup);
        } else {
            // The store returns to the same game, which it reads from _game_id_.
            switchActivity(TokenPurchaseActivity.class, TokenPurchaseActivity.BUNDLE_KEY_SENDER,
                    source == Source.SLOTS ? TokenPurchaseActivity.Senders.SLOT_MACHINE
                            : TokenPurchaseActivity.Senders.LOBBY,
                    "_game_id_", getIntent().getStringExtra("_game_id_"));
        }
    }

    /**
     * Screens with a coin counter show the new balance here.
     */
    protected void updateBonusCoins() {
    }

    /**
     * Screens with an entries counter show the new count here.
     */
    protected void updateBonusEntries() {
    }

    // ------------------------------------------------------------------
    // Popups
    // ------------------------------------------------------------------

    public void displayPopUp(LobbyPopup popup) {
        displayPopUp(popup, null, 0L);
    }

    /**
     * Shows the popup image full screen. When it closes, onClose runs after delayMillis. A popup
     * with autoDismissSeconds closes by itself after that time.
     */
    public void displayPopUp(final LobbyPopup popup, final Runnable onClose, final long delayMillis) {
        if (popup == null || isFinishing()) {
            return;
        }
        dismissDialog(mPopupDialog);

        final FrameLayout holder = new FrameLayout(this);
        final ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        holder.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(holder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(d -> {
            if (mPopupDialog == dialog) {
                popupIsDisplaying = false;
            }
            if (onClose != null) {
                onlyHandler.postDelayed(onClose, delayMillis);
            }
        });
        mPopupDialog = dialog;

        assignHotspots(popup, holder, null, 0L, 1f);

        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(popup.getImageName()))
                .getImage(image, success -> {
                    if (success) {
                        playIntroAnimations(popup, image);
                    } else {
                        dismissNewsPopup(null);
                    }
                });

        popupIsDisplaying = true;
        popupHasDisplayed = true;
        dialog.show();

        if (popup.getAutoDismissSeconds() > 0) {
            onlyHandler.postDelayed(() -> {
                if (mPopupDialog == dialog) {
                    dismissNewsPopup(null);
                }
            }, popup.getAutoDismissSeconds() * 1000L);
        }
    }

    /**
     * Plays the popup's intro animations together on view: FLY_IN comes from the given direction,
     * ZOOM grows from nothing and ROTATE turns once.
     */
    private void playIntroAnimations(LobbyPopup popup, View view) {
        if (popup.getAnimations() == null) {
            return;
        }
        AnimationSet set = new AnimationSet(false);
        for (PopupAnimation model : popup.getAnimations()) {
            if (!model.isIntro() || model.getAnimationName() == null) {
                continue;
            }
            Animation animation;
            switch (model.getAnimationName()) {
                case FLY_IN:
                    animation = flyIn(model.getDirection());
                    break;
                case ZOOM:
                    animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    break;
                default:
                    animation = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    break;
            }
            animation.setDuration((long) (model.getAnimationDurationSeconds() * 1000));
            StWAnimationsUtils.setInterpolator(animation, model);
            set.addAnimation(animation);
        }
        if (!set.getAnimations().isEmpty()) {
            view.startAnimation(set);
        }
    }

    /**
     * Starts one screen away in the direction's compass point, e.g. NORTH from above, and ends in
     * place.
     */
    private static Animation flyIn(PopupAnimation.CardinalDirection direction) {
        float x = 0f;
        float y = 0f;
        if (direction != null) {
            String name = direction.name();
            if (name.startsWith("NORTH")) y = -1f;
            if (name.startsWith("SOUTH")) y = 1f;
            if (name.endsWith("EAST")) x = 1f;
            if (name.endsWith("WEST")) x = -1f;
        }
        return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, y, Animation.RELATIVE_TO_PARENT, 0f);
    }

    /**
     * Makes the popup area in holder clickable. Hotspots carry no area of their own, so a tap anywhere
     * runs the first hotspot's action, reports the click and closes the popup; onClose then runs
     * after delayMillis, and the popup that the server gives next shows. scale is applied to the
     * tappable area.
     */
    protected void assignHotspots(final LobbyPopup popup, final ViewGroup holder,
                                  final Runnable onClose, final long delayMillis, float scale) {
        final List<HotSpot> hotspots = popup.getHotspots();
        if (hotspots == null || hotspots.isEmpty()) {
            return;
        }
        final HotSpot hotspot = hotspots.get(0);
        final String action = hotspot.getAction();
        View area = new View(this);
        area.setScaleX(scale);
        area.setScaleY(scale);
        area.setOnClickListener(v -> {
            reportPopupClick(popup, action);
            dismissNewsPopup(null);
            if (onClose != null) {
                onlyHandler.postDelayed(onClose, delayMillis);
            }
            runHotSpotAction(hotspot);
        });
        holder.addView(area, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void reportPopupClick(LobbyPopup popup, String action) {
        final Api api = InstrumentedUtil.getApi(this);
        final Context context = getApplicationContext();
        final String userId = InitializeUtil.getUserId();
        final String popupId = popup.getPopupId();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                api.clickMessages(userId, Constants.getVersion(), action, popupId);
            } catch (IOException e) {
                Log.e(TAG, "clickMessages", e);
                return;
            }
            final LobbyPopup next = NextPopup.getPopup(context, popupId, action);
            if (next != null) {
                runOnUiThread(() -> displayPopUp(next));
            }
        });
    }

    /**
     * "IAP" opens the store; a hotspot with a url opens its page under its title; another billboard
     * action runs as its billboard would (in the lobby only); other actions only close the popup.
     */
    private void runHotSpotAction(HotSpot hotspot) {
        if ("IAP".equals(hotspot.getAction())) {
            showTokenPurchase(null);
        } else if (hotspot.getUrl() != null) {
            switchActivity(HotSpotWebViewActivity.class,
                    HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_TITLE, hotspot.getTitle(),
                    HotSpotWebViewActivity.BUNDLE_KEY_HOTSPOT_URL, hotspot.getUrl());
        } else if (EnumUtils.isValidEnum(LobbyHero.Actions.class, hotspot.getAction())) {
            LobbyHero billboard = new LobbyHero();
            billboard.setAction(LobbyHero.Actions.valueOf(hotspot.getAction()));
            LobbyBillboardsController.In.runAction(billboard);
        }
    }

    public void dismissNewsPopup(View view) {
        dismissNewsPopup(null, 0L);
    }

    /**
     * Closes the popup; then runs afterClose, when given, after delayMillis.
     */
    public void dismissNewsPopup(Runnable afterClose, long delayMillis) {
        dismissDialog(mPopupDialog);
        mPopupDialog = null;
        popupIsDisplaying = false;
        if (afterClose != null) {
            onlyHandler.postDelayed(afterClose, delayMillis);
        }
    }

    public void dismissWallPopup(View view) {
        onlyHandler.removeCallbacks(unlockWallTimerAction);
        View holder = findViewById(R.id.lobby_game_wall_popup_holder);
        if (holder != null) {
            holder.setVisibility(View.GONE);
        }
    }

    /**
     * Click target for overlays: takes the click so it does not reach the views below.
     */
    public void stealClick(View viewClicked) {
    }

    // ------------------------------------------------------------------
    // GeneralContract.View
    // ------------------------------------------------------------------

    /**
     * The screen starts again with the signed-in user, unless its presenter has closed it on the
     * same result (the connect screen goes to the lobby).
     */
    @Override
    public void showUser(User user) {
        onlyHandler.post(() -> {
            if (!isFinishing()) {
                reloadActivity();
            }
        });
    }

    /**
     * A reward's popup carries its tokens; the rewards confirmation shows them.
     */
    @Override
    public void show(LobbyPopup popup) {
        if (popup.getBonusTokens() > 0 && !isStateSaved()) {
            WooHooRewardsFragment.showRewardsConfirmationFragment((int) popup.getBonusTokens(), false)
                    .show(getSupportFragmentManager(), WooHooRewardsFragment.TAG);
        } else {
            displayPopUp(popup);
        }
    }

    @Override
    public void hidePopUp() {
        dismissNewsPopup(null);
    }

    @Override
    public void setProgressIndicator(boolean active) {
        if (active) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Only the lobby has a My Entries panel.
     */
    @Override
    public void hideMyEntries() {
    }

    /**
     * Only the lobby has a My Account panel.
     */
    @Override
    public void hideMyAccount() {
    }

    @Override
    public void showOverUserLimit() {
        showOverLimit(R.string.youv_reached_maximum_of_5_users);
    }

    @Override
    public void showOverDeviceLimit() {
        showOverLimit(R.string.youve_reached_maximum_of_5_devices);
    }

    private void showOverLimit(int messageRes) {
        hideOverLimitDialog();
        mOverLimitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.oops)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void hideOverLimitDialog() {
        dismissDialog(mOverLimitDialog);
        mOverLimitDialog = null;
    }

    @Override
    public void showUnverified() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.oops)
                .setMessage("Your account is not verified yet.")
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Opens the hosted login page. When it redirects with a code, the page closes and the
     * presenter exchanges the code. showRewardMessage adds a note that signing in keeps the
     * rewards.
     */
    @Override
    public void showCognito(boolean showRewardMessage) {
        final String authUrl = InstrumentedUtil.getApi(this).getCognitoAuthUrl();
        if (authUrl == null) {
            return;
        }
        if (showRewardMessage) {
            Toast.makeText(this, "Sign in to keep your rewards.", Toast.LENGTH_LONG).show();
        }
        hideCognito();
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    hideCognito();
                    if (presenter instanceof GeneralContract.Presenter) {
                        ((GeneralContract.Presenter) presenter).authCognito(code);
                    }
                    return true;
                }
                return false;
            }
        });
        mCognitoDialog = new Dialog(this);
        mCognitoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCognitoDialog.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCognitoDialog.show();
        webView.loadUrl(authUrl);
    }

    @Override
    public void hideCognito() {
        dismissDialog(mCognitoDialog);
        mCognitoDialog = null;
    }

    @Override
    public void showRewardedVideosNotAvailable() {
        if (!isStateSaved()) {
            ContentIsNotAvailableDialogFragment.newInstance()
                    .show(getSupportFragmentManager(), "CONTENT_IS_NOT_AVAILABLE");
        }
    }

    /**
     * The not-available dialog closes itself; nothing else follows.
     */
    @Override
    public void onContentIsNotAvailableOkClick() {
    }

    @Override
    public void showRewardPending() {
        Toast.makeText(this, "Your reward is on its way.", Toast.LENGTH_LONG).show();
    }

    /**
     * Called on every presenter attach; nothing is waiting on a plain screen.
     */
    @Override
    public void resolve() {
    }

    // ------------------------------------------------------------------
    // Views and animation
    // ------------------------------------------------------------------

    public int getPixelsInDPs(float dp) {
        return WindowsUtils.getPixelsInDPs(this, dp);
    }

    public static int getPixelsInDPs(float dp, Context context) {
        return WindowsUtils.getPixelsInDPs(context, dp);
    }

    /**
     * Ids of the views that uiDisable and uiEnable switch. Can be called before onCreate.
     */
    protected void setDisableableElements(int... ids) {
        mDisableableElements = ids;
    }

    protected void uiDisable() {
        setElementsEnabled(false);
    }

    protected void uiEnable() {
        setElementsEnabled(true);
    }

    private void setElementsEnabled(boolean enabled) {
        for (int id : mDisableableElements) {
            View view = findViewById(id);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * All views under root whose tag equals tag, in layout order.
     */
    protected View[] getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        collectViewsByTag(root, tag, views);
        return views.toArray(new View[0]);
    }

    private static void collectViewsByTag(ViewGroup root, String tag, List<View> views) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectViewsByTag((ViewGroup) child, tag, views);
            }
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
    }

    /**
     * Drops the drawables and children of view and everything under it, so their bitmaps can be
     * freed with the screen.
     */
    protected void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    protected void animateExplosion(DailyBonusActivity.ExplosionType type, final FrameLayout fl) {
        StWAnimationsUtils.animateExplosion(type, fl, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fl.removeAllViews();
            }
        }, WindowsUtils.getPixelsInDPs(this, 750f));
    }

    /**
     * Flies count copies of drawableRes from (fromX, fromY) to (toX, toY) in fl, one after
     * another. Each copy is drawn at scale and starts delaySeconds after the previous one; all
     * copies are removed when they arrive.
     */
    public void animateObjects(final FrameLayout fl, int count, int fromX, int fromY, int toX, int toY,
                               int drawableRes, float scale, float delaySeconds) {
        if (fl == null) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        final List<View> objects = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView object = new ImageView(this);
            object.setImageResource(drawableRes);
            object.setScaleX(scale);
            object.setScaleY(scale);
            object.setAlpha(0f);
            fl.addView(object, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            objects.add(object);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(object, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(object, "translationX", fromX, toX),
                    ObjectAnimator.ofFloat(object, "translationY", fromY, toY));
            set.setDuration(1000);
            set.setStartDelay((long) (i * delaySeconds * 1000));
            animators.add(set);
        }
        AnimatorSet all = new AnimatorSet();
        all.playTogether(animators);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (View object : objects) {
                    fl.removeView(object);
                }
            }
        });
        all.start();
    }
}

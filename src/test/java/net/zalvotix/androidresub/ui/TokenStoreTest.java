/*
 * Robolectric tests that drive the lobby and the token store through their views, covering package
 * rows, back navigation, purchases, locked games, missing ads and the rewarded-video poll. Each
 * test starts from AppRule's lobby, and the expected values put the user at 10,000 tokens. Billing
 * results are injected by casting an activity's billingBridge to the billing listener interfaces.
 * Ad events are injected by reading the presenter's adBridge through reflection. Results arrive
 * from background work, so run advances the paused main looper in 100 ms steps with short real
 * sleeps, and until repeats such steps until a supplier gives non-null.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Supplier;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ads.MoPubBridge;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.fragments.RewardPurchaseDialog;
import net.zalvotix.androidresub.ui.fragments.WooHooRewardsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The token store, purchases and rewards, from the lobby. No store answers here: only the tests'
 * own calls into the billing listeners deliver product details, a paid purchase or its consume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TokenStoreTest {

    /**
     * One successful BillingResult shared by every injected callback, so the product details,
     * purchase and consume calls all receive the same OK code.
     */
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void storeListsTheTokenPackagesAndReturnsWhereItWasOpened() throws Exception {
        LobbyActivity lobby = app.lobby();
        lobby.findViewById(R.id.lobby_buy_coins).performClick();
        TokenPurchaseActivity store = app.follow(lobby, TokenPurchaseActivity.class);

        // rowText joins five fields with a bar after each. Row 2 expects 25,000 plus a 20% bonus,
        // 25,000 × 1.2 = 30,000. The price field stays empty because this test delivers no product
        // details.
        assertEquals("5,000|0%|5,000|||", rowText(store, R.id.token_purchase_row_1));
        assertEquals("25,000|20%|30,000|Best value||", rowText(store, R.id.token_purchase_row_2));
        assertEquals(View.VISIBLE, store.findViewById(R.id.token_purchase_row_2)
                .findViewById(R.id.token_purchase_row_snipe).getVisibility());
        assertEquals("|||||", rowText(store, R.id.token_purchase_row_3));
        // Back is judged by the next started activity the shadow recorded, which must name the
        // lobby; onBackPressed takes an argument here and is given null.
        store.onBackPressed(null);
        assertEquals(LobbyActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        // The slot machine opens the store with its game, and the store goes back to that game.
        Intent fromGame = new Intent(store, TokenPurchaseActivity.class)
                .putExtra(TokenPurchaseActivity.BUNDLE_KEY_SENDER, TokenPurchaseActivity.Senders.SLOT_MACHINE)
                .putExtra(SlotMachineActivity.EXTRA_GAME_ID, "gold_rush");
        // Built directly so the intent can carry the slot machine sender and a game id.
        TokenPurchaseActivity gameStore = Robolectric.buildActivity(TokenPurchaseActivity.class, fromGame).setup().get();
        gameStore.onBackPressed(null);
        Intent back = shadowOf(gameStore).getNextStartedActivity();
        // The intent that goes back must name the same game, gold_rush, again.
        assertEquals(SlotMachineActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("gold_rush", back.getStringExtra(SlotMachineActivity.EXTRA_GAME_ID));
    }

    @Test
    public void tapOnAPackageStartsAPurchaseThatEndsUnpaid() throws Exception {
        // The test hands product details for coins_small to the store's billing bridge itself, and
        // expects that price in row 1.
        TokenPurchaseActivity store = store();
        ((SkuDetailsResponseListener) store.billingBridge).onSkuDetailsResponse(OK, Collections.singletonList(
                new SkuDetails("{\"productId\":\"coins_small\",\"type\":\"inapp\",\"price\":\"$0.99\"}")));
        TextView price = store.findViewById(R.id.token_purchase_row_1).findViewById(R.id.token_purchase_row_purchase_price);
        // The row is read only after settling pending main-thread work, so a price set after the
        // callback returns is still seen.
        AppRule.settle();
        assertEquals("$0.99", price.getText().toString());

        price.performClick();
        // Two seconds of looper time, 20 steps of 100 ms, give the purchase attempt room to open a
        // screen or dialog before the checks below.
        run(2000);
        // The store cannot be reached, so no purchase screen opens and nothing is verified or paid.
        assertNull(shadowOf(store).getNextStartedActivity());
        assertNull(store.getSupportFragmentManager().findFragmentByTag("RewardPurchaseDialog"));
        assertEquals(10000, InitializeUtil.getUser().getTokens());
    }

    @Test
    public void lockedGameOffersItsPurchase() throws Exception {
        LobbyActivity lobby = app.lobby();
        ViewGroup games = lobby.findViewById(R.id.lobby_games_container);
        // The fifth tile, index 4, is expected to be locked until level 2, so tapping it opens an
        // AlertDialog instead of the game.
        games.getChildAt(4).performClick();

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unlocks at level 2.", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Unlock now", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Unlock now must neither start an activity nor unlock anything: after two seconds the
        // user still has 3 unlocked games.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2000);
        assertNull(shadowOf(lobby).getNextStartedActivity());
        assertEquals(3, InitializeUtil.getUser().getUnlockedGames().size());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndCredited() throws Exception {
        LobbyActivity lobby = app.lobby();
        // The lobby's billing bridge receives the purchase updates directly, and purchase() builds
        // the JSON of each order.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) lobby.billingBridge;

        // A pending purchase is not sent for verification.
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase("GPA.1", 4)));
        // The billing library's Purchase reads a purchaseState of 4 as pending and 0 as purchased.
        // A second of looper time shows the pending order leaves the tokens at 10,000.
        run(1000);
        assertEquals(10000, InitializeUtil.getUser().getTokens());

        // The purchased coins_small order must be verified and credited. until polls for up to 60
        // s of app time for 10,000 + 5,000 = 15,000 tokens, and maps false to null so that it
        // keeps waiting.
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase("GPA.2", 0)));
        assertNotNull("not verified", until(() -> InitializeUtil.getUser().getTokens() == 15000 ? true : null));
        ((ConsumeResponseListener) lobby.billingBridge).onConsumeResponse(OK, "token-GPA.2");
        // The consume answer names token-GPA.2, the token that purchase() derives from order
        // GPA.2, and the reward dialog is looked up only after it.
        run(500);

        DialogFragment reward = (DialogFragment) lobby.getSupportFragmentManager().findFragmentByTag("RewardPurchaseDialog");
        View dialog = reward.requireView();
        assertEquals("You got 5,000 coins!", ((TextView) dialog.findViewById(R.id.text_reward_purchase_id)).getText().toString());
        // Collect must close the dialog, and the lobby counter must then show the credited total
        // with grouping, 15,000.
        dialog.findViewById(R.id.button_collect_confirmation_purchase_id).performClick();
        run(2000);
        assertNull(reward.getDialog());
        assertEquals("15,000", ((TextView) lobby.findViewById(R.id.lobby_token_counter)).getText().toString());
    }

    @Test
    public void rewardedVideoAndOfferWallWithNoAdShowNotAvailable() throws Exception {
        TokenPurchaseActivity store = store();
        store.findViewById(R.id.token_purchase_free_tokens_tab_text).performClick();
        // The dialog may appear only after the ad attempt reports back, so until polls for its
        // tag.
        DialogFragment notAvailable = until(() -> (DialogFragment) store.getSupportFragmentManager()
                .findFragmentByTag("CONTENT_IS_NOT_AVAILABLE"));
        assertNotNull(notAvailable);
        notAvailable.requireView().findViewById(R.id.ok).performClick();
        AppRule.settle();
        assertNull(notAvailable.getDialog());

        LobbyActivity lobby = app.lobby();
        // The lobby's offer wall must show the same not-available tag when there is no ad.
        lobby.openOffers();
        assertNotNull(until(() -> lobby.getSupportFragmentManager().findFragmentByTag("CONTENT_IS_NOT_AVAILABLE")));
    }

    @Test
    public void rewardPollFindsTheHeldRewardAndShowsIt() throws Exception {
        TokenPurchaseActivity store = store();
        // This user id ties the reward callback below to the test's user.
        String userId = InitializeUtil.getUserId();

        // No reward reaches the server: the poll gives up and says the reward is on its way.
        watchVideo(store);
        // With no reward held on the server, the poll ends in a toast; until waits for any toast
        // text before it is compared.
        assertNotNull(until(() -> ShadowToast.getTextOfLatestToast()));
        assertEquals("Your reward is on its way.", ShadowToast.getTextOfLatestToast());

        // The ad network reports the reward to the server, which the next poll collects.
        try (InputStream in = new URL(app.server.address()
                + "/gameserver/webresources/rewardcallback?userid=" + userId + "&amount=500").openStream()) {
            // The response is read to its end, so the callback request has finished before the
            // second video is reported.
            in.readAllBytes();
        }
        watchVideo(store);
        Fragment wooHoo = until(() -> store.getSupportFragmentManager().findFragmentByTag(WooHooRewardsFragment.TAG));
        assertNotNull(wooHoo);
        // Gives the reward fragment time to fill its dialog before the value is read.
        run(1500);
        TextView value = ((DialogFragment) wooHoo).requireDialog().findViewById(R.id.text_reward_id);
        assertEquals("500 coins", value.getText().toString());
        // 10,000 + 500 = 10,500 tokens. The watch count is 2 because the first, unrewarded video
        // counts too.
        assertEquals(10500, InitializeUtil.getUser().getTokens());
        assertEquals(2, InitializeUtil.getAmountOfWatchedRewardedVideos());
    }

    /** Taps the store's free tab and reports, as the ad network's SDK would, a video watched to its end. */
    private static void watchVideo(TokenPurchaseActivity store) throws Exception {
        store.findViewById(R.id.token_purchase_free_tokens_tab_text).performClick();
        // adBridge is private in GeneralPresenter, so it is read by reflection from the store's
        // presenter and cast to MoPubBridge.
        Field field = GeneralPresenter.class.getDeclaredField("adBridge");
        field.setAccessible(true);
        MoPubBridge ads = (MoPubBridge) field.get(store.presenter);
        // Completion comes before closing. The unit ids and the reward are null, so the amount can
        // come only from the server poll.
        ads.onRewardedVideoCompleted(null, null);
        ads.onRewardedVideoClosed("YOUR_MOPUB_AD_UNIT_ID");
    }

    /**
     * Opens the store as a user would, through the lobby's buy button, and returns the activity
     * that follows.
     */
    private TokenPurchaseActivity store() throws Exception {
        LobbyActivity lobby = app.lobby();
        lobby.findViewById(R.id.lobby_buy_coins).performClick();
        return app.follow(lobby, TokenPurchaseActivity.class);
    }

    /**
     * The purchaseToken is "token-" plus the order id, so GPA.2 gives token-GPA.2, which the
     * consume call must repeat. The signature is a fixed string. The method throws Exception
     * because the Purchase constructor parses JSON and can fail.
     */
    private static Purchase purchase(String orderId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"coins_small\",\"purchaseToken\":\"token-"
                + orderId + "\",\"purchaseState\":" + state + "}", "signature");
    }

    /**
     * Each of the five fields is followed by a bar, so an empty row yields "|||||" and empty
     * fields show as adjacent bars.
     */
    private static String rowText(TokenPurchaseActivity store, int row) {
        View layout = store.findViewById(row);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.token_purchase_row_base_tokens, R.id.token_purchase_row_bonus_percent,
                R.id.token_purchase_row_result_tokens, R.id.token_purchase_row_snipe_text,
                R.id.token_purchase_row_purchase_price}) {
            text.append(((TextView) layout.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    /** Runs the main looper and the app's clock while background work goes on (60 s of app time at most). */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        // 300 rounds of 200 ms make 60 s of looper time. null means keep waiting, so conditions
        // return null rather than false.
        for (int i = 0; i < 300; i++) {
            run(200);
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static void run(long millis) throws InterruptedException {
        // Each 100 ms step sleeps 20 ms of real time so background threads can post their results,
        // then idles the looper. Lengths round up to whole steps, so 150 gives two steps, or 200
        // ms.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}

/*
 * Wraps a Play Billing client for one-time in-app products. The constructor connects, and a
 * successful setup loads product details for the configured SKUs and the purchases the user owns.
 * Each purchase reported by the client or found by a query is checked with the server and, if
 * accepted, consumed. Every client call goes through safeInvokeRequest, which runs it when
 * mIsServiceConnected is set and otherwise reconnects first. Verification runs on an RxJava io
 * thread with retries, results reach callers through the three registered listeners, and dispose,
 * tied to ON_DESTROY, ends the connection and drops listeners and the activity.
 */
package net.zalvotix.androidresub.billing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.Analytics.InAppPurchaseInfo;
import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.STWInAnalytics.InAnalyticsAPI;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.json.JSONException;

/**
 * Acts as its own listener for purchase updates, setup state, product details and consume results,
 * so each client callback below is one of these overrides.
 */
public class GoogleBillingBridge implements BillingBridge, PurchasesUpdatedListener, BillingClientStateListener,
        SkuDetailsResponseListener, com.android.billingclient.api.ConsumeResponseListener, LifecycleObserver {

    private static final String LOG_TAG = "LOG_TAG";
    private final Api api;
    /**
     * Copied from the constructor argument; only the keys are read, as the SKU ids requested on
     * setup.
     */
    private final Map<String, Long> skues = new HashMap<>();
    /**
     * Set by a successful setup in either setup listener and cleared on disconnect or a
     * SERVICE_DISCONNECTED response; safeInvokeRequest is its only reader.
     */
    private boolean mIsServiceConnected;
    private Activity activity;

    // Listener
    private PurchaseUpdateListener purchaseUpdateListener;
    private SkuDetailsListener skuDetailsListener;
    private ConsumeResponseListener consumeResponseListener;

    private final BillingClient billingClient;

    /**
     * Holds the verification subscriptions so dispose can cancel them.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Latest product details, replaced as a whole by each OK details response and searched by
     * initiatePurchaseFlow(String); the copy-on-write list lets a search iterate a snapshot while
     * a response replaces the contents.
     */
    private final List<SkuDetails> skuDetailsList = new CopyOnWriteArrayList<>(new ArrayList<>());
    private final BillingCompletableRetry billingCompletableRetry;

    /**
     * Holds the payload from the last initiatePurchaseFlow and is never cleared. Every later
     * verification uses it, restored purchases included. When it is null, verification sends a
     * STORE payload.
     */
    private AtomicReference<DeveloperPayload> developerPayloadRef = new AtomicReference<>();

    public GoogleBillingBridge(Activity activity, Api api, Map<String, Long> skues, BillingCompletableRetry billingCompletableRetry) {
        this.activity = activity;
        this.api = api;
        // putAll copies the entries, so later changes to the caller's map are not seen here.
        this.skues.putAll(skues);
        this.billingCompletableRetry = billingCompletableRetry;

        // Establish connection to billing client
        billingClient = BillingClient
                .newBuilder(activity.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Passing this as the state listener means the class's own onBillingSetupFinished handles
        // the first connection, and only that method starts the initial product and purchase
        // queries.
        billingClient.startConnection(this);
    }

    @Override
    public void setPurchaseUpdateListener(PurchaseUpdateListener purchaseUpdateListener) {
        this.purchaseUpdateListener = purchaseUpdateListener;
    }

    @Override
    public void setSkuDetailsListener(SkuDetailsListener skuDetailsListener) {
        this.skuDetailsListener = skuDetailsListener;
    }

    @Override
    public void setConsumeResponseListener(ConsumeResponseListener consumeResponseListener) {
        this.consumeResponseListener = consumeResponseListener;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        // This listener only marks the connection as up and runs the waiting request; it does not
        // repeat the product and purchase queries. On any code other than OK the request is not
        // run.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A null result is treated as ERROR, the same default used in every callback of
                // this class.
                int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
                if (billingResult != null) {
                    billingResponseCode = billingResult.getResponseCode();
                }
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void querySkuDetailsAsync(final @BillingClient.SkuType String itemType, final List<String> skuList) {
        safeInvokeRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(itemType)
                    .build();
            // Passing this routes the answer to onSkuDetailsResponse, which refreshes
            // skuDetailsList.
            billingClient.querySkuDetailsAsync(params, this);
        });
    }

    @Override
    public void initiatePurchaseFlow(SkuDetails skuDetails, DeveloperPayload developerPayload) {
        Runnable purchaseFlowRequest = () -> {
            // The payload is stored only when the request actually runs, that is after any
            // reconnect succeeds.
            developerPayloadRef.getAndSet(developerPayload);
            InAnalyticsAPI.logEvent(activity, "StartPurchase", skuDetails.getSku());
            BillingFlowParams purchaseParams =
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(activity, purchaseParams);
        };
        safeInvokeRequest(purchaseFlowRequest);
    }

    @Override
    public void initiatePurchaseFlow(String skuName, DeveloperPayload developerPayload) {
        // Matches the SKU ignoring case against the cached details and starts the flow for the
        // first match. Before details arrive, or with no match, nothing happens and no listener is
        // told.
        Stream.ofNullable(skuDetailsList)
                .filter(skuDetails -> skuName.equalsIgnoreCase(skuDetails.getSku()))
                .findFirst()
                .executeIfPresent(skuDetails -> initiatePurchaseFlow(skuDetails, developerPayload));
    }

    @Override
    public void purchasesForceRestore() {
        // The history query's callback only switches on the response code; the purchases that
        // reach processPurchases come from queryPurchasesSync.
        queryPurchasesAsync();
        queryPurchasesSync();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void dispose() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }

        // Once the composite is disposed, RxJava disposes anything added to it at once, so a later
        // processPurchases call cancels its own verification.
        compositeDisposable.clear();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        consumeResponseListener = null;
        purchaseUpdateListener = null;
        skuDetailsListener = null;

        activity = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
        if (billingResult != null) {
            billingResponseCode = billingResult.getResponseCode();
        }
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // The set drops duplicate entries, and a null list becomes an empty set, which
                // processPurchases filters out before any server call.
                Set<Purchase> purchasesSet = Stream.ofNullable(purchases).collect(Collectors.toSet());
                processPurchases(purchasesSet);
                if (purchaseUpdateListener != null) {
                    // The listener hears of the update as soon as verification is scheduled, not
                    // when it finishes, and receives the raw list, which may be null.
                    purchaseUpdateListener.onPurchasesUpdated(billingResult, purchases);
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                InAnalyticsAPI.logEvent(activity, "onPurchasesUpdated", "User canceled the purchase");
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // An already-owned product is queried again so it goes through verification and,
                // if accepted, consumption.
                queryPurchasesSync();
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                mIsServiceConnected = false;
                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                //TODO аналитика для response code
                break;
            default:
                break;
        }

        // Track in app purchases
        if (purchases != null && !purchases.isEmpty()) {
            Initialize initModel = Initialize.get(true);
            List<InAppPurchaseInfo> inAppPurchaseInfoList = initModel.getData().getInAppPurchaseInfo();
            String sku = purchases.get(0).getSkus().get(0);
            for (InAppPurchaseInfo inAppPurchaseInfo : inAppPurchaseInfoList) {
                if (inAppPurchaseInfo.getIapCode().equalsIgnoreCase(sku)) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("SKU", sku);
                    parameters.put("Amount", String.valueOf(inAppPurchaseInfo.getDollarPrice()));
                    InAnalytics.getInstance(activity).logEvent("Purchase", parameters);
                    break;
                }
            }
        }
        String responseCode = (billingResult == null) ? "null" : String.valueOf(billingResult.getResponseCode());
        // FinishPurchase is logged for every response code, with the text null when the result is
        // missing.
        InAnalyticsAPI.logEvent(activity, "FinishPurchase", "ResultCode-" + responseCode);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
        if (billingResult != null) {
            billingResponseCode = billingResult.getResponseCode();
        }

        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Only this success path loads products and owned purchases: details for every key
                // of skues, then the owned purchase list.
                mIsServiceConnected = true;
                List<String> skuList = Stream.ofNullable(skues.keySet())
                        .collect(Collectors.toList());
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
                queryPurchasesSync();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                //TODO аналитика для response code
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                mIsServiceConnected = false;
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                // These response codes are not expected.
                //TODO аналитика для response code
                break;
            default:
                break;
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
        mIsServiceConnected = false;
    }

    private void queryPurchasesAsync() {
        final String skuType = BillingClient.SkuType.INAPP;
        safeInvokeRequest(() -> billingClient.queryPurchaseHistoryAsync(skuType, (billingResult, list) -> {
            int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
            if (billingResult != null) {
                billingResponseCode = billingResult.getResponseCode();
            }

            switch (billingResponseCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.USER_CANCELED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                    //TODO аналитика для response code
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    break;
                default:
                    break;
            }
        }));
    }

    private void queryPurchasesSync() {
        safeInvokeRequest(() -> {
            // queryPurchases returns on the calling thread, so processing starts right away from
            // whichever callback invoked this.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult != null) {
                processPurchases(Stream.ofNullable(purchasesResult.getPurchasesList()).collect(Collectors.toSet()));
            }
        });
    }

    private void processPurchases(Set<Purchase> purchases) {
        // The chain skips empty sets and keeps only PURCHASED entries, so pending purchases are
        // left alone; the rest is verified on an io thread.
        compositeDisposable.add(Single
                .just(purchases)
                .filter(purchaseSet -> !purchaseSet.isEmpty())
                .map(purchaseSet ->
                        Stream.of(purchaseSet)
                                .filter(purchase -> purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                .collect(Collectors.toSet())
                )
                .flatMapCompletable(validPurchases -> Completable.create(emitter -> {
                    // Nothing is sent once the subscription is disposed, for example after
                    // dispose.
                    if (emitter.isDisposed()) return;

                    try {
                        handleConsumableWithVerification(validPurchases);
                        if (!emitter.isDisposed())
                            emitter.onComplete();
                    } catch (JSONException | IOException ex) {
                        // JSON or network failures become errors that billingCompletableRetry
                        // turns into resubscriptions, each verifying the whole set again after a
                        // longer delay; an UnknownHostException, being an IOException, fails at
                        // once.
                        if (!emitter.isDisposed())
                            emitter.onError(ex);
                    }
                }))
                .compose(billingCompletableRetry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        disposable -> InAnalyticsAPI.logEvent(activity, "SendPurchaseToServerBegin", ""))
                .doOnTerminate(
                        () -> InAnalyticsAPI.logEvent(activity, "SendPurchaseToServerEnd", ""))
                .subscribe(() -> {
                }, throwable -> {
                    // After the retries run out the error is only printed; no listener hears of
                    // it.
                    throwable.printStackTrace();
                    //TODO Fail to process purchase to server
                }));
    }

    /**
     * Runs on the io thread and blocks on api.verifyPurchase for each purchase in turn, so one
     * thrown exception skips the remaining purchases and a retry starts again from the first.
     */
    private void handleConsumableWithVerification(Set<Purchase> purchasesSet) throws JSONException, IOException {
        List<Purchase> correctValidation = new ArrayList<>();
        for (Purchase purchase : purchasesSet) {
            InAnalyticsAPI.logEvent(activity, "SendPurchaseToServer",
                    "OrderId-" + purchase.getOrderId() + "-SKU-" + purchase.getSkus().get(0));

            //  Get purchases info from server
            net.zalvotix.androidresub.billing.Purchase purchaseForVerification =
                    new net.zalvotix.androidresub.billing.Purchase(
                            BillingClient.SkuType.INAPP,
                            purchase.getOriginalJson(),
                            purchase.getSignature()
                    );
            // The local Purchase, built from the original JSON, supplies the order id and SKU for
            // the request; without a stored payload, a STORE payload is sent.
            VerifyPurchaseResponseModel verifyResponseModel = api
                    .verifyPurchase(
                            InitializeUtil.getUserId(),
                            InstrumentedUtil.getDeviceId(),
                            purchase.getSignature(),
                            purchaseForVerification.getOrderId(),
                            purchaseForVerification.getSku(),
                            Constants.getVersion(),
                            purchase.getOriginalJson(),
                            developerPayloadRef.get() == null ? new DeveloperPayload(PurchaseSource.STORE) : developerPayloadRef.get());
            // Accepts SUCCESS, and also a FAILURE with error DBERROR and message Duplicate
            // purchase attempt, so a purchase the server already recorded is still consumed. A
            // null response counts as failed.
            boolean checkResult = (verifyResponseModel != null) &&
                    (verifyResponseModel.getStatus().getStatusCode().equals("SUCCESS") || //Normal result from the server
                            (verifyResponseModel.getStatus().getStatusCode().equals("FAILURE") && //Check if purchase already checked
                                    verifyResponseModel.getStatus().getErrorCode().equals("DBERROR") &&
                                    verifyResponseModel.getStatus().getErrorMessage().equals("Duplicate purchase attempt")));
            if (checkResult) {
                correctValidation.add(purchase);
                InAnalyticsAPI.logEvent(activity, "GetPurchaseFromServer",
                        "OrderId-" + purchase.getOrderId() + "-SKU-" + purchase.getSkus().get(0) + "-Result-Success");
            } else {
                InAnalyticsAPI.logEvent(activity, "GetPurchaseFromServer",
                        "OrderId-" + purchase.getOrderId() + "-SKU-" + purchase.getSkus().get(0) + "-Result-Failed");
            }
            handleConsumablePurchasesAsync(correctValidation);
        }
    }

    private void handleConsumablePurchasesAsync(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Each consume goes through safeInvokeRequest and answers in onConsumeResponse; the
            // Consume event is logged when the request is sent, not when it succeeds.
            final Runnable consumePurchaseRequest = () -> {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, this);
                InAnalyticsAPI.logEvent(activity, "Consume", purchase.getPurchaseToken());
            };
            safeInvokeRequest(consumePurchaseRequest);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
        if (billingResult != null) {
            billingResponseCode = billingResult.getResponseCode();
        }
        switch (billingResponseCode) {
            // Only an OK response replaces the cache; any other code leaves the previous details
            // in place. Null entries are removed before the cache and the listener see the list.
            case BillingClient.BillingResponseCode.OK:
                List<SkuDetails> notEmptySkuDetailsList = Stream.ofNullable(list)
                        .filter(skuDetails -> skuDetails != null)
                        .collect(Collectors.toList());
                skuDetailsList.clear();
                skuDetailsList.addAll(notEmptySkuDetailsList);
                if (skuDetailsListener != null) {
                    skuDetailsListener.onSkuDetails(notEmptySkuDetailsList);
                }
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            case BillingClient.BillingResponseCode.USER_CANCELED:
                //TODO аналитика для response code
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                mIsServiceConnected = false;
                break;
        }
        String responseCode = (billingResult == null) ? "null" : String.valueOf(billingResult.getResponseCode());
        // Every response is logged, including codes the switch does not list.
        InAnalyticsAPI.logEvent(activity, "onSkuDetailsResponse", "ResultCode-" + responseCode);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int billingResponseCode = BillingClient.BillingResponseCode.ERROR;
        if (billingResult != null) {
            billingResponseCode = billingResult.getResponseCode();
        }
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // The listener is told only of success and gets no token, so it cannot tell which
                // purchase was consumed.
                if (consumeResponseListener != null) {
                    consumeResponseListener.onConsumeResponse();
                }
                break;

            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
                //TODO аналитика для response code
                break;

            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                mIsServiceConnected = false;
                break;
            default:
                break;
        }
        String responseCode = (billingResult == null) ? "null" : String.valueOf(billingResult.getResponseCode());
        InAnalyticsAPI.logEvent(activity, "onConsumeResponse", "ResultCode-" + responseCode);
    }

    private void safeInvokeRequest(final Runnable runnable) {
        // Each call made while disconnected opens its own connection attempt, and its request runs
        // only if that attempt reports OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}

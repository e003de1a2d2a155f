/*
 * Contract for a store billing layer. Callers register listeners for purchase updates, product
 * details and finished consumptions. They then start a purchase from full SkuDetails or from a SKU
 * name, each with a DeveloperPayload, or ask for owned purchases to be restored. The nested
 * interfaces are the callback types those setters take.
 */
package net.zalvotix.androidresub.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import net.zalvotix.androidresub.iap.DeveloperPayload;

public interface BillingBridge {
    void setPurchaseUpdateListener(PurchaseUpdateListener billingListener);
    void setSkuDetailsListener(SkuDetailsListener skuDetailsListener);
    void setConsumeResponseListener(ConsumeResponseListener consumeResponseListener);
    void initiatePurchaseFlow(SkuDetails skuDetails, DeveloperPayload developerPayload);
    void initiatePurchaseFlow(String skuName, DeveloperPayload developerPayload);
    void purchasesForceRestore();


    interface PurchaseUpdateListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    interface SkuDetailsListener {
        void onSkuDetails(List<SkuDetails> skuDetailsList);
    }

    interface ConsumeResponseListener {
        void onConsumeResponse();
    }
}

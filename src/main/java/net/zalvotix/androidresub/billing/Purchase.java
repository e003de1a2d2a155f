package net.zalvotix.androidresub.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order id and SKU of a store purchase, read from the purchase's original JSON for the
 * server verification.
 */
public class Purchase {

    private final String mItemType;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;

    /**
     * Throws JSONException when originalJson is not a JSON object.
     */
    public Purchase(String itemType, String originalJson, String signature) throws JSONException {
        mItemType = itemType;
        mSignature = signature;
        JSONObject o = new JSONObject(originalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }
}

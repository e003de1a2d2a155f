/*
 * Holds a purchase source and an optional campaign name; toString writes them as comma-separated
 * key/value pairs and from reads them back. Example: POPUP with campaign summer becomes
 * source,POPUP,campaign,summer, and without a campaign it becomes source,POPUP.
 */
package net.zalvotix.androidresub.iap;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchase metadata (source and optional campaign) serialized as comma-separated key/value pairs.
 */
public class DeveloperPayload {
    private static final String SOURCE = "source";
    private static final String CAMPAIGN = "campaign";

    private final PurchaseSource purchaseSource;
    private final String campaignName;

    public DeveloperPayload(PurchaseSource purchaseSource, String campaignName) {
        this.purchaseSource = purchaseSource;
        this.campaignName = campaignName;
    }

    public DeveloperPayload(PurchaseSource purchaseSource) {
        this(purchaseSource, null);
    }

    /**
     * Empty input, an odd number of fields or a missing source key all fall back to POPUP, and a
     * later duplicate key overwrites an earlier one. A comma inside a campaign name changes the
     * field count; a source name that is not a PurchaseSource constant makes valueOf throw
     * IllegalArgumentException to the caller.
     */
    public static DeveloperPayload from(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            String[] keyValues = payload.split(",");
            if (keyValues.length % 2 == 0) {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < keyValues.length; i += 2) {
                    map.put(keyValues[i], keyValues[i + 1]);
                }
                if (map.get(SOURCE) != null) {
                    PurchaseSource source = PurchaseSource.valueOf(map.get(SOURCE));
                    String campaignName = map.get(CAMPAIGN);
                    return new DeveloperPayload(source, campaignName);
                }
            }
        }
        // in case of failure fall back to the popup source
        return new DeveloperPayload(PurchaseSource.POPUP);
    }

    public PurchaseSource getPurchaseSource() {
        return purchaseSource;
    }

    public String getCampaignName() {
        return campaignName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder().append(SOURCE).append(",").append(purchaseSource);
        // An empty campaign is left out, so from reads it back as null.
        if (!TextUtils.isEmpty(campaignName)) {
            builder.append(",").append(CAMPAIGN).append(",").append(campaignName);
        }
        return builder.toString();
    }

}

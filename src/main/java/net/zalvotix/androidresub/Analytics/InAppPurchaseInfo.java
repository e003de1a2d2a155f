/*
 * Plain data holder for one in-app purchase, filled from and written to JSON by Jackson. Each
 * field is bound to the JSON key named in its @JsonProperty, and only dollarPrice and iapCode have
 * accessors.
 */
package net.zalvotix.androidresub.Analytics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseInfo {

    @JsonProperty("iapCode")
    private String iapCode;

    @JsonProperty("dollarPrice")
    float dollarPrice;

    @JsonProperty("iapType")
    String iapType;
    @JsonProperty("tableName")
    String tableName;
    /**
     * Mapped to the JSON key "new", which cannot be a Java field name because it is a keyword.
     */
    @JsonProperty("new")
    boolean newItem;
    @JsonProperty("dirty")
    boolean dirty;
    @JsonProperty("dbId")
    int dbId;

    @JsonProperty("defaultAmount")
    float defaultAmount;
    @JsonProperty("thankYouCoins")
    float thankYouCoins;
    @JsonProperty("thankYouEntries")
    float thankYouEntries;
    @JsonProperty("thankYouSpins")
    float thankYouSpins;

    /**
     * Starts as an empty list, so an object whose JSON lacks this key still has a list rather than
     * null.
     */
    @JsonProperty("thankYous")
    private List<ThankYouClass> thankYous = new ArrayList<ThankYouClass>();

    @JsonProperty("dollarPrice")
    public float getDollarPrice() {
        return this.dollarPrice;
    }

    @JsonProperty("dollarPrice")
    public float setDollarPrice(float value) {
        this.dollarPrice = value;
        return value;
    }


    @JsonProperty("iapCode")
    public String getIapCode() {
        return this.iapCode;
    }

    @JsonProperty("iapCode")
    public String setiapCode(String value) {
        this.iapCode = value;
        return value;
    }
}

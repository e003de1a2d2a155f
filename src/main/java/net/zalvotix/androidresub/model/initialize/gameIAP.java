/*
 * Describes one purchasable token package: a code, a token count and a price, read from JSON keys
 * iapCode, iapTokens and iapPrice. Unmatched keys go into the additional-properties map through
 * the any-setter and are written back by the any-getter. NON_NULL only drops a null iapCode,
 * because the primitive count and price are always written.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class gameIAP {

    @JsonProperty("iapCode")
    private String iapCode;

    /**
     * A long, so large token counts fit. The value stays 0 if the JSON omits the key.
     */
    @JsonProperty("iapTokens")
    private long iapTokens;

    /**
     * Stays 0.0 when the JSON has no iapPrice key.
     */
    @JsonProperty("iapPrice")
    private double iapPrice;


    /**
     * Collects JSON keys other than the three named ones. The getter hands out this same map.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Storing under an existing key replaces its value.
        this.additionalProperties.put(name, value);
    }

    /**
     * @return Purchase identifier
     */
    @JsonProperty("iapCode")
    public String getIapCode() {
        return iapCode;
    }

    /**
     * @param iapCode Purchase identifier
     */
    @JsonProperty("iapCode")
    public void setIapCode(String iapCode) {
        this.iapCode = iapCode;
    }

    /**
     * @return Number of tokens in this package
     */
    @JsonProperty("iapTokens")
    public long getIapTokens() {
        return iapTokens;
    }

    /**
     * @param iapTokens Number of tokens in this package
     */
    @JsonProperty("iapTokens")
    public void setIapTokens(long iapTokens) {
        this.iapTokens = iapTokens;
    }

    /**
     * @return Price of this package of tokens
     */
    @JsonProperty("iapPrice")
    public double getIapPrice() {
        return iapPrice;
    }

    /**
     * @param iapPrice Price of this package of tokens
     */
    @JsonProperty("iapPrice")
    public void setIapPrice(double iapPrice) {
        this.iapPrice = iapPrice;
    }

}

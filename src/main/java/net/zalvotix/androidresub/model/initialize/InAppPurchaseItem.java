/*
 * Binds one purchasable item from a JSON object: several strings, int baseValue, position and
 * value fields, and a catch-all map for undeclared keys. Every declared key except imageUrl is
 * pinned by @JsonProperty on the field and the accessors. Leftover keys go to
 * setAdditionalProperty and are written back out by the any-getter, and null strings are omitted
 * when writing.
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
public class InAppPurchaseItem {

    /**
     * This field has no annotation: Jackson reads it through the package-private setter and writes
     * it as "imageUrl" through the public getter, both by default accessor naming.
     */
    private String imageUrl;

    @JsonProperty("snipeText")
    private String snipeText;

    @JsonProperty("snipeColor")
    private String snipeColor;

    /**
     * Kept as a string while baseValue and value are ints, so any arithmetic with it needs an
     * explicit parse.
     */
    @JsonProperty("percentageValue")
    private String percentageValue;

    @JsonProperty("baseValue")
    private int baseValue;

    /**
     * The annotation matters here: without it, Jackson would derive "itunesCode" from
     * getITunesCode, not "iTunesCode".
     */
    @JsonProperty("iTunesCode")
    private String iTunesCode;

    @JsonProperty("imageName")
    private String imageName;

    @JsonProperty("position")
    private int position;

    @JsonProperty("itemType")
    private String itemType;

    @JsonProperty("value")
    private int value;

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("snipeText")
    public String getSnipeText() {
        return snipeText;
    }

    /**
     * Returns the value it stores, so setSnipeText("x") both sets the field and yields "x".
     */
    @JsonProperty("snipeText")
    public String setSnipeText(String snipeText) {
        return this.snipeText = snipeText;
    }

    @JsonProperty("percentageValue")
    public String getPercentageValue() {
        return percentageValue;
    }

    @JsonProperty("percentageValue")
    public void setPercentageValue(String percentageValue) {
        this.percentageValue = percentageValue;
    }

    @JsonProperty("baseValue")
    public int getBaseValue() {
        return baseValue;
    }

    /**
     * Like setSnipeText, this returns what it stored: setBaseValue(5) sets the field to 5 and
     * returns 5.
     */
    @JsonProperty("baseValue")
    public int setBaseValue(int baseValue) {
        this.baseValue = baseValue;
        return baseValue;
    }

    @JsonProperty("iTunesCode")
    public String getITunesCode() {
        return iTunesCode;
    }

    @JsonProperty("iTunesCode")
    public void setITunesCode(String iTunesCode) {
        this.iTunesCode = iTunesCode;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("position")
    public int getPosition() {
        return position;
    }

    @JsonProperty("position")
    public void setPosition(int position) {
        this.position = position;
    }

    @JsonProperty("itemType")
    public String getItemType() {
        return itemType;
    }

    @JsonProperty("itemType")
    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("value")
    public int getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(int value) {
        this.value = value;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("snipeColor")
    public String getSnipeColor() {
        return snipeColor;
    }

    @JsonProperty("snipeColor")
    public void setSnipeColor(String snipeColor) {
        this.snipeColor = snipeColor;
    }
}

/*
 * Describes one lobby popup as delivered in JSON: campaign and display settings, an image, bonus
 * amounts, animations and a list of tappable hotspots. Jackson fills it through the annotated
 * getters and setters, and nothing else in the class changes the fields. The two lookup methods
 * scan the hotspot list for an action string, so they work only after the hotspots have been set.
 */
package net.zalvotix.androidresub.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;

/**
 * Unknown JSON keys are skipped, and null fields such as an absent hotspot list are left out when
 * serializing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class LobbyPopup {

    @JsonProperty("campaignName") public String getCampaignName() { return campaignName; }
    public void setCampaignName(String campaignName) { this.campaignName = campaignName; }
    private String campaignName;

    @JsonProperty("iapRequired") public String getIapRequired() { return iapRequired; }
    public void setIapRequired(String iapRequired) { this.iapRequired = iapRequired; }
    private String iapRequired;

    @JsonProperty("displayWhen") public String getDisplayWhen() { return displayWhen; }
    public void setDisplayWhen(String displayWhen) { this.displayWhen = displayWhen; }
    private String displayWhen;

    @JsonProperty("imageName") public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    private String imageName;

    @JsonProperty("hotspots") public List<HotSpot> getHotspots() { return hotspots; }
    public void setHotspots(List<HotSpot> hotspots) { this.hotspots = hotspots; }
    private List<HotSpot> hotspots;

    @JsonProperty("countdown") public long getCountdown() { return countdown; }
    public void setCountdown(long countdown) { this.countdown = countdown; }
    private long countdown;

    /**
     * The JSON key "popupAnimations" differs from the field name, so both accessors carry it;
     * without the setter annotation, Jackson would expect an "animations" key on input.
     */
    @JsonProperty("popupAnimations") public List<PopupAnimation> getAnimations() { return animations; }
    @JsonProperty("popupAnimations") public void setAnimations(List<PopupAnimation> popupAnimations) { this.animations = popupAnimations; }
    private List<PopupAnimation> animations;

    @JsonProperty("bonusEntries") public long getBonusEntries() { return bonusEntries; }
    public void setBonusEntries(long bonusEntries) { this.bonusEntries = bonusEntries; }
    private long bonusEntries;

    @JsonProperty("bonusSpins") public long getBonusSpins() { return bonusSpins; }
    public void setBonusSpins(long bonusSpins) { this.bonusSpins = bonusSpins; }
    private long bonusSpins;

    @JsonProperty("bonusTokens") public long getBonusTokens() { return bonusTokens; }

    @JsonProperty("bonusScratchGold") public void setBonusScratchGold(long bonusScratchGold) { this.bonusScratchGold = bonusScratchGold; }
    @JsonProperty("bonusScratchGold") public long getBonusScratchGold() { return bonusScratchGold; }
    private long bonusScratchGold;

    @JsonProperty("bonusScratchSilver") public void setBonusScratchSilver(long bonusScratchSilver) { this.bonusScratchSilver = bonusScratchSilver; }
    @JsonProperty("bonusScratchSilver") public long getBonusScratchSilver() { return bonusScratchSilver; }
    private long bonusScratchSilver;

    /**
     * Although it sits away from its getter, this setter pairs with getBonusTokens by bean naming
     * and receives the "bonusTokens" value.
     */
    public void setBonusTokens(long bonusTokens) { this.bonusTokens = bonusTokens; }
    private long bonusTokens;

    @JsonProperty("autoDismissSeconds")
    public long getAutoDismissSeconds() { return autoDismissSeconds; }

    @JsonProperty("autoDismissSeconds")
    public void setAutoDismissSeconds(final long autoDismissSeconds) { this.autoDismissSeconds = autoDismissSeconds; }

    private long autoDismissSeconds;

    @JsonProperty("popupId")
    public String getPopupId() { return popupId; }

    @JsonProperty("popupId")
    public void setPopupId(final String popupId) { this.popupId = popupId; }

    private String popupId;

    /**
     * This is a linear scan that stops at the first hotspot whose action equals the argument.
     * Hotspots with a null action are skipped, a null list gives false, and a null argument never
     * matches because equals(null) is false.
     */
    public boolean hasHotSpotWithActionValue(final String actionValue) {
        if (this.hotspots != null) {
            for (HotSpot hotSpot : this.hotspots) {
                if (hotSpot.getAction() != null && hotSpot.getAction().equals(actionValue)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This applies the same scan as hasHotSpotWithActionValue but returns the match itself, or
     * null when there is none. For example, with actions [null, "x", "x"] and argument "x", the
     * first hotspot is skipped and the second one is returned, so the later duplicate is never
     * reached.
     */
    public HotSpot getHotSpotWithActionValue(final String actionValue) {
        if (this.hotspots != null) {
            for (HotSpot hotSpot : this.hotspots) {
                if (hotSpot.getAction() != null && hotSpot.getAction().equals(actionValue)) {
                    return hotSpot;
                }
            }
        }

        return null;
    }
}

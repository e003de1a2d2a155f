package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One lobby billboard from "lobbyHeros". Tapping it runs its action, and actionArgument names the
 * target where the action needs one (an IAP item, a game, a popup campaign).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyHero {

    /**
     * Bound by name, so the server's "action" text must be one of these constants exactly.
     */
    public enum Actions {
        IAP, IAPPURCHASE, GAME, HOWITWORKS, INSTANTWINGAME, INSTANTWINCLASSICGAME, INSTANTWINGAMEBOTH,
        FBREG, APPSTORE, CONTACTUS, INFO, FAQS, ACCOUNT, TRANSACTIONS, ENTRIES, LEADERBOARD, GIFTS,
        FRIENDS, LEGAL, POPUPBILLBOARD, WINNERS, SHOWLEADERBOARDHELPSHIFT, SHOWSPECIALOFFER
    }

    @JsonProperty("imageName")
    private String imageName;

    @JsonProperty("action")
    private Actions action;

    @JsonProperty("actionArgument")
    private String actionArgument;

    @JsonProperty("campaignName")
    private String campaignName;

    /**
     * Initialize fills it from imageName while preloading. As with InAppPurchaseItem, Jackson
     * still finds the package-private setter, so an "imageUrl" key would bind too.
     */
    private String imageUrl;

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("action")
    public Actions getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(Actions action) {
        this.action = action;
    }

    @JsonProperty("actionArgument")
    public String getActionArgument() {
        return actionArgument;
    }

    @JsonProperty("actionArgument")
    public void setActionArgument(String actionArgument) {
        this.actionArgument = actionArgument;
    }

    @JsonProperty("campaignName")
    public String getCampaignName() {
        return campaignName;
    }

    @JsonProperty("campaignName")
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Holds the server's "messages" texts for the rest of the app. Jackson fills each annotated
 * private field directly, since those fields have no setters. The matching getters expose the
 * values and drive serialization; unknown keys are dropped and null values are left out.
 * nextLevelUpImage is the only writable field, and it stays out of the JSON in both directions.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Server-provided texts, links and image names from the "messages" object of the initialize
 * data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Messages {

    /**
     * Comma separated bet increments, e.g. "1,2,5,10".
     */
    @JsonProperty("betSteps")
    private String betSteps;

    /**
     * bonusAmountText and the other display texts are returned exactly as the server sent them,
     * with no formatting or fallback here.
     */
    @JsonProperty("bonusAmountText")
    private String bonusAmountText;

    /**
     * HTML body of the invite email.
     */
    @JsonProperty("emailBody")
    private String emailBody;

    /**
     * Like the other URL fields, this is kept as plain text; nothing here checks that it is a
     * valid link.
     */
    @JsonProperty("eulaURL")
    private String eulaURL;

    /**
     * The social account names for the three networks are separate keys, each null when its key is
     * missing.
     */
    @JsonProperty("facebookUser")
    private String facebookUser;

    @JsonProperty("fbWelcomeImageAndroid")
    private String fbWelcomeImageAndroid;

    @JsonProperty("fbinviteBody")
    private String fbinviteBody;

    @JsonProperty("freeTabText")
    private String freeTabText;

    /**
     * The three friend messages are separate keys, so a reply missing one leaves only that getter
     * null.
     */
    @JsonProperty("friendBonusMessage")
    private String friendBonusMessage;

    @JsonProperty("friendGiftMessage")
    private String friendGiftMessage;

    @JsonProperty("friendGiftReceivedMessage")
    private String friendGiftReceivedMessage;

    /**
     * The three iap image fields hold the values as the server sends them; no URL is built from
     * them here.
     */
    @JsonProperty("iapBackgroundImage")
    private String iapBackgroundImage;

    @JsonProperty("iapGridImage")
    private String iapGridImage;

    @JsonProperty("iapOverlayImage")
    private String iapOverlayImage;

    @JsonProperty("inAppBuyCoins")
    private String inAppBuyCoins;

    @JsonProperty("privacyURL")
    private String privacyURL;

    @JsonProperty("rulesURL")
    private String rulesURL;

    /**
     * Minimum reel spin time in seconds; fractions are allowed.
     */
    @JsonProperty("spinMinimumTimeSeconds")
    private double spinMinimumTimeSeconds;

    /**
     * "%@" in the text stands for the coin amount.
     */
    @JsonProperty("takeCoinsWinMessage")
    private String takeCoinsWinMessage;

    @JsonProperty("termsURL")
    private String termsURL;

    @JsonProperty("twitterUser")
    private String twitterUser;

    @JsonProperty("youtubeUser")
    private String youtubeUser;

    /**
     * Set by the client to the image of the user's next level; not part of the server data.
     */
    @JsonIgnore
    private String nextLevelUpImage;

    /**
     * Returns the raw text, or null if the key is missing. Splitting it on commas is left to the
     * caller: "1,2,5,10" gives four steps.
     */
    @JsonProperty("betSteps")
    public String getBetSteps() {
        return betSteps;
    }

    @JsonProperty("bonusAmountText")
    public String getBonusAmountText() {
        return bonusAmountText;
    }

    @JsonProperty("emailBody")
    public String getEmailBody() {
        return emailBody;
    }

    @JsonProperty("eulaURL")
    public String getEulaURL() {
        return eulaURL;
    }

    @JsonProperty("facebookUser")
    public String getFacebookUser() {
        return facebookUser;
    }

    @JsonProperty("fbWelcomeImageAndroid")
    public String getFbWelcomeImageAndroid() {
        return fbWelcomeImageAndroid;
    }

    @JsonProperty("fbinviteBody")
    public String getFbinviteBody() {
        return fbinviteBody;
    }

    @JsonProperty("freeTabText")
    public String getFreeTabText() {
        return freeTabText;
    }

    @JsonProperty("friendBonusMessage")
    public String getFriendBonusMessage() {
        return friendBonusMessage;
    }

    @JsonProperty("friendGiftMessage")
    public String getFriendGiftMessage() {
        return friendGiftMessage;
    }

    @JsonProperty("friendGiftReceivedMessage")
    public String getFriendGiftReceivedMessage() {
        return friendGiftReceivedMessage;
    }

    @JsonProperty("iapBackgroundImage")
    public String getIapBackgroundImage() {
        return iapBackgroundImage;
    }

    @JsonProperty("iapGridImage")
    public String getIapGridImage() {
        return iapGridImage;
    }

    @JsonProperty("iapOverlayImage")
    public String getIapOverlayImage() {
        return iapOverlayImage;
    }

    @JsonProperty("inAppBuyCoins")
    public String getInAppBuyCoins() {
        return inAppBuyCoins;
    }

    @JsonProperty("privacyURL")
    public String getPrivacyURL() {
        return privacyURL;
    }

    @JsonProperty("rulesURL")
    public String getRulesURL() {
        return rulesURL;
    }

    /**
     * A missing key gives 0.0. Fractions carry through to milliseconds: 0.75 becomes 750 ms.
     */
    @JsonProperty("spinMinimumTimeSeconds")
    public double getSpinMinimumTimeSeconds() {
        return spinMinimumTimeSeconds;
    }

    /**
     * "%@" is returned unreplaced and any substitution is left to the caller: "You won %@ coins"
     * with 500 becomes "You won 500 coins".
     */
    @JsonProperty("takeCoinsWinMessage")
    public String getTakeCoinsWinMessage() {
        return takeCoinsWinMessage;
    }

    @JsonProperty("termsURL")
    public String getTermsURL() {
        return termsURL;
    }

    @JsonProperty("twitterUser")
    public String getTwitterUser() {
        return twitterUser;
    }

    @JsonProperty("youtubeUser")
    public String getYoutubeUser() {
        return youtubeUser;
    }

    public String getNextLevelUpImage() {
        return nextLevelUpImage;
    }

    /**
     * The field is not serialized, so a Messages object rebuilt from JSON starts with null here,
     * and the client must set it again.
     */
    public void setNextLevelUpImage(String nextLevelUpImage) {
        this.nextLevelUpImage = nextLevelUpImage;
    }
}

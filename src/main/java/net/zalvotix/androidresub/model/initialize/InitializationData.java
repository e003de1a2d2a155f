/*
 * Holds the startup payload that the app reads with Jackson: lobby content, game and purchase
 * lists, ad switches and timings, instant-win limits, and a list of id/value graphics. Most values
 * are plain properties, bound to JSON keys by @JsonProperty on the field, on the accessors, or on
 * both. Keys with no matching property go into a catch-all map, and that map is written back out
 * as top-level keys. Some fields are marked @JsonIgnore and get values only when code calls their
 * setters. Two methods do more than store a value: getImageUrlById turns a graphic id into a full
 * URL through getGraphicById and the content endpoint of the object Initialize.get(true) returns,
 * and setKochavaAnalytics switches an analytics flag each time it is called.
 */
package net.zalvotix.androidresub.model.initialize;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.Analytics.InAppPurchaseInfo;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.remote.CognitoConfigRemoteModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.ui.SlotsActivity;

/**
 * Because this class has an any-setter, Jackson passes keys it cannot map to setAdditionalProperty
 * instead of dropping them. NON_NULL leaves null object and list fields out of the output when
 * serializing, but primitive fields are always written. A primitive set to false or 0 therefore
 * reads the same as one whose key was missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InitializationData {

    /**
     * Stays null when the key is absent, and NON_NULL then leaves it out of serialized output.
     */
    @JsonProperty("configurationChangeDate")
    private Date configurationChangeDate;
    /**
     * Lists that start as empty ArrayLists keep that empty list when their key is absent, so
     * callers can loop over them without a null check. An explicit JSON null still goes through
     * the setter and replaces the list with null.
     */
    @JsonProperty("lobbyGameAds")
    private List<LobbyGameAd> lobbyGameAds = new ArrayList<>();
    @JsonProperty("lobbyHeros")
    private List<LobbyHero> lobbyHeros = new ArrayList<>();
    @JsonProperty("lobbyPopups")
    private List<LobbyPopup> lobbyPopups = new ArrayList<>();
    /**
     * This field has no annotation of its own. The annotated getter and setter below bind it to
     * the signInPopup key.
     */
    private LobbyPopup signInPopup;
    @JsonProperty("generalWinners")
    private List<String> generalWinners = new ArrayList<>();
    @JsonProperty("messages")
    private Messages messages;
    @JsonProperty("lobbyBackground")
    private String lobbyBackground;
    @JsonProperty("backgroundImages")
    private BackgroundImages backgroundImages;
    @JsonProperty("adConfig")
    private AdConfig adConfig;
    @JsonProperty("buyGameEnabled")
    private boolean buyGameEnabled;
    @JsonProperty("rentGameEnabled")
    private boolean rentGameEnabled;
    @JsonProperty("contentEndpoint")
    private String contentEndpoint;
    /**
     * Read through the annotated setConsecutiveDays. The unannotated getter has the matching bean
     * name, so Jackson also writes the value out under the same key.
     */
    private String consecutiveDays;
    @JsonIgnore
    private String fcUnlockText;
    @JsonIgnore
    private String fcWelcomeUrl;
    @JsonIgnore
    private String fcFriendsUrl;
    @JsonProperty("faqSections")
    private List<FaqSection> faqSections = new ArrayList<>();
    @JsonProperty("games")
    private List<Game> games = new ArrayList<>();
    @JsonProperty("inAppPurchaseItems")
    private List<InAppPurchaseItem> inAppPurchaseItems = new ArrayList<>();
    /**
     * The JSON key iapcodes differs from the Java name. Code that builds or inspects the raw
     * payload must use iapcodes.
     */
    @JsonProperty("iapcodes")
    private List<InAppPurchaseInfo> inAppPurchaseInfo = new ArrayList<>();
    /**
     * Both free-screen thresholds are ints, so they read as 0 when the server leaves them out.
     */
    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    private int iapDaysSincePurchaseBeforeFreeScreen;
    @JsonProperty("iapVisitsBeforeFreeScreen")
    private int iapVisitsBeforeFreeScreen;
    @JsonProperty("bonusWheelValuesImage")
    private String bonusWheelValuesImage;
    @JsonProperty("clientSettings")
    private ClientSettings clientSettings;
    @JsonIgnore
    private boolean useNewSlotFormat = true;
    /**
     * The JSON key fbReg maps to the field fbRegPop. The accessors use the same key.
     */
    @JsonProperty("fbReg")
    private LobbyPopup fbRegPop;
    @JsonProperty("recentWinners")
    private List<RecentWinner> recentWinners = new ArrayList<>();
    @JsonProperty("initializationPopup")
    private LobbyPopup initializationPopup;
    @JsonProperty("instantWinAnimation")
    private String instantWinAnimation;
    @JsonProperty("instantWinClassicAnimation")
    private String instantWinClassicAnimation;
    @JsonProperty("instantWinClassicMinLines")
    private int instantWinClassicMinLines;
    /**
     * Not bound to JSON. The list starts empty and is filled only by callers, either through the
     * setter or by adding to the list the getter returns.
     */
    @JsonIgnore
    private ArrayList<String> instantWinClassicAnimationImages = new ArrayList<>();
    /**
     * Unlike most of the lists here, this one has no default, so it stays null when the graphics
     * key is missing. getGraphicById checks for that case.
     */
    @JsonProperty("graphics")
    private List<Graphic> graphics;
    /**
     * Both payout lists have no default, so they are null when their keys are missing. Check for
     * null before reading either one.
     */
    @JsonProperty("iwClassicPayouts")
    private List<Integer> iwClassicPayouts;
    @JsonProperty("iwNewPayouts")
    private List<Integer> iwNewPayouts;
    @JsonProperty("instantWinClassicMinBet")
    private int instantWinClassicMinBet;
    /**
     * cognitoConfig and adInterstitialSecondsDelay have no field annotation. They are bound
     * through their annotated accessors, and the int is 0 when its key is absent.
     */
    private CognitoConfigRemoteModel cognitoConfig;
    private int adInterstitialSecondsDelay;

    @JsonProperty("signInPopup")
    public LobbyPopup getSignInPopup() {
        return signInPopup;
    }

    @JsonProperty("signInPopup")
    public void setSignInPopup(LobbyPopup signInPopup) {
        this.signInPopup = signInPopup;
    }

    /**
     * Returns the value of the first graphic whose id equals the argument, or null if none does.
     * The list has no default, so a missing "graphics" key also yields null. Each entry
     * needs a non-null id, since equals is called on it.
     */
    public String getGraphicById(String id) {
        if(graphics == null) {
            return null;
        }
        for(Graphic graphic : graphics) {
            // A null id never matches, because equals(null) returns false, so the loop finishes
            // and the method returns null.
            if(graphic.getGraphicId().equals(id)) {
                return graphic.getGraphicValue();
            }
        }
        return null;
    }

    /**
     * Turns a graphic id into a full image URL. It first looks up android_<id>_<dimen>, where the
     * last part is the R.string.dimen resource for the current configuration. If that fails it
     * looks up the bare id, then passes the value it found to Client.getImageURL along with the
     * content endpoint. For example, with id spin and a dimen string D, the first key tried is
     * android_spin_D, and graphic spin is used only if no graphic has that id. The result is an
     * empty string, never null, when both lookups miss or the endpoint chain is incomplete.
     */
    public String getImageUrlById(Context context, String id) {
        String graphicID = "android_" + id + "_" + context.getString(R.string.dimen);
        // Try the screen-density specific graphic first
        String result = getGraphicById(graphicID);
        if(result == null) {
            // Fall back to the plain id
            result = getGraphicById(id);
        }
        // The endpoint comes from the object Initialize.get(true) returns, not from this
        // instance's own contentEndpoint. An instance that is not the one installed there still
        // needs that shared one to be loaded. Each link in the chain is checked before it is used,
        // and Initialize.get(true) is called again for each check.
        if (Initialize.get(true) != null && Initialize.get(true).getData() != null && Initialize.get(true).getData().getContentEndpoint() != null && result != null) {
            return Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), result);
        } else {
            return "";
        }
    }

    /**
     * Each ad switch in this group is a primitive boolean, so it reads as false when its key is
     * missing from the payload.
     */
    @JsonProperty(value = "inGameAd")
    private boolean inGameAd;

    @JsonProperty("inGameAd")
    public boolean getInGameAd() {
        return inGameAd;
    }

    @JsonProperty("inGameAd")
    public void setInGameAd(boolean value) {
        this.inGameAd = value;
    }

    @JsonProperty(value = "loadingScreenAd")
    private boolean loadingScreenAd;

    @JsonProperty("loadingScreenAd")
    public boolean getLoadingScreenAd() {
        return loadingScreenAd;
    }

    @JsonProperty("loadingScreenAd")
    public void setLoadingScreenAd(boolean value) {
        this.loadingScreenAd = value;
    }

    @JsonProperty(value = "homeScreenAd")
    private boolean homeScreenAd;

    @JsonProperty("homeScreenAd")
    public boolean getHomeScreenAd() {
        return homeScreenAd;
    }

    @JsonProperty("homeScreenAd")
    public void setHomeScreenAd(boolean value) {
        this.homeScreenAd = value;
    }

    /**
     * promoCodeAd and bonusClaimAd have no field annotation. They are bound only through the
     * annotated getter and setter pairs.
     */
    private boolean promoCodeAd;
    @JsonProperty("promoCodeAd")
    public boolean getPromoCodeAd() {
        return promoCodeAd;
    }
    @JsonProperty("promoCodeAd")
    public void setPromoCodeAd(boolean value) {
        this.promoCodeAd = value;
    }

    private boolean bonusClaimAd;
    @JsonProperty("bonusClaimAd")
    public boolean getBonusClaimAd() {
        return bonusClaimAd;
    }
    @JsonProperty("bonusClaimAd")
    public void setBonusClaimAd(boolean value) {
        this.bonusClaimAd = value;
    }

    /**
     * An int that reads as 0 when absent. It is only stored here; any comparison against it
     * happens in callers.
     */
    @JsonProperty(value = "minLevelForIWImageChange")
    private int minLevelForIWImageChange;
    @JsonProperty("minLevelForIWImageChange")
    public int getMinLevelForIWImageChange() {
        return minLevelForIWImageChange;
    }
    @JsonProperty("minLevelForIWImageChange")
    public void setMinLevelForIWImageChange(int value) {
        this.minLevelForIWImageChange = value;
    }

    /**
     * A whole number of minutes from the payload, and 0 when the key is absent.
     */
    @JsonProperty(value = "inGameAdMinutes")
    private int inGameAdMinutes;

    @JsonProperty("inGameAdMinutes")
    public int getInGameAdMinutes() {
        return inGameAdMinutes;
    }

    @JsonProperty("inGameAdMinutes")
    public void setInGameAdMinutes(int value) {
        this.inGameAdMinutes = value;
    }

    /**
     * adAfterEntriesNeed and adAfterEntries are separate keys, an int and a boolean, stored
     * independently. Nothing in this class ties one to the other.
     */
    @JsonProperty(value = "adAfterEntriesNeed")
    private int adAfterEntriesNeed;

    @JsonProperty("adAfterEntriesNeed")
    public int getAdAfterEntriesNeed() {
        return adAfterEntriesNeed;
    }

    @JsonProperty("adAfterEntriesNeed")
    public void setAdAfterEntriesNeed(int value) {
        this.adAfterEntriesNeed = value;
    }

    @JsonProperty(value = "adAfterEntries")
    private boolean adAfterEntries;

    @JsonProperty("adAfterEntries")
    public boolean getAdAfterEntries() {
        return adAfterEntries;
    }

    @JsonProperty("adAfterEntries")
    public void setAdAfterEntries(boolean value) {
        this.adAfterEntries = value;
    }

    /**
     * Read as a float, so a fractional JSON number keeps its fraction. The value is 0.0 when the
     * key is absent.
     */
    @JsonProperty(value = "arpdaufb")
    private float arpdaufb;

    @JsonProperty("arpdaufb")
    public float getArpdaufb() {
        return arpdaufb;
    }

    @JsonProperty("arpdaufb")
    public void setArpdaufb(float value) {
        this.arpdaufb = value;
    }

    @JsonProperty(value = "kochavaAnalytics")
    private boolean kochavaAnalytics;
    @JsonProperty("kochavaAnalytics")
    public boolean getKochavaAnalytics() { return kochavaAnalytics; }
    /**
     * Besides storing the value, this forwards it to InAnalytics for its KOCHAVA entry, using
     * whatever activity SlotsActivity.currentActivity holds at call time. Jackson calls this
     * setter while parsing whenever the key is present, so reading a payload changes the analytics
     * state as a side effect. When the key is absent, the setter is not called and the earlier
     * state stays.
     */
    @JsonProperty("kochavaAnalytics")
    public void setKochavaAnalytics(boolean value) {
        this.kochavaAnalytics = value;
        // The field is assigned first and this call passes this.kochavaAnalytics, so the forwarded
        // value and getKochavaAnalytics always agree.
        InAnalytics.getInstance(SlotsActivity.currentActivity).setEnable(InAnalytics.Analytics.KOCHAVA, this.kochavaAnalytics);
    }

    @JsonProperty(value = "messages")
    public Messages getMessages() {
        return messages;
    }

    @JsonProperty("messages")
    public void setMessages(Messages value) {
        this.messages = value;
    }

    @JsonProperty("lobbyBackground")
    public String getLobbyBackground() {
        return lobbyBackground;
    }

    @JsonProperty("lobbyBackground")
    public void setLobbyBackground(String value) {
        this.lobbyBackground = value;
    }

    @JsonProperty("backgroundImages")
    public BackgroundImages getBackgroundImages() {
        return backgroundImages;
    }

    @JsonProperty("backgroundImages")
    public void setBackgroundImages(BackgroundImages value) {
        this.backgroundImages = value;
    }

    public String getConsecutiveDays() {
        return consecutiveDays;
    }

    @JsonProperty("consecutiveDays")
    public void setConsecutiveDays(String consecutiveDays) {
        this.consecutiveDays = consecutiveDays;
    }

    @JsonIgnore
    public String getFcUnlockText() {
        return fcUnlockText;
    }

    @JsonIgnore
    public void setFcUnlockText(String fcUnlockText) {
        this.fcUnlockText = fcUnlockText;
    }

    @JsonIgnore
    public String getFcWelcomeUrl() {
        return fcWelcomeUrl;
    }

    @JsonIgnore
    public void setFcWelcomeUrl(String fcWelcomeUrl) {
        this.fcWelcomeUrl = fcWelcomeUrl;
    }

    @JsonIgnore
    public String getFcFriendsUrl() {
        return fcFriendsUrl;
    }

    @JsonIgnore
    public void setFcFriendsUrl(String fcFriendsUrl) {
        this.fcFriendsUrl = fcFriendsUrl;
    }

    @JsonProperty(value = "adConfig")
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @JsonProperty(value = "adConfig")
    public void setAdConfig(AdConfig value) {
        this.adConfig = value;
    }

    @JsonProperty(value = "configurationChangeDate")
    public Date getConfigurationChangeDate() {
        return this.configurationChangeDate;
    }

    @JsonProperty(value = "configurationChangeDate")
    public void setConfigurationChangeDate(Date value) {
        this.configurationChangeDate = value;
    }

    /**
     * Each list getter returns the stored list itself. Changes a caller makes to it show up in
     * this object and in anything later serialized from it.
     */
    @JsonProperty(value = "lobbyPopups")
    public List<LobbyPopup> getLobbyPopups() {
        return this.lobbyPopups;
    }

    @JsonProperty(value = "lobbyPopups")
    public void setLobbyPopups(List<LobbyPopup> value) {
        this.lobbyPopups = value;
    }

    @JsonProperty(value = "lobbyHeros")
    public List<LobbyHero> getLobbyHeros() {
        return this.lobbyHeros;
    }

    @JsonProperty(value = "lobbyHeros")
    public void setLobbyHeros(List<LobbyHero> value) {
        this.lobbyHeros = value;
    }

    @JsonProperty(value = "generalWinners")
    public List<String> getGeneralWinners() {
        return this.generalWinners;
    }

    @JsonProperty(value = "generalWinners")
    public void setGeneralWinners(List<String> value) {
        this.generalWinners = value;
    }

    /**
     * This flag is separate from the buyGameEnabled inside each WinMessage. The two are read from
     * different levels of the payload.
     */
    @JsonProperty("buyGameEnabled")
    public boolean isBuyGameEnabled() {
        return buyGameEnabled;
    }

    @JsonProperty("buyGameEnabled")
    public void setBuyGameEnabled(boolean value) {
        this.buyGameEnabled = value;
    }

    @JsonProperty("rentGameEnabled")
    public boolean isRentGameEnabled() {
        return rentGameEnabled;
    }

    @JsonProperty("rentGameEnabled")
    public void setRentGameEnabled(boolean value) {
        this.rentGameEnabled = value;
    }

    /**
     * Starts as an empty list and is replaced as a whole when the games key is parsed.
     */
    @JsonProperty("games")
    public List<Game> getGames() {
        return games;
    }

    @JsonProperty("games")
    public void setGames(List<Game> value) {
        this.games = value;
    }

    @JsonProperty(value = "inAppPurchaseItems")
    public List<InAppPurchaseItem> getInAppPurchaseItems() {
        return this.inAppPurchaseItems;
    }

    @JsonProperty(value = "inAppPurchaseItems")
    public void setInAppPurchaseItems(List<InAppPurchaseItem> value) {
        this.inAppPurchaseItems = value;
    }

    @JsonProperty(value = "iapcodes")
    public List<InAppPurchaseInfo> getInAppPurchaseInfo() {
        return this.inAppPurchaseInfo;
    }

    @JsonProperty(value = "iapcodes")
    public void setInAppPurchaseInfo(List<InAppPurchaseInfo> value) {
        this.inAppPurchaseInfo = value;
    }

    /**
     * A single base value read from the payload. getImageUrlById reads the copy held by
     * Initialize.get(true) rather than this field directly.
     */
    @JsonProperty(value = "contentEndpoint")
    public String getContentEndpoint() {
        return this.contentEndpoint;
    }

    @JsonProperty(value = "contentEndpoint")
    public void setContentEndpoint(String value) {
        this.contentEndpoint = value;
    }

    @JsonProperty(value = "faqSections")
    public List<FaqSection> getFaqSections() {
        return this.faqSections;
    }

    @JsonProperty(value = "faqSections")
    public void setFaqSections(List<FaqSection> value) {
        this.faqSections = value;
    }

    @JsonProperty("bonusWheelValuesImage")
    public String getBonusWheelValuesImage() {
        return bonusWheelValuesImage;
    }

    @JsonProperty("bonusWheelValuesImage")
    public void setBonusWheelValuesImage(String bonusWheelValuesImage) {
        this.bonusWheelValuesImage = bonusWheelValuesImage;
    }

    /**
     * Not part of the JSON. A long that starts at 0 and changes only through
     * setBonusScratchesToAward.
     */
    @JsonIgnore
    private long bonusScratchesToAward = 0;

    public long getBonusScratchesToAward() {
        return bonusScratchesToAward;
    }

    public void setBonusScratchesToAward(long amount) {
        this.bonusScratchesToAward = amount;
    }

    /**
     * Catch-all for unmapped keys. The any-setter puts each one into this HashMap, so a repeated
     * key keeps its last value. The any-getter writes every entry back as a top-level key
     * alongside the named properties. Values are whatever Jackson builds for untyped content, such
     * as maps, lists, strings and numbers.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter()
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so entries a caller adds are serialized with this object.
        return this.additionalProperties;
    }

    @JsonAnySetter()
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * An array with no default, so it is null when winMessages is missing from the payload.
     */
    @JsonProperty("winMessages")
    private WinMessage[] winMessages;
    /**
     * Declared static so Jackson can create instances without an outer InitializationData.
     * percentage and messageImage come from explicit keys. messageImageURL and firstTimeImages
     * have public unannotated accessors, which Jackson binds by default under their bean names.
     */
    public static class WinMessage {
        @JsonProperty("messageImage")
        private String messageImage;
        @JsonProperty("percentage")
        private float percentage;
        private String   messageImageURL;
        private String[] firstTimeImages;
        /**
         * This is a per-message flag, kept apart from the outer buyGameEnabled of the same name.
         */
        private boolean buyGameEnabled;

        @JsonProperty("percentage")
        public float   getPercentage()               { return percentage; }
        @JsonProperty("percentage")
        public void    setPercentage(float percentage) { this.percentage = percentage; }

        @JsonProperty("messageImage")
        public String  getMessageImage()             { return messageImage; }
        @JsonProperty("messageImage")
        public void    setMessageImage(String image) { this.messageImage = image; }

        @JsonProperty("buyGameEnabled")
        public boolean isBuyGameEnabled()                    { return buyGameEnabled; }
        @JsonProperty("buyGameEnabled")
        public void    setBuyGameEnabled(boolean isEnabled)  { buyGameEnabled = isEnabled; }

        public String  getMessageImageURL()           { return messageImageURL; }
        public void    setMessageImageURL(String url) { messageImageURL = url; }

        public String[] getFirstTimeImages()               { return firstTimeImages; }
        public void     setFirstTimeImages(String[] files) { firstTimeImages = files; }
    }
    @JsonProperty("winMessages")
    public WinMessage[] getWinMessages()            { return winMessages; }
    @JsonProperty("winMessages")
    public void setWinMessages(WinMessage[] msgs) { winMessages = msgs; }

    /**
     * Ignored by JSON, unlike the WinMessage field of the same name. It has no default, so it
     * stays null until setFirstTimeImages is called.
     */
    @JsonIgnore
    private ArrayList<String> firstTimeImages;
    public ArrayList<String> getFirstTimeImages()                    { return firstTimeImages; }
    public void              setFirstTimeImages(ArrayList<String> f) { firstTimeImages = f; }

    /**
     * A single string under lobbyPopup. It is a separate key from the lobbyPopups list of
     * LobbyPopup objects.
     */
    @JsonProperty(value = "lobbyPopup")
    private String lobbyPopup;

    @JsonProperty("lobbyPopup")
    public String getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(String value) {
        this.lobbyPopup = value;
    }

    @JsonProperty(value = "iapVisitsBeforeFreeScreen")
    public int getIapVisitsBeforeFreeScreen() {
        return iapVisitsBeforeFreeScreen;
    }

    @JsonProperty(value = "iapVisitsBeforeFreeScreen")
    public void setIapVisitsBeforeFreeScreen(int iapVisitsBeforeFreeScreen) {
        this.iapVisitsBeforeFreeScreen = iapVisitsBeforeFreeScreen;
    }

    /**
     * A primitive boolean, so it reads as false when the server leaves freeSectionEnabled out.
     */
    @JsonProperty(value = "freeSectionEnabled")
    private boolean freeSectionEnabled;

    @JsonProperty(value = "freeSectionEnabled")
    public boolean isFreeSectionEnabled() {
        return freeSectionEnabled;
    }

    @JsonProperty("freeSectionEnabled")
    public void setFreeSectionEnabled(boolean value) {
        this.freeSectionEnabled = value;
    }

    /**
     * The key is all lower case. Each element is a JSON array of strings, read as a String[].
     * There is no default, so the list is null when the key is absent.
     */
    @JsonProperty(value = "hiwimages")
    private List<String[]> hiwImages;

    @JsonProperty(value = "hiwimages")
    public List<String[]> getHiwImages() {
        return hiwImages;
    }

    @JsonProperty(value = "hiwimages")
    public void setHiwImages(List<String[]> hiwImages) {
        this.hiwImages = hiwImages;
    }

    /**
     * Not bound to JSON. It starts as an empty list and is filled by callers.
     */
    @JsonIgnore
    private ArrayList<String> instantWinAnimationImages = new ArrayList<>();

    @JsonIgnore
    public ArrayList<String> getInstantWinAnimationImages() {
        return instantWinAnimationImages;
    }

    @JsonIgnore
    public void setInstantWinAnimationImages(ArrayList<String> instantWinAnimationImages) {
        this.instantWinAnimationImages = instantWinAnimationImages;
    }

    /**
     * Ignored by JSON like the other image-name lists. It starts empty and holds only what callers
     * put in it.
     */
    @JsonIgnore
    private ArrayList<String> lobbyBackgroundAnimationImages = new ArrayList<>();

    @JsonIgnore
    public ArrayList<String> getLobbyBackgroundAnimationImages() {
        return lobbyBackgroundAnimationImages;
    }

    @JsonIgnore
    public void setLobbyBackgroundAnimationImages(ArrayList<String> lobbyBackgroundAnimationImages) {
        this.lobbyBackgroundAnimationImages = lobbyBackgroundAnimationImages;
    }

    /**
     * The lobbyBackgroundAnimation string comes from JSON, while the
     * lobbyBackgroundAnimationImages list above is never read from the payload.
     */
    @JsonProperty("lobbyBackgroundAnimation")
    private String lobbyBackgroundAnimation;

    @JsonProperty("lobbyBackgroundAnimation")
    public String getLobbyBackgroundAnimation() {
        return lobbyBackgroundAnimation;
    }

    @JsonProperty("lobbyBackgroundAnimation")
    public void setLobbyBackgroundAnimation(String lobbyBackgroundAnimation) {
        this.lobbyBackgroundAnimation = lobbyBackgroundAnimation;
    }

    /**
     * A whole number of seconds, and 0 when the key is absent.
     */
    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    private int instantWinInterstitialTimeoutSeconds;

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public int getInstantWinInterstitialTimeoutSeconds() {
        return instantWinInterstitialTimeoutSeconds;
    }

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public void setInstantWinInterstitialTimeoutSeconds(int instantWinInterstitialTimeoutSeconds) {
        this.instantWinInterstitialTimeoutSeconds = instantWinInterstitialTimeoutSeconds;
    }

    /**
     * instantWinMinLines and instantWinMinBet are separate keys from their Classic counterparts.
     * Each reads as 0 when missing.
     */
    @JsonProperty(value = "instantWinMinLines")
    private int instantWinMinLines;

    @JsonProperty(value = "instantWinMinLines")
    public int getInstantWinMinLines() {
        return instantWinMinLines;
    }

    @JsonProperty(value = "instantWinMinLines")
    public void setInstantWinMinLines(int instantWinMinLines) {
        this.instantWinMinLines = instantWinMinLines;
    }

    @JsonProperty(value = "instantWinMinBet")
    private int instantWinMinBet;

    @JsonProperty(value = "instantWinMinBet")
    public int getInstantWinMinBet() {
        return instantWinMinBet;
    }
    @JsonProperty(value = "instantWinMinBet")
    public void setInstantWinMinBet(int mininmumBetForIW) {
        this.instantWinMinBet = mininmumBetForIW;
    }

    @JsonProperty(value = "iapDaysSincePurchaseBeforeFreeScreen")
    public int getIapDaysSincePurchaseBeforeFreeScreen() {
        return iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty(value = "iapDaysSincePurchaseBeforeFreeScreen")
    public void setIapDaysSincePurchaseBeforeFreeScreen(int iapDaysSincePurchaseBeforeFreeScreen) {
        this.iapDaysSincePurchaseBeforeFreeScreen = iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty("clientSettings")
    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    @JsonProperty("clientSettings")
    public void setClientSettings(ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    public boolean isUseNewSlotFormat() {
        return useNewSlotFormat;
    }

    public void setUseNewSlotFormat(boolean useNewSlotFormat) {
        this.useNewSlotFormat = useNewSlotFormat;
    }

    @JsonProperty("fbReg")
    public LobbyPopup getFbRegPop() {
        return fbRegPop;
    }

    @JsonProperty("fbReg")
    public void setFbRegPop(LobbyPopup fbRegPop) {
        this.fbRegPop = fbRegPop;
    }

    /**
     * These accessors have no annotation, but their bean name matches the recentWinners key on the
     * field, so Jackson uses them for that key.
     */
    public List<RecentWinner> getRecentWinners() {
        return recentWinners;
    }

    public void setRecentWinners(List<RecentWinner> recentWinners) {
        this.recentWinners = recentWinners;
    }

    @JsonProperty("initializationPopup")
    public LobbyPopup getInitializationPopup() {
        return initializationPopup;
    }

    @JsonProperty("initializationPopup")
    public void setInitializationPopup(LobbyPopup initializationPopupValue) {
        initializationPopup = initializationPopupValue;
    }

    @JsonProperty("instantWinAnimation")
    public String getInstantWinAnimation() {
        return instantWinAnimation;
    }

    @JsonProperty("instantWinAnimation")
    public void setInstantWinAnimation(String instantWinAnimationValue) {
        instantWinAnimation = instantWinAnimationValue;
    }

    @JsonProperty("instantWinClassicAnimation")
    public String getInstantWinClassicAnimation() {
        return instantWinClassicAnimation;
    }

    @JsonProperty("instantWinClassicAnimation")
    public void setInstantWinClassicAnimation(String instantWinClassicAnimationValue) {
        instantWinClassicAnimation = instantWinClassicAnimationValue;
    }

    public ArrayList<String> getInstantWinClassicAnimationImages() {
        return instantWinClassicAnimationImages;
    }

    public void setInstantWinClassicAnimationImages(ArrayList<String> instantWinClassicAnimationImages) {
        this.instantWinClassicAnimationImages = instantWinClassicAnimationImages;
    }

    @JsonProperty(value = "instantWinClassicMinLines")
    public int getInstantWinClassicMinLines() {
        return instantWinClassicMinLines;
    }

    @JsonProperty(value = "instantWinClassicMinLines")
    public void setInstantWinClassicMinLines(int instantWinClassicMinLines) {
        this.instantWinClassicMinLines = instantWinClassicMinLines;
    }

    @JsonProperty("lobbyGameAds")
    public List<LobbyGameAd> getLobbyGameAds() {
        return lobbyGameAds;
    }

    @JsonProperty("lobbyGameAds")
    public void setLobbyGameAds(List<LobbyGameAd> lobbyAds) {
        this.lobbyGameAds = lobbyAds;
    }

    /**
     * May return null, because graphics has no default. getGraphicById already handles that case.
     */
    public List<Graphic> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<Graphic> graphics) {
        this.graphics = graphics;
    }

    @JsonProperty("iwClassicPayouts")
    public List<Integer> getIwClassicPayouts() {
        return iwClassicPayouts;
    }

    @JsonProperty("iwClassicPayouts")
    public void setIwClassicPayouts(List<Integer> iwClassicPayouts) {
        this.iwClassicPayouts = iwClassicPayouts;
    }

    @JsonProperty("iwNewPayouts")
    public List<Integer> getIwNewPayouts() {
        return iwNewPayouts;
    }

    @JsonProperty("iwNewPayouts")
    public void setIwNewPayouts(List<Integer> iwNewPayouts) {
        this.iwNewPayouts = iwNewPayouts;
    }

    @JsonProperty(value = "instantWinClassicMinBet")
    public int getInstantWinClassicMinBet() {
        return instantWinClassicMinBet;
    }
    @JsonProperty(value = "instantWinClassicMinBet")
    public void setInstantWinClassicMinBet(int mininmumBetForClassicIW) {
        this.instantWinClassicMinBet = mininmumBetForClassicIW;
    }

    @JsonProperty("cognitoConfig")
    public CognitoConfigRemoteModel getCognitoConfig() {
        return cognitoConfig;
    }

    @JsonProperty("cognitoConfig")
    public void setCognitoConfig(CognitoConfigRemoteModel cognitoConfig) {
        this.cognitoConfig = cognitoConfig;
    }

    @JsonProperty(value = "adInterstitialSecondsDelay")
    public int getAdInterstitialSecondsDelay() {
        return adInterstitialSecondsDelay;
    }

    @JsonProperty(value = "adInterstitialSecondsDelay")
    public void setAdInterstitialSecondsDelay(int adInterstitialSecondsDelay) {
        this.adInterstitialSecondsDelay = adInterstitialSecondsDelay;
    }

    /**
     * Bound through the annotated accessors below. It is null when the key is absent, and NON_NULL
     * then leaves it out of the output.
     */
    private LobbyPopup outOfCoins;

    @JsonProperty("outOfCoins")
    public void setOutOfCoins(LobbyPopup value){
        this.outOfCoins = value;
    }

    @JsonProperty("outOfCoins")
    public LobbyPopup getOutOfCoins(){
        return outOfCoins;
    }
}

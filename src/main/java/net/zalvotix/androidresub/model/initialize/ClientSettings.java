/*
 * Carries a flat set of numeric, boolean and string settings read from one JSON object. Each
 * property gets its JSON key from a @JsonProperty on the field, on the accessors, or on both.
 * autoCloseBonusGameSeconds has no annotation, so it uses Jackson's default name taken from its
 * accessors. There is no catch-all map, so keys this class does not declare are discarded on
 * reading. On writing, null strings are omitted but every primitive is always written.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ClientSettings {

    /**
     * These fields carry no annotation, so shareMessage and responseThresholdLog take the keys
     * "share_message" and "response_threshold_log" from their annotated accessors.
     */
    private String shareMessage;
    private long responseThresholdLog;
    private float autoCloseBonusGameSeconds;

    @JsonProperty("enableScratchCards")
    private boolean enableScratchCards;



    @JsonProperty("autoclose_level_up_seconds")
    private float autoCloseLevelUpSeconds;

    /**
     * Starts as true, so a payload that omits this key leaves the free button allowed; every other
     * boolean here starts false and every number starts at 0.
     */
    @JsonProperty("allow_free_button_in_lobby")
    private boolean allowFreeButtonInLobby = true;

    @JsonProperty("popup_background_color")
    private String popupBackgroundColor;

    @JsonProperty("lobby_free_show_wall")
    private boolean lobbyFreeShowWall;

    @JsonProperty("lobby_background_music")
    private String lobbyBackgroundMusic;

    /**
     * The field name begins with "is", but the key is pinned to "coin_based_iw" on the field and
     * on both accessors, so Jackson treats all three as one property.
     */
    @JsonProperty("coin_based_iw")
    private boolean isCoinBasedInstantWin;

    /**
     * These accessors and the field declared just below share the key
     * "autoclose_instant_win_interstitial_seconds", so Jackson merges them into one property;
     * where the field sits in the class makes no difference.
     */
    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public float getAutoCloseInstantWinInterstitialSeconds() {
        return autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public void setAutoCloseInstantWinInterstitialSeconds(float autoCloseInstantWinInterstitialSeconds) {
        this.autoCloseInstantWinInterstitialSeconds = autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    private float autoCloseInstantWinInterstitialSeconds;

    /**
     * This value and the next two are held as longs rather than floats, so only whole numbers
     * survive reading.
     */
    @JsonProperty("autochoose_bonus_game_seconds")
    private long autochooseBonusGameSeconds;

    @JsonProperty("initialize_load_screen_max_seconds")
    private long initialLoadScreenMaxSeconds;

    @JsonProperty("slot_machine_ad_delay")
    private long slotMachineAdDelay;

    @JsonProperty("tokens_only_payout")
    private boolean tokensOnlyPayout;

    /**
     * These two flags and the string below have no field annotation; their keys
     * "logs_enabled_android", "analytics_enabled_android" and "cash_share_message" come from the
     * annotated accessors.
     */
    private boolean logsEnabledAndroid;

    private boolean analyticsEnabledAndroid;

    private String cashShareMessage;

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }

    @JsonProperty("share_message")
    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    @JsonProperty("response_threshold_log")
    public long getResponseThresholdLog() {
        return responseThresholdLog;
    }

    @JsonProperty("response_threshold_log")
    public void setResponseThresholdLog(long responseThresholdLog) {
        this.responseThresholdLog = responseThresholdLog;
    }

    /**
     * The key stays camelCase as "enableScratchCards", unlike the snake_case keys used by the
     * other settings.
     */
    @JsonProperty("enableScratchCards")
    public boolean isEnableScratchCards() {
        return enableScratchCards;
    }

    @JsonProperty("enableScratchCards")
    public void setEnableScratchCards(boolean enableScratchCards) {
        this.enableScratchCards = enableScratchCards;
    }

    /**
     * This pair is unannotated, so Jackson derives the key "autoCloseBonusGameSeconds" from the
     * accessor names, and renaming either method changes the JSON key.
     */
    public float getAutoCloseBonusGameSeconds() {
        return autoCloseBonusGameSeconds;
    }

    public void setAutoCloseBonusGameSeconds(float autoCloseBonusGameSeconds) {
        this.autoCloseBonusGameSeconds = autoCloseBonusGameSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public float getAutoCloseLevelUpSeconds() {
        return autoCloseLevelUpSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public void setAutoCloseLevelUpSeconds(float autoCloseLevelUpSeconds) {
        this.autoCloseLevelUpSeconds = autoCloseLevelUpSeconds;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public boolean isAllowFreeButtonInLobby() {
        return allowFreeButtonInLobby;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public void setAllowFreeButtonInLobby(boolean allowFreeButtonInLobby) {
        this.allowFreeButtonInLobby = allowFreeButtonInLobby;
    }

    @JsonProperty("popup_background_color")
    public String getPopupBackgroundColor() {
        return popupBackgroundColor;
    }

    @JsonProperty("popup_background_color")
    public void setPopupBackgroundColor(String popupBackgroundColor) {
        this.popupBackgroundColor = popupBackgroundColor;
    }

    @JsonProperty("lobby_free_show_wall")
    public boolean isLobbyFreeShowWall() {
        return lobbyFreeShowWall;
    }

    @JsonProperty("lobby_free_show_wall")
    public void setLobbyFreeShowWall(boolean lobbyFreeShowWall) {
        this.lobbyFreeShowWall = lobbyFreeShowWall;
    }

    @JsonProperty("lobby_background_music")
    public String getLobbyBackgroundMusic() {
        return lobbyBackgroundMusic;
    }

    @JsonProperty("lobby_background_music")
    public void setLobbyBackgroundMusic(String lobbyBackgroundMusic) {
        this.lobbyBackgroundMusic = lobbyBackgroundMusic;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public long getAutochooseBonusGameSeconds() {
        return autochooseBonusGameSeconds;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public void setAutochooseBonusGameSeconds(long autochooseBonusGameSeconds) {
        this.autochooseBonusGameSeconds = autochooseBonusGameSeconds;
    }

    /**
     * The key is "initialize_load_screen_max_seconds" while the Java name says "initial"; the Java
     * side can be renamed freely because the annotation fixes the key.
     */
    @JsonProperty("initialize_load_screen_max_seconds")
    public long getInitialLoadScreenMaxSeconds() {
        return initialLoadScreenMaxSeconds;
    }

    @JsonProperty("initialize_load_screen_max_seconds")
    public void setInitialLoadScreenMaxSeconds(long initialLoadScreenMaxSeconds) {
        this.initialLoadScreenMaxSeconds = initialLoadScreenMaxSeconds;
    }

    @JsonProperty("slot_machine_ad_delay")
    public long getSlotMachineAdDelay() {
        return slotMachineAdDelay;
    }

    @JsonProperty("slot_machine_ad_delay")
    public void setSlotMachineAdDelay(long slotMachineAdDelay) {
        this.slotMachineAdDelay = slotMachineAdDelay;
    }

    @JsonProperty("coin_based_iw")
    public boolean isCoinBasedInstantWin() {
        return isCoinBasedInstantWin;
    }

    @JsonProperty("coin_based_iw")
    public void setCoinBasedInstantWin(boolean coinBasedInstantWin) {
        isCoinBasedInstantWin = coinBasedInstantWin;
    }

    @JsonProperty("tokens_only_payout")
    public boolean isTokensOnlyPayout() {
        return tokensOnlyPayout;
    }

    @JsonProperty("tokens_only_payout")
    public void setTokensOnlyPayout(boolean tokensOnlyPayout) {
        this.tokensOnlyPayout = tokensOnlyPayout;
    }

    @JsonProperty("logs_enabled_android")
    public boolean getLogsEnabledAndroid() {
        return logsEnabledAndroid;
    }

    @JsonProperty("logs_enabled_android")
    public void setLogsEnabledAndroid(boolean logsEnabledAndroid) {
        this.logsEnabledAndroid = logsEnabledAndroid;
    }


    @JsonProperty("analytics_enabled_android")
    public boolean getAnalyticsEnabledAndroid() {
        return analyticsEnabledAndroid;
    }

    @JsonProperty("analytics_enabled_android")
    public void setAnalyticsEnabledAndroid(boolean analyticsEnabledAndroid) {
        this.analyticsEnabledAndroid = analyticsEnabledAndroid;
    }

    @JsonProperty("cash_share_message")
    public String getCashShareMessage() {
        return cashShareMessage;
    }

    @JsonProperty("cash_share_message")
    public void setCashShareMessage(String cashShareMessage) {
        this.cashShareMessage = cashShareMessage;
    }
}

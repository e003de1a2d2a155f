package net.zalvotix.androidresub;

import android.text.TextUtils;

import com.leanplum.Leanplum;
import com.tapjoy.Tapjoy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.my.account.AuthState;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.state.PlayInterstitialAction;

/**
 * Static helpers over the current Initialize snapshot. Each getter tolerates Initialize.get()
 * returning null and falls back to a default, usually null.
 */
public class InitializeUtil {

    /**
     * Fallback response-time logging threshold in seconds, used when no client settings exist;
     * logTimeout compares whole seconds against it.
     */
    public static final long DEFAULT = 5;
    /**
     * Placeholder email value. It counts as having no email, compared case-insensitively.
     */
    public final static String NO_EMAIL = "NO_EMAIL";
    /**
     * Zero turns off the time gap between interstitials, because mayAdBeShown only checks the
     * last-shown time when the delay is above zero.
     */
    private static final int DEFAULT_AD_INTERSTITIAL_SECONDS_DELAY = 0;
    private final static String DEFAULT_AVATAR_IMAGE_URL = "http://cdn.example/images/avatars/1.png";


    public static String getUserId() {
        Initialize initialize = Initialize.get();
        // Returns an empty string, not null, before initialization.
        return initialize == null ? "" : initialize.getUserId();
    }

    public static boolean isUserGuest() {
        User user = getUser();
        // A missing user counts as a guest, and isUserAuthorized is the exact negation of this.
        return user == null || user.isGuest();
    }

    public static boolean isUserAuthorized(){
        User user = getUser();
        return user != null && !user.isGuest();
    }

    /**
     * Pushes a full attribute snapshot on every call. "Status" is only put for users with
     * purchases, so a non-payer's map has no Status key.
     */
    private static void updateLeanplumAttributes(User user) {
        Map<String, Object> attributes = new HashMap<>();

        attributes.put("Level", user.getLevel());
        if (user.getPurchaseMade() > 0) {
            attributes.put("Status", "VIP");
        }
        attributes.put("Purchases", user.getPurchaseMade());

        InitializationData initializationData = InitializeUtil.getInitializationData();
        attributes.put("Day Number", user.getDayNumber());

        attributes.put("Wins", DataStoreHolder.getAmountOfWins());
        attributes.put("Total Won", DataStoreHolder.getWonCashAmount());

        final AuthState authState = getUserAuthState(user);
        // GUEST, and any state not listed below, are reported as "guest".
        String registration = "guest";
        switch (authState) {
            case MOBILE: {
                registration = "mobile";
                break;
            }
            case FACEBOOK: {
                registration = "facebook";
                break;
            }
        }
        attributes.put("Registration", registration);

        attributes.put("Spins", user.getTotalSpins());

        attributes.put("Coins", user.getTokens());
        // Free scratches are the sum of the bonus and regular counts.
        attributes.put("FreeScratchAvailable", user.getScratchesBonus()+user.getScratchesRegular());
        attributes.put("FreeSpinsAvailable", user.getFreeSpinsCount());

        Leanplum.setUserAttributes(attributes);
    }


    public static void updateCashWon(long cashWon) {
        // The stored total is raised before updateUser, so the "Total Won" attribute it pushes
        // already includes this win.
        DataStoreHolder.increaseAndGetWonCashAmount(cashWon);
        updateUser();
    }

    public static void updateUser() {
        User user = getUser();
        if (user != null) {
            updateUser(user);
        }
    }

    /**
     * The user must be non-null because it is dereferenced below. Leanplum, Tapjoy and
     * DataStoreHolder are updated even when there is no Initialize to hold the user.
     */
    public static void updateUser(User user) {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setUser(user);
        }
        updateLeanplumAttributes(user);
        Tapjoy.setUserID(user.getUserid());
        Tapjoy.setUserLevel(user.getLevel());

        DataStoreHolder.update(user);
    }

    public static boolean hasUserEmail() {
        boolean result = false;
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            User user = initialize.getUser();
            if (user != null) {
                String email = user.getEmail();
                // Only a non-empty value other than the NO_EMAIL placeholder, in any case, counts
                // as an email.
                result = !TextUtils.isEmpty(email) && !NO_EMAIL.equalsIgnoreCase(email);
            }
        }
        return result;
    }

    public static String getEmail() {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            User user = initialize.getUser();
            if (user != null) {
                // Returns the raw value, which may be the NO_EMAIL placeholder.
                return user.getEmail();
            }
        }
        return null;
    }

    public static String getAvatarImageUrl() {
        User user = getUser();
        return getAvatarImageUrl(user);
    }

    /**
     * Order of precedence: the Facebook picture, then the stored avatar unless it is empty or
     * "NONE" in any case, then the default image.
     */
    public static String getAvatarImageUrl(IAvatarImageUrl iAvatarImageUrl) {
        if (iAvatarImageUrl == null) {
            return DEFAULT_AVATAR_IMAGE_URL;
        } else {
            String facebookName = iAvatarImageUrl.getFacebookName();
            if (!TextUtils.isEmpty(facebookName)) {
                // Asks for a 600x600 profile picture.
                return "http://graph.facebook.com/" + facebookName + "/picture?height=600&width=600";
            } else if (!TextUtils.isEmpty(iAvatarImageUrl.getAvatarUrl())
                    && !"NONE".equalsIgnoreCase(iAvatarImageUrl.getAvatarUrl())) {
                return Client.getImageURL(iAvatarImageUrl.getAvatarUrl());
            }
        }
        return DEFAULT_AVATAR_IMAGE_URL;
    }

    public static String getAvatarName() {
        User user = getUser();
        return user == null ? null : user.getAvatarUrl();
    }

    /**
     * A non-guest with a Facebook name is FACEBOOK; any other non-guest is MOBILE.
     * isUserMobileAuthorized and isUserFacebookAuthorized apply the same split.
     */
    public static AuthState getUserAuthState(User user) {
        if (user == null) {
            return AuthState.GUEST;
        }
        if (user.isGuest()) {
            return AuthState.GUEST;
        }
        String facebookId = user.getFacebookName();
        if (!TextUtils.isEmpty(facebookId)) {
            return AuthState.FACEBOOK;
        }
        return AuthState.MOBILE;
    }

    public static boolean isUserMobileAuthorized() {
        User user = getUser();
        return user != null && !user.isGuest() && TextUtils.isEmpty(user.getFacebookName());
    }

    public static boolean isUserFacebookAuthorized() {
        User user = getUser();
        return user != null && !user.isGuest() && !TextUtils.isEmpty(user.getFacebookName());
    }

    public static String getUserName() {
        User user = getUser();
        return user == null ? null : user.getUsername();
    }

    public static String getSharingText() {
        ClientSettings clientSettings = getClientSettings();
        return clientSettings != null ? clientSettings.getShareMessage() : null;
    }

    public static String getCashShareText() {
        ClientSettings clientSettings = getClientSettings();
        return clientSettings != null ? clientSettings.getCashShareMessage() : null;
    }

    public static InitializationData getInitializationData() {
        Initialize initialize = Initialize.get();
        return initialize == null ? null : initialize.getData();
    }

    public static LobbyPopup getOutOfCoinsPopUp() {
        InitializationData data = getInitializationData();
        return data == null ? null : data.getOutOfCoins();
    }

    public static ClientSettings getClientSettings() {
        InitializationData data = getInitializationData();
        return data == null ? null : data.getClientSettings();
    }

    public static long getResponseThresholdLog() {
        final ClientSettings clientSettings = getClientSettings();
        return clientSettings == null ? DEFAULT : clientSettings.getResponseThresholdLog();
    }

    /**
     * These overloads read from the Initialize passed in rather than the current one.
     */
    public static InitializationData getInitializationData(Initialize initialize) {
        return initialize == null ? null : initialize.getData();
    }

    public static ClientSettings getClientSettings(Initialize initialize) {
        InitializationData data = getInitializationData(initialize);
        return data == null ? null : data.getClientSettings();
    }

    private static int getAdInterstitialSecondsDelay() {
        InitializationData data = getInitializationData();
        return data != null ? data.getAdInterstitialSecondsDelay() : DEFAULT_AD_INTERSTITIAL_SECONDS_DELAY;
    }

    public static void setAdWasShown() {
        final DataSource dataSource = InstrumentedUtil.getDataSource();
        if (dataSource != null) {
            dataSource.setLastTimeAdWasShownMilis(System.currentTimeMillis());
        }
    }

    private static boolean mayLoadingScreenAdBeShown() {
        final InitializationData initializationData = getInitializationData();
        // With no initialization data the ad is allowed; the same holds for the home-screen and
        // in-game checks.
        return initializationData == null || initializationData.getLoadingScreenAd();
    }

    private static boolean mayHomeScreenAdBeShown() {
        final InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getHomeScreenAd();
    }

    private static boolean mayInGameAdBeShown() {
        final InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getInGameAd();
    }

    private static boolean mayAdTypeBeShown(PlayInterstitialAction action) {
        // Actions not listed here are always allowed.
        switch (action) {
            case OPEN_LOBBY: {
                if (!mayHomeScreenAdBeShown()) {
                    return false;
                }
                break;
            }
            case AFTER_ENTRIES: {
                if (!mayInGameAdBeShown()) {
                    return false;
                }
                break;
            }
            case GENERAL: {
                if (!mayLoadingScreenAdBeShown()) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Purchasers, users with ads off, and disabled ad types are refused; those checks are skipped
     * when there is no user. Then the delay is applied.
     */
    public static boolean mayAdBeShown(PlayInterstitialAction action) {
        final User user = getUser();
        if (user != null) {
            if (user.getPurchaseMade() > 0 || !user.getAdsAvailable() || !mayAdTypeBeShown(action)) {
                return false;
            }
        }
        final int adDelaySeconds = getAdInterstitialSecondsDelay();
        if (adDelaySeconds > 0) {
            final DataSource dataSource = InstrumentedUtil.getDataSource();
            if (dataSource != null) {
                long lastTimeAdWasShown = dataSource.getLastTimeAdWasShownMilis();
                if (lastTimeAdWasShown > 0) {
                    long diff = System.currentTimeMillis() - lastTimeAdWasShown;
                    // Integer division truncates to whole seconds. Example: with a 30 s delay and
                    // an ad shown 30.9 s ago, diff is 30, which is not > 30, so the ad is refused.
                    diff /= 1000;
                    return diff > adDelaySeconds;
                }
            }
        }
        // Reached when there is no delay, no data source, or no ad has been recorded yet (time <=
        // 0).
        return true;
    }

    public static User getUser() {
        Initialize initialize = Initialize.get();
        return initialize != null ? initialize.getUser() : null;
    }

    public static boolean isUserPayer(){
        User user = getUser();
        // A missing user counts as a payer.
        return user == null || user.getPurchaseMade() > 0;
    }

    public static LobbyPopup getFbRegPopUp() {
        InitializationData data = getInitializationData();
        return data == null ? null : data.getFbRegPop();
    }

    /**
     * Never returns null; it returns an empty list when data or items are absent.
     */
    public static List<InAppPurchaseItem> getInAppPurchaseItems() {
        InitializationData data = getInitializationData();
        if (data == null || data.getInAppPurchaseItems() == null) {
            return Collections.emptyList();
        } else {
            return data.getInAppPurchaseItems();
        }
    }

    /**
     * Keys are lower-cased codes. Purchase items map to their value, and game unlock codes map to
     * 0. Games are added second, so a shared code ends up at 0.
     */
    public static Map<String, Long> getSkues() {
        Map<String, Long> skues = new HashMap<>();
        for (InAppPurchaseItem purchaseItem : getInAppPurchaseItems()) {
            skues.put(purchaseItem.getITunesCode().toLowerCase(), (long) purchaseItem.getValue());
        }
        if (getGames() != null) {
            for (Game game : getGames()) {
                skues.put(game.getBuyIAP().toLowerCase(), 0L);
            }
        }
        return skues;
    }

    public static List<Game> getGames() {
        InitializationData data = getInitializationData();
        return data == null ? null : data.getGames();
    }

    /**
     * Case-insensitive id match, first match wins. Returns null for an empty id or when no games
     * are loaded.
     */
    public static Game getGameById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Game> games = getGames();
        if (games == null || games.isEmpty()) {
            return null;
        } else {
            for (Game game : games) {
                if (id.equalsIgnoreCase(game.getId())) {
                    return game;
                }
            }
        }
        return null;
    }

    /**
     * Copies only the unlocked flag from the new games onto existing game objects with the same
     * lower-cased id. New games are not added and the new data is not stored. Nothing happens
     * without old data.
     */
    public static void updateData(InitializationData data) {
        InitializationData oldData = getInitializationData();
        if (oldData != null) {
            Map<String, Game> newGames = new HashMap<>();
            for (Game game : data.getGames()) {
                newGames.put(game.getId().toLowerCase(), game);
            }
            for (Game game : oldData.getGames()) {
                Game newGame = newGames.get(game.getId().toLowerCase());
                if (newGame != null) {
                    game.setUnlocked(newGame.isUnlocked());
                }
            }
        }
    }

    public static void updateInstantWinnerClassicGame(String gameId) {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setInstantWinnerClassicGame(gameId);
        }
    }

    public static void updateInstantWinnerGame(String gameId) {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setInstantWinnerGame(gameId);
        }
    }

    public static boolean hasUserLeaderBoardBonus() {
        return false;
    }

    public static int increaseAndGetAmountOfWatchedRewardedVideos() {
        final int videosWatched = DataStoreHolder.increaseAndGetAmountOfWatchedRewardedVideos();
        final Map<String, Object> attributes = new HashMap<>();
        // The count is sent as a string, not a number.
        attributes.put("RewardedVideos", String.valueOf(videosWatched));

        Leanplum.setUserAttributes(attributes);
        return videosWatched;
    }

    public static int getAmountOfWatchedRewardedVideos() {
        return DataStoreHolder.get().getAmountOfWatchedRewardedVideos();
    }
}

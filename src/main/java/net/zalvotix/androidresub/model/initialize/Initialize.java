/*
 * Fetches the user's initialization answer from the server and, when it succeeds, warms the image
 * cache for the assets that answer names. doInitialization stores the progress listener and calls
 * create. create builds the request URL from device identifiers and any stored user id, and keeps
 * a SUCCESS answer in the shared static instance. It then runs preloadAssets, which ends in load
 * and afterLoad. Each preload is queued on a shared thread pool and advances a shared progress
 * counter as soon as it is queued, and other code reads the stored answer through get and the
 * static helpers.
 */
package net.zalvotix.androidresub.model.initialize;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

/**
 * Handle data from initializeuser webservice and download used images
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Initialize extends Root<Initialize> {
    private static final String TAG = "Initialize";
    public static final String PREF_KEY_SOUND_EFFECTS = "_sound_effects_";
    /**
     * Graphic values that contain this path, matched ignoring case, are skipped during preloading.
     */
    private static final String IOS_FOLDER_TAG = "/ios/";

    /**
     * Relative image paths, which preloadFetch passes together with the content endpoint to
     * Client.getImageURL.
     */
    public static String image_purchase_confirmation_repeat_buy = "newImages/purchase_confirmation_repeat_buy";
    public static String image_purchase_confirmation_new_buy = "newImages/purchase_confirmation_new_buy";
    public static String image_rewarded_video_button = "newImages/rewarded_video_button";
    public static String image_special_offers_button = "newImages/special_offers_button";
    public static String image_free_coins_reward = "newImages/free_coins_reward";
    public static String image_fb_connect_friends_button = "newImages/fb_connect_friends_button";
    public static String image_loading_game = "newImages/loading_frame";

    public static String image_loading_game_img_url_1 = "games2016/downloading_game_assets_april_17/";
    public static String image_loading_game_img_url_2 = "_game_downloading_april_17";

    /**
     * Builds a game's loading overlay path; e.g. id "abc" gives
     * "games2016/downloading_game_assets_april_17/abc_game_downloading_april_17".
     */
    private static String getImageGameUrlOverlay(String id) {
        return image_loading_game_img_url_1 + id + image_loading_game_img_url_2;
    }

    private Map<String, Object> additionalProperties = new HashMap<>();
    @JsonProperty("data")
    private InitializationData data;

    /**
     * Added to currentProgress for each queued preload; the listener receives currentProgress
     * times 0.01, so every two preloads add 0.01.
     */
    private static final float progressStep = 0.5f;
    /**
     * Last SUCCESS answer from create; volatile so threads reading it through get see the latest
     * write.
     */
    private static volatile Initialize sInitializedUser;
    /**
     * Shared pool sized to the processor count for Glide preloads; doInitialization shuts it down
     * once create returns.
     */
    private static ExecutorService sPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    protected Initialize() {
        super(RespCode.INITIALIZE);
    }

    /**
     * Precondition: listener must already be set, as doInitialization does; it is called before
     * any network work. Returns the server's answer, or null without one; only a SUCCESS answer
     * is kept as the shared instance, and a FAILURE reaches the caller with its status.
     */
    public static Initialize create(Context context) {
        // Resets the counter that complete adds to, so a repeated call restarts progress from
        // zero.
        currentProgress = 0;
        Initialize initializeData = null;
        listener.onProgress(0.01f);

        // The device id is a "xxxx-xxxx-xxxx-xxxx" hash string from getUniqueID, while the Android
        // ID is sent as read, or as "NoAID".
        String gdeviceId = getDeviceId(context);
        String gandId = getAndroidID(context);

        String muserId = ZalvoTixApplication.APP
                .getAppPreferences().getString("_user_id_", null);

        String url;

        // Without a stored user id the request carries only device data; otherwise
        // initialize_user_url adds the stored id as well.
        if (TextUtils.isEmpty(muserId)) {
            url = context.getString(R.string.initialize_url,
                    Root.getServerEndpoint(), gdeviceId, gandId, Constants.getVersion());
        } else {
            url = context.getString(R.string.initialize_user_url,
                    Root.getServerEndpoint(), gdeviceId, muserId, gandId, Constants.getVersion());
        }

        // trackAndroid reads the previously stored answer, so this event is sent only when an
        // earlier answer enabled Android logs.
        if (trackAndroid()) {
            FirebaseWrapper.get(context).track("init", AnalyticsProvider.mapOf(
                    "time", String.valueOf(LocalDateTime.now()), "url", url
            ));
        }

        Log.d(TAG, "create url:  " + url);

        Initialize bundleInitialize = new Initialize().get(url, false, false);
        // Only a SUCCESS status replaces the shared instance; it must be set before the preloads
        // because afterLoad reads it through get rather than taking the bundle.
        if (bundleInitialize != null && "SUCCESS".equalsIgnoreCase(bundleInitialize.getStatus().getStatusCode())) {
            initializeData = sInitializedUser = bundleInitialize;

            User user = bundleInitialize.getUser();
            if (user != null) {
                Log.d(TAG, "User:" + user.getUserid());
                // Assets are preloaded only for an answer with a non-empty user id; otherwise
                // progress stays at its initial value.
                if (!TextUtils.isEmpty(user.getUserid())) {
                    preloadAssets(bundleInitialize, context);
                }
            }

            InAnalytics analytics = InAnalytics.getInstance(context);
            analytics.logEvent("AppLaunched");
        }

        return bundleInitialize;
    }

    /**
     * An empty from leaves url unchanged, for values that need no endpoint resolution. The Glide
     * preload runs on sPool, so this returns at once. complete runs in finally, so progress
     * advances once per call even when submit throws, for example after the pool has been shut
     * down.
     */
    private static void preloadFetch(Context context, final String from, String url) {
        if (!from.isEmpty()) {
            url = Client.getImageURL(from, url);
        }

        final String finalUrl = url;

        String logAction = "loading";

        Log.d(TAG, logAction + " start: " + url);

        try {
            sPool.submit(() ->
                    Glide.with(context)
                            .load(Uri.parse(finalUrl))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .preload());
        } catch (Exception e) {
            Log.e(TAG, "preloadFetch error: " + url, e);
        } finally {
            Log.d(TAG, logAction + " end: " + url);
            complete();
        }
    }

    /**
     * After n calls the reported progress is n * 0.5 * 0.01; e.g. 20 preloads report 0.1. It is
     * called from preloadFetch on the thread that runs create.
     */
    private static void complete() {
        currentProgress += progressStep;
        listener.onProgress(currentProgress * 0.01f);
    }

    private static void preloadAssets(Initialize bundle, Context context) {
        final InitializationData data = bundle.getData();

        if (data == null) {
            return;
        }

        // Orders lobby ads by ascending index, with equal indexes keeping their order because
        // Collections.sort is stable; the LOBBY AD loop below preloads them in this order.
        Collections.sort(bundle.getData().getLobbyGameAds(), new Comparator<LobbyGameAd>() {
            public int compare(LobbyGameAd o1, LobbyGameAd o2) {
                if (o1.getIndex() > o2.getIndex()) {
                    return 1;
                }
                if (o1.getIndex() < o2.getIndex()) {
                    return -1;
                }
                return 0;
            }
        });

        final String from = data.getContentEndpoint();

        preloadFetch(context, from, image_rewarded_video_button);
        preloadFetch(context, from, image_special_offers_button);
        preloadFetch(context, from, image_free_coins_reward);
        preloadFetch(context, from, image_loading_game);

        final BackgroundImages imagesSet = data.getBackgroundImages();

        preloadFetch(context, from, imagesSet.getPop());
        preloadFetch(context, from, image_purchase_confirmation_new_buy);
        preloadFetch(context, from, image_purchase_confirmation_repeat_buy);
        preloadFetch(context, from, imagesSet.getSplash4());
        preloadFetch(context, from, imagesSet.getSplash5());
        preloadFetch(context, from, imagesSet.getBar_background());
        preloadFetch(context, from, imagesSet.getLobbyFooterButton() + ".9");
        preloadFetch(context, from, imagesSet.getLobbyFooterButtonHit() + ".9");

        //SALES AND OFFERS
        String offerID = "weekly_1000";
        // An empty from makes preloadFetch use the value from getImageUrlById unchanged; each
        // offer also has an "_info" image.
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        preloadFetch(context, "", data.getImageUrlById(context, offerID + "_info"));

        offerID = "daily_100";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        preloadFetch(context, "", data.getImageUrlById(context, offerID + "_info"));

        offerID = "daily_100_primetime";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        preloadFetch(context, "", data.getImageUrlById(context, offerID + "_info"));

        offerID = "super_10000";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        preloadFetch(context, "", data.getImageUrlById(context, offerID + "_info"));

        offerID = "super_coming_soon";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        preloadFetch(context, "", data.getImageUrlById(context, offerID + "_info"));

        offerID = "scratchcard_inverntory_bg";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));
        offerID = "scratch_card_inventory_guest_bg";
        preloadFetch(context, "", data.getImageUrlById(context, offerID));


        data.setBackgroundImages(imagesSet);

        // HOW IT WORK
        final List<String[]> howImages = new ArrayList<>();
        // Copies the first two entries of each pair into a new list that replaces the original,
        // and preloads the first entry as an image path.
        for (final String[] k : data.getHiwImages()) {
            howImages.add(new String[]{k[0], k[1]});
            preloadFetch(context, from, k[0]);
        }

        data.setHiwImages(howImages);

        // LOBBY AD
        for (LobbyGameAd entity : data.getLobbyGameAds()) {
            preloadFetch(context, from, entity.getImageName());
        }


        // GRAPHIC
        for (Graphic graphic : data.getGraphics()) {
            // Blank values are skipped first, then ids in IGNORED_RESOURCES_NAME_LIST, then values
            // under an "/ios/" folder; anything left is preloaded.
            if (!graphic.getGraphicValue().trim().equals("")) {
                String currentID = graphic.getGraphicId();

                if (Constants.IGNORED_RESOURCES_NAME_LIST.contains(currentID)) {
                    Log.d("IGNORED_RESOURCES", "not currect id: " + currentID);
                    continue;
                }

                String grapValue = graphic.getGraphicValue();
                if (!TextUtils.isEmpty(grapValue) && !StringUtils.containsIgnoreCase(grapValue, IOS_FOLDER_TAG)) {
                    preloadFetch(context, from, grapValue);
                } else {
                    Log.d(TAG, "Filtered out iOS image: " + grapValue);
                }
            }
        }

        preloadFetch(context, from, data.getGraphicById("iwUnregisteredImage_android"));
        preloadFetch(context, from, data.getGraphicById("iwClassicUnregisteredImage_android"));
        preloadFetch(context, from, data.getGraphicById("iwConnectedImage_android"));
        preloadFetch(context, from, data.getGraphicById("iwClassicConnectedImage_android"));

        preloadFetch(context, from, data.getBonusWheelValuesImage());

        preloadFetch(context, from, data.getMessages().getIapGridImage());
        // Both sweep images sit under the user's monthly prize prefix; e.g. prefix "p" gives
        // "p/sweepinfo_lock" and "p/sweepinfo".
        preloadFetch(context, from, bundle.getUser().getMonthlyPrizePrefix() + "/sweepinfo_lock");
        preloadFetch(context, from, bundle.getUser().getMonthlyPrizePrefix() + "/sweepinfo");

        String urlFacebookWelcome = data.getMessages().getFbWelcomeImageAndroid();
        if (urlFacebookWelcome != null && urlFacebookWelcome.length() > 0) {
            preloadFetch(context, from, data.getMessages().getFbWelcomeImageAndroid());
        }

        load(bundle, context);
    }

    /**
     * Sorts games by ascending level. For each game with an id, it fills in the image set and zip
     * URL and preloads the icon, loading overlay, previews and intro, and unlocked games get the
     * overlay queued again. Heroes with an image name are preloaded and get that name as their
     * image URL.
     */
    private static void load(Initialize bundle,
                             Context context) {
        final List<Game> games = bundle.getData().getGames();
        final String from = bundle.getData().getContentEndpoint();

        if (games != null) {
            Collections.sort(games, new Comparator<Game>() {
                public int compare(Game o1, Game o2) {
                    // Subtracting levels gives ascending order; e.g. levels 5 and 2 yield 3, which
                    // places the level 2 game first.
                    return o1.getLevel() - o2.getLevel();
                }
            });
        }
        if (games != null) {
            for (final Game game : games) {
                if (!TextUtils.isEmpty(game.getId())) {
                    preloadFetch(context, from, "games2016/" + game.getId() + "/" + game.getId());

                    // The image set and zip URL are stored on the game object itself, so later
                    // readers of the shared answer see them.
                    game.setImageUrls(getImageGameForSet(game.getId()));
                    game.setGameZipUrl(Client.getGameLoadUrl(from, game.getId()));

                    preloadFetch(context, from, game.getImageUrls().getMainIcon());

                    loadingGameImage(context, from, game.getId());

                    if (game.isUnlocked()) {
                        final String gameImage = getImageGameUrlOverlay(game.getId());
                        preloadFetch(context, from, gameImage);
                    }
                }
            }
        }
        final List<LobbyHero> heroes = bundle.getData().getLobbyHeros();


        if (heroes != null) {
            for (final LobbyHero hero : heroes) {
                if (!TextUtils.isEmpty(hero.getImageName())) {
                    // The raw image name is stored as the hero's image URL and then fetched again
                    // through getImageUrl.
                    final String url = hero.getImageName();
                    preloadFetch(context, from, url);

                    hero.setImageUrl(url);
                    preloadFetch(context, from, hero.getImageUrl());
                }
            }
        }

        afterLoad(context, from);
    }

    /**
     * Builds a game's image paths from its id; e.g. id "x" gives main icon "games2016/x/x" and 17
     * animated frames: "games2016/x/x", then "games2016/x/x-1" through "games2016/x/x-16".
     */
    private static Game.ImageUrls getImageGameForSet(final String id) {
        final Game.ImageUrls imageUrls = new Game.ImageUrls();

        final String mainIcon = "games2016/" + id + "/" + id;

        imageUrls.setMainIcon(mainIcon);
        imageUrls.setLoadingImage(Initialize.getImageGameUrlOverlay(id));
        imageUrls.setWallImage1("games2016/" + id + "/" + id + "_preview1");
        imageUrls.setWallImage2("games2016/" + id + "/" + id + "_preview2");

        imageUrls.getAnimatedIconImages().add(mainIcon);
        for (int i = 1; i <= 16; i++) {
            imageUrls.getAnimatedIconImages().add(mainIcon + "-" + i);
        }

        return imageUrls;
    }

    private static void loadingGameImage(Context context, String from, final String id) {
        final String gameImage = Initialize.getImageGameUrlOverlay(id);
        preloadFetch(context, from, gameImage);
        preloadFetch(context, from, "games2016/" + id + "/" + id + "_preview1");
        preloadFetch(context, from, "games2016/" + id + "/" + id + "_preview2");
        preloadFetch(context, from, "games2016/" + id + "/" + id + "_loading_intro");
    }

    /**
     * Works on the shared instance rather than a passed bundle, and returns when none is stored.
     * It sets the next level-up image from the user's level, e.g. level 4 gives
     * "levelups/level_up_5". It then preloads the lobby popup and each in-app purchase image,
     * copying the image name into that item's image URL.
     */
    public static void afterLoad(Context context, final String from) {
        final Initialize initialize = Initialize.get(true);
        if (initialize == null) {
            return;
        }
        final InitializationData data = initialize.getData();

        data.getMessages().setNextLevelUpImage("levelups/level_up_" + (initialize.getUser().getLevel() + 1));

        if (data.getLobbyPopup() != null) {
            preloadFetch(context, from, data.getLobbyPopup());
        }

        final List<InAppPurchaseItem> iaps = initialize.getData().getInAppPurchaseItems();
        if (iaps != null) {
            for (final InAppPurchaseItem inAppPurchaseItem : iaps) {
                if (!TextUtils.isEmpty(inAppPurchaseItem.getImageName())) {
                    preloadFetch(context, from, inAppPurchaseItem.getImageName());
                    inAppPurchaseItem.setImageUrl(inAppPurchaseItem.getImageName());
                }
            }
        }
    }

    /**
     * The flag has no effect; the result is the same as get().
     */
    public static Initialize get(boolean waitLoad) {
        return get();
    }

    /**
     * A missing answer or a missing user counts as a guest.
     */
    public static boolean isUserGuest() {
        Initialize init = Initialize.get(true);

        if (init != null) {
            final User user = init.getUser();
            if (user != null) {
                return user.isGuest();
            }
        }
        return true;
    }

    public static Initialize get() {
        return sInitializedUser;
    }

    private static float currentProgress;
    private static ProgressUseCase.ProgressListener listener;

    /**
     * The listener must be stored before create, which reports progress right away. Any exception
     * from create is logged and yields null. The pool is shut down in every case: queued preloads
     * still run, but the pool accepts no new tasks afterwards.
     */
    public static Initialize doInitialization(Context context, final ProgressUseCase.ProgressListener progressListener) {
        final Initialize initialize;

        listener = progressListener;

        try {
            initialize = create(context);
        } catch (Exception e) {
            Log.d(TAG, "doInitialization: " + e);
            return null;
        } finally {
            sPool.shutdown();
        }

        return initialize;
    }

    /**
     * Falls back to "NoAID" when the setting is null or the lookup throws.
     */
    public static String getAndroidID(Context context) {
        String androidID = "NoAID";

        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidID == null) {
                androidID = "NoAID";
            }
        } catch (Exception e) {
        }

        return androidID;
    }

    public static String getDeviceId(Context context) {
        return getUniqueID(context);
    }

    /**
     * Joins hashes of the Android ID and the telephony device id, each with a default when
     * missing, into four groups of four hex digits; e.g. hashes 255 and -1 give
     * "0000-00ff-ffff-ffff". If formatting throws, a fixed fallback string is returned.
     */
    private static String getUniqueID(Context context) {
        String asTwoPartUUID = "0",
                androidID = "NoAID",
                deviceID = "NoTID";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            deviceID = telephonyManager.getDeviceId();
            if (deviceID == null) {
                deviceID = "NoTID";
            }

        } catch (Exception e) {
        }

        androidID = getAndroidID(context);

        try {
            asTwoPartUUID = asUUIDFormat(androidID.hashCode()) + "-" + asUUIDFormat(deviceID.hashCode());
        } catch (Exception e) {
            asTwoPartUUID = "0000-1111-2222-3333";
        }

        return asTwoPartUUID;
    }

    /**
     * Left-pads the hex form to 8 digits, inserts "-" before every fourth digit counted from the
     * right, then strips the leading "-"; e.g. 255 gives "ff", then "000000ff", then "0000-00ff".
     * Negative numbers already have 8 digits, e.g. -1 gives "ffff-ffff".
     */
    private static String asUUIDFormat(int number) {
        String value = Integer.toHexString(number);

        char[] cs = new char[8 - value.length()];
        Arrays.fill(cs, '0');
        value = new String(cs) + value;

        String asUUIDFormat = "";
        int counter = 0;

        for (int i = value.length() - 1; i >= 0; i--) {
            counter++;
            asUUIDFormat = value.substring(i, i + 1) + asUUIDFormat;

            if (counter == 4) {
                counter = 0;
                asUUIDFormat = "-" + asUUIDFormat;
            }
        }

        if (asUUIDFormat.startsWith("-")) {
            asUUIDFormat = asUUIDFormat.substring(1);
        }

        return asUUIDFormat;
    }

    /**
     * True only when the answer names an instant winner game whose id equals the game's id;
     * isIwClassicGame does the same with the classic id.
     */
    public static boolean isIwPremiumGame(final Initialize initializationInfo,
                                          final Game game) {
        return initializationInfo.getInstantWinnerGame() != null && initializationInfo.getInstantWinnerGame().equals(game.getId());
    }

    public static boolean isIwClassicGame(final Initialize initializationInfo,
                                          final Game game) {
        return initializationInfo.getInstantWinnerClassicGame() != null && initializationInfo.getInstantWinnerClassicGame().equals(game.getId());
    }

    /**
     * False unless a stored answer has data whose client settings turn on Android logging.
     */
    public static boolean trackAndroid() {
        final Initialize initialize = Initialize.get(true);
        if (initialize != null) {
            final InitializationData d = initialize.getData();
            if (d != null) {
                final ClientSettings clientSettings = d.getClientSettings();

                return clientSettings != null && clientSettings.getLogsEnabledAndroid();
            }
        }

        return false;
    }

    /**
     * Defaults to enabled when the preference was never set; the setter writes with apply, which
     * commits asynchronously.
     */
    public boolean isSoundEffectsEnabled() {
        return ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_SOUND_EFFECTS, true);
    }

    public void setSoundEffectsEnabled(boolean isSoundEffectsEnabled) {
        ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(PREF_KEY_SOUND_EFFECTS, isSoundEffectsEnabled).apply();
    }

    /**
     * @return found game or null if not any
     */
    public Game getGameForGameId(String gameId) {
        // A linear scan that returns the first game whose id equals gameId; it expects data and
        // its games list to be set.
        for (Game g : data.getGames()) {
            if (g.getId().equals(gameId)) {
                return g;
            }
        }
        return null;
    }

    public String getUserId() {
        // Null when the answer carries no user.
        return user != null ? user.getUserid() : null;
    }

    public InitializationData getData() {
        return data;
    }

}

/*
 * Base type for game server responses: a shared Jackson mapper turns a GET response body into an
 * instance of the subclass, which carries status, user, lobby and game data. getStandardWithParams
 * builds a request URL from the string resource a subclass names in getUrlResourceId, then hands
 * it to get, which runs the call and parses the body. When the parsed status is SUCCESS, get also
 * saves the user id in app preferences and copies ad settings from Initialize data into STWInAds.
 * It then posts the user to Initialize on the main thread and sets the analytics user id.
 */
package net.zalvotix.androidresub.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.DataStoreHolder;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.model.initialize.gameIAP;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Root<T> {

    /**
     * One mapper is shared by all subclasses and configured once in the static block below; get
     * reads every response through it.
     */
    private static final ObjectMapper sObjectMapper;

    /**
     * Passed to InstrumentedUtil when logging request timing and non-200 status codes; when null,
     * status codes are not logged.
     */
    private final RespCode respCode;

    /**
     * Bound to the main looper, so runnables given to postToUiThread run on the UI thread.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    static {
        sObjectMapper = new ObjectMapper();
        // The mapper must not close the response stream itself; get closes the response body in
        // its finally block.
        sObjectMapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        // Fields in the server JSON with no matching property are ignored instead of failing the
        // parse.
        sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // When serializing, null properties are left out.
        sObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Implicit property names go through JsonPropertyNamingStrategy, so a field named mValue
        // maps to Value.
        sObjectMapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
    }

    /**
     * Shared-preferences key under which get saves the user id from each successful response.
     */
    public static final String PREF_KEY_USER_ID = "_user_id_";

    /**
     * client is kept only for logging in get and may be null.
     */
    protected Root(RespCode client) {
        respCode = client;
    }

    public static ObjectMapper getMapper() {
        return sObjectMapper;
    }

    @JsonProperty("status")
    protected Status status;

    @JsonProperty("user")
    protected User user;

    @JsonProperty("dailyBonus")
    private DailyBonus dailyBonus;

    @JsonProperty("levelUp")
    private LevelUp levelUp;

    @JsonProperty("lobbyPopup")
    private LobbyPopup lobbyPopup;

    @JsonProperty("instantWinnerGame")
    private String instantWinnerGame;

    @JsonProperty("instantGameEndTimeMillis")
    private long instantGameEndTimeMillis;

    @JsonProperty("instantWinnerClassicGame")
    private String instantWinnerClassicGame;

    @JsonProperty("gameIAP")
    private gameIAP gameIAP;

    @JsonProperty("iapNoPurchasePopup")
    private LobbyPopup iapNoPurchasePopup;

    @JsonProperty("iapNoPurchasePopup")
    public LobbyPopup getIapNoPurchasePopup() {
        return iapNoPurchasePopup;
    }

    @JsonProperty("iapNoPurchasePopup")
    public void setIapNoPurchasePopup(LobbyPopup iapNoPurchasePopup) {
        this.iapNoPurchasePopup = iapNoPurchasePopup;
    }

    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        this.user = user;
    }

    @JsonProperty("status")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("dailyBonus")
    public DailyBonus getDailyBonus() {
        return dailyBonus;
    }

    @JsonProperty("levelUp")
    public LevelUp getLevelUp() {
        return levelUp;
    }

    @JsonProperty("lobbyPopup")
    public LobbyPopup getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(LobbyPopup lobbyPopup) {
        this.lobbyPopup = lobbyPopup;
    }

    @JsonProperty("instantWinnerGame")
    public String getInstantWinnerGame() {
        return instantWinnerGame;
    }

    @JsonProperty("instantWinnerGame")
    public void setInstantWinnerGame(String instantWinnerGame) {
        this.instantWinnerGame = instantWinnerGame;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public long getInstantGameEndTimeMillis() {
        return instantGameEndTimeMillis;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public void setInstantGameEndTimeMillis(long instantGameEndTimeMillis) {
        this.instantGameEndTimeMillis = instantGameEndTimeMillis;
    }

    @JsonProperty("instantWinnerClassicGame")
    public String getInstantWinnerClassicGame() {
        return instantWinnerClassicGame;
    }

    @JsonProperty("instantWinnerClassicGame")
    public void setInstantWinnerClassicGame(String instantWinnerClassicGame) {
        this.instantWinnerClassicGame = instantWinnerClassicGame;
    }

    @JsonProperty("gameIAP")
    public gameIAP getGameIAP() {
        return gameIAP;
    }

    @JsonProperty("gameIAP")
    public void setGameIAP(gameIAP gameIAP) {
        this.gameIAP = gameIAP;
    }

    /**
     * Formats the subclass's string resource with positional args: endpoint, device id, stored
     * user id, each extra param, then the app version. For params {"42"} the array has 5 entries,
     * [endpoint, deviceId, userId, "42", version], so the resource must expect params.length + 4
     * arguments in that order.
     */
    public T getStandardWithParams(Context context, boolean longRequestTimeout, boolean disableCache, String... params) {
        final int urlResourceId = getUrlResourceId();
        if (urlResourceId == 0) {
            // The base getUrlResourceId returns 0, so any subclass that calls this must override
            // it.
            throw new IllegalStateException("getUrlResourceId should not return 0.");
        }
        final String url;
        // Format args: endpoint, device id, user id, params..., app version
        Object[] args = new Object[4 + params.length];
        args[0] = getServerEndpoint();
        String deviceId = Initialize.getDeviceId(context);
        args[1] = deviceId;
        String userId = DataStoreHolder.get().getUserId();
        args[2] = userId;

        // Params fill slots 3 onward; i ends one past the last param, which is where the version
        // goes.
        int i = 3;
        for (String param : params) {
            args[i++] = param;
        }
        args[i] = Constants.getVersion();
        url = context.getString(urlResourceId, args);

        return get(url, longRequestTimeout, disableCache);
    }

    /**
     * Returning 0 means no URL resource, and getStandardWithParams throws on it.
     */
    protected int getUrlResourceId() {
        return 0;
    }

    public static String getServerEndpoint() {
        return "https://api.slots.example/gameserver/webresources";
    }

    /**
     * Returns the parsed response, or null when no client is available, the body is null, or
     * reading or parsing throws an IOException. The result is returned even when its status is not
     * SUCCESS; only the side effects depend on that.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public T get(String url, boolean longRequestTimeout, boolean disableCache) {
        final SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        final OkHttpClient client = Client.get(longRequestTimeout, disableCache);
        if (null == client) {
            return null;
        }

        Call httpCall = client.newCall(new Request.Builder()
                .get()
                .url(url)
                .build());

        Response response = null;
        // Stays -1 if execute throws before a response exists, so the finally block logs that
        // value as the connection code.
        int statusCode = -1;
        final RespCode respCode = this.respCode;
        try {
            long startMs = System.currentTimeMillis();
            // Runs the call synchronously through Firebase Performance instrumentation, blocking
            // the calling thread until the response arrives.
            response = FirebasePerfOkHttpClient.execute(httpCall);

            InstrumentedUtil.logTimeout(startMs, this.respCode);

            statusCode = response.code();
            if (null != response.body()) {
                // getResponseClass defaults to the runtime class of this object, so the body
                // becomes a fresh instance of the same subclass; the cast below relies on T being
                // a Root subclass.
                final T result = getMapper().readValue(response.body().byteStream(), getResponseClass());
                final Root<?> root = (Root<?>) result;
                // The status code is compared case-insensitively; a missing status skips all side
                // effects, but the result is still returned.
                if (null != root.status && "SUCCESS".equalsIgnoreCase(root.status.getStatusCode())) {
                    final User user = root.getUser();
                    // apply() writes the preference asynchronously.
                    prefs.edit().putString(PREF_KEY_USER_ID, user.getUserid()).apply();

                    final Initialize initialize = Initialize.get(true);
                    final STWInAds ads = STWInAds.getInstance();
                    if (initialize != null) {
                        InitializationData data = initialize.getData();
                        // Each ad placement takes its server flag from the matching
                        // InitializationData field; the gameplay interval and the entry count
                        // follow.
                        ads.setServerAvailableForPlace(STWInAds.TypeAd.OnRunGame, data.getLoadingScreenAd());
                        ads.setServerAvailableForPlace(STWInAds.TypeAd.InGameplay, data.getInGameAd());
                        ads.setServerAvailableForPlace(STWInAds.TypeAd.ReturnToLobby, data.getHomeScreenAd());
                        ads.setServerAvailableForPlace(STWInAds.TypeAd.AfterEntries, data.getAdAfterEntries());

                        ads.runGameplayAdsMinutes = data.getInGameAdMinutes();
                        ads.showAfterXEntries = data.getAdAfterEntriesNeed();

                        // Initialize's user is updated on the main thread through the handler, not
                        // on this network thread.
                        postToUiThread(() -> initialize.setUser(user));

                        // The analytics user id is set only when InstrumentedUtil supplies a
                        // context.
                        final Context context = InstrumentedUtil.get();
                        if (context != null) {
                            AnalyticsProvider.get((Application) context.getApplicationContext()).setUserId(user.getUserid());
                        }
                    }
                }
                return result;
            }
        } catch (IOException ex) {
            // Only IOException is caught; other exceptions propagate once the finally block has
            // run.
            IOUtils.log("ROOT", "Got parsing exception", ex);
        } finally {
            if (null != response) {
                // Closed here because the mapper was configured not to close the stream.
                IOUtils.close(response.body());
            }
            // Any code other than 200, including -1 from a failed call, is logged when a RespCode
            // was given.
            if (statusCode != 200 && null != respCode) {
                InstrumentedUtil.logConnectionCode(this.respCode, statusCode);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected Class<T> getResponseClass() {
        // Assumes the subclass's own class is its response type T; a subclass whose T differs must
        // override this.
        return (Class<T>) this.getClass();
    }

    protected void postToUiThread(Runnable runnable) {
        // Thread.interrupted() also clears the interrupt flag; if the thread was interrupted, the
        // runnable is dropped rather than posted.
        if (Thread.interrupted()) {
            return;
        }
        uiThreadHandler.post(runnable);
    }
}

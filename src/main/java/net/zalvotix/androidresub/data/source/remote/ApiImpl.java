/*
 * Implements the app's remote calls on top of OkHttp. Each public method gathers identity values:
 * the user id from the DataSource or from preferences, device and Android ids from Initialize, and
 * the version from Constants. It then builds a GET or POST against the game server or the Cognito
 * domain, and runs it synchronously through FirebasePerfOkHttpClient.execute so the call is
 * traced. Bodies are parsed by one shared Jackson ObjectMapper. When a reply reports "SUCCESS" and
 * carries a User, that user goes to InitializeUtil.updateUser on the main thread via
 * postToUiThread. Calls block and throw IOException, so on Android they must run off the main
 * thread.
 */
package net.zalvotix.androidresub.data.source.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.IResponse;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.PhoneResponseModel;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.UpdateNameResponseModel;
import net.zalvotix.androidresub.cognito.CognitoTokenModel;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesClickResponseModel;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.facebook.SetFriendsRefreshModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;
import net.zalvotix.androidresub.lobby.my.account.RemoveEmailResponseModel;
import net.zalvotix.androidresub.lobby.my.account.SetAvatarResponseModel;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.model.JsonPropertyNamingStrategy;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;

/**
 * The application Context is held only weakly. Methods that check it return null once it is gone;
 * those that don't check pass it straight to Initialize and resource lookups.
 */
public class ApiImpl implements Api {

    /**
     * Content type for the POST bodies built from a Gson JsonObject, as in setAccount and the
     * mobile account calls.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String FORMAT_UTF_8 = "utf-8";

    private static final String EMPTY = "";

    /**
     * A single mapper reads every response model in this class, so the configuration in the
     * initializer below applies to all of them.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    {
        // With AUTO_CLOSE_SOURCE off, readValue leaves the response byte stream open after
        // parsing, so closing is up to the caller. token and log do this by closing the Response
        // in try-with-resources.
        mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        // JSON property names are mapped to model fields by the rules in
        // JsonPropertyNamingStrategy for every model this mapper reads.
        mapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
    }

    private static final String CLIENT_ID_PARAM = "client_id";

    private static final String REDIRECT_URI_PARAM = "redirect_uri";

    private static final String GRANT_TYPE_PARAM = "grant_type";

    private static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

    private static final String CODE_PARAM = "code";

    private static final String PASSWORD_HASH_PARAM = "passwordhash";

    private static final String COGNITO_OAUTH2_TOKEN_PATH = "/oauth2/token";

    private static final String TOKEN_PARAM = "token";

    private static final String SCOPE_PARAM = "scope";

    private static final String COGNITO_LOGIN_PATH = "/login";

    private static final String CONNECTION_PARAM = "connection";

    private static final String CLIENT_SECRET_PARAM = "client_secret";

    private static final String SID_PARAM = "sid";

    private static final String VERSION_PARAM = "version";

    private static final String USER_ID_PARAM = "userid";

    private static final String DEVICE_ID_PARAM = "deviceid";

    private static final String DEVICE_TYPE_PARAM = "devicetype";

    private static final String ANDROID_ID_PARAM = "androidid";

    private static final String DEVICE_TYPE_ANDROID = "android";

    private static final String GRAPHIC_ASSET_LIST_PATH = "/graphicasset/getAssetList";

    private static final String ACCOUNT_UPDATE_EMAIL_PATH = "/account/updateEmail";

    private static final String EMAIL_PARAM = "email";

    private static final String ACCOUNT_UNLINKEMAIL_PATH = "/account/unlinkemail";

    private static final String ACCOUNT_UPDATE_PAYPAL_PATH = "/account/updatePaypal";

    private static final String UPDATE_FULLNAME_PATH = "/account/updateFullname";

    private static final String FULLNAME_PARAM = "fullname";

    private static final String PAYPAL_PARAM = "paypal";

    public static final String IN_APP_ANDROID_GET_PURCHASES_PATH = "/inappandroid/getPurchases";

    public static final String IN_APP_ANDROID_PATH = "/inappandroid";

    public static final String IN_APP_ANDROID_V3_PATH = "/inappandroid/v3";

    private static final String AVATARS_SET_PATH = "/avatars/set";

    private static final String AVATAR_PARAM = "avatar";

    private static final String AVATARS_LIST_PATH = "/avatars/list";

    private static final String LEADER_BOARD_PATH = "/leaderboard";

    /**
     * Derived from LEADER_BOARD_PATH, giving "/leaderboard/info". The user and claim paths below
     * are built the same way.
     */
    private static final String LEADER_BOARD_INFO_PATH = LEADER_BOARD_PATH + "/info";

    private static final String LEADER_BOARD_USER_INFO_PATH = LEADER_BOARD_PATH + "/user";

    private static final String LEADER_BOARD_CLAIM_PATH = LEADER_BOARD_PATH + "/claim";

    private static final String DEVICE_TYPE_GET_PARAM = "deviceType";

    private static final String DATE_RANGE_PARAM = "daterange";

    private static final String SORT_BY_PARAM = "sortby";

    private static final String MESSAGES_GET_PATH = "/messages/get";

    private static final String MESSAGES_CLICK_PATH = "/messages/click";

    private static final String ACCOUNT_MOBILE_PATH = "/account/mobile";

    /**
     * The connect, verify, resend, reset and recent paths all extend ACCOUNT_MOBILE_PATH, so
     * changing that prefix moves all five endpoints.
     */
    private static final String ACCOUNT_MOBILE_CONNECT_PATH = ACCOUNT_MOBILE_PATH + "/connect";

    private static final String ACCOUNT_MOBILE_VERIFY_PATH = ACCOUNT_MOBILE_PATH + "/verify";

    private static final String ACCOUNT_MOBILE_RESEND_PATH = ACCOUNT_MOBILE_PATH + "/resend";

    private static final String ACCOUNT_MOBILE_RESET = ACCOUNT_MOBILE_PATH + "/reset";

    private static final String ACCOUNT_MOBILE_RECENT_PATH = ACCOUNT_MOBILE_PATH + "/recent";

    private static final String PHONE_NUMBER_PARAM = "phonenumber";

    private static final String ADVERTISER_ID_PARAM = "advertiserid";

    private static final String POPUP_ID_PARAM = "popupid";

    private static final String RESULT_PARAM = "result";

    private static final String SPINDATA_CHECK_PATH = "/spindata/check";

    private static final String GAME_ID_PARAM = "gameid";

    private static final String LAST_SPIN_TIME_STAMP_PARAM = "lastSpinTimeStamp";

    private static final String LAST_SPIN_TIMESTAMP_PARAM = "lastSpinTimestamp";

    private static final String SPIN_DATA_RETRY = "spindataretry";

    private static final String MY_ACCOUNT_BACKED_TYPE = "my_account_baked";

    private static final String TYPE_PARAM = "type";

    private static final String ORDER_ID_PARAM = "orderid";

    private static final String STORE_CODE_PARAM = "storecode";

    private static final String DATA_SIGNATURE_PARAM = "datasignature";

    private static final String PURCHASE_DATA_PARAM = "purchasedata";

    private static final String REQUESTING_PROVISION_PARAM = "requestingprovision";

    private static final String SERVER_PARAM = "server";

    /**
     * Base for the paths appended below. It is also the first format argument for the R.string URL
     * templates used by setAccount, refreshFriends and log.
     */
    private static final String HOST = "https://game-server.example/server/webresources";

    /**
     * Bound to the main Looper, so any Runnable posted through postToUiThread runs on the main
     * thread no matter which worker thread made the request.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Used only for the empty POST body in verifyPurchase, where every value travels in the query
     * string instead.
     */
    private final MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

    private final DataSource dataSource;

    /**
     * getApplicationContext in the constructor ensures the weak reference points at the
     * application context rather than whatever Context the caller handed in.
     */
    private final WeakReference<Context> appCtxRef;

    public ApiImpl(Context appCtx, DataSource dataSource) {
        this.appCtxRef = new WeakReference<>(appCtx.getApplicationContext());
        this.dataSource = dataSource;
    }

    /**
     * Every request in this class goes through the client returned here, wrapped by
     * FirebasePerfOkHttpClient.execute for performance tracing.
     */
    private OkHttpClient provideOkHttp() {
        return Client.get(false, false);
    }

    @Override
    public CognitoTokenModel token(String code) throws IOException {
        CognitoTokenModel model = null;
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            InitializationData data = initialize.getData();
            if (data != null) {
                CognitoConfigRemoteModel cognitoConfig = data.getCognitoConfig();
                if (cognitoConfig != null) {
                    String url = cognitoConfig.getDomain() + COGNITO_OAUTH2_TOKEN_PATH;
                    // Form-encoded body for the authorization_code grant. The client id, secret
                    // and redirect come from the same config object that getCognitoAuthUrl uses,
                    // so both steps stay consistent.
                    RequestBody body = new FormBody.Builder().add(GRANT_TYPE_PARAM, GRANT_TYPE_AUTHORIZATION_CODE).add(CLIENT_ID_PARAM, cognitoConfig.getClientId()).add(CLIENT_SECRET_PARAM, cognitoConfig.getSecretKey()).add(REDIRECT_URI_PARAM, cognitoConfig.getRedirect()).add(CODE_PARAM, code).build();
                    // The sid header is the SHA-1 of the full URL. The same scheme is applied in
                    // setAccount, the mobile account calls and requestGet.
                    Request request = new Request.Builder().url(url).post(body).addHeader("Content-Type", " application/x-www-form-urlencoded").addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
                    // try-with-resources closes the Response once the token model has been parsed
                    // from its stream.
                    try (Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request))) {
                        model = mapper.readValue(resp.body().byteStream(), CognitoTokenModel.class);
                    }
                }
            }
        }
        return model;
    }

    @Override
    public SetAccountModel setAccount(String tkn) throws IOException {
        Context ctx = appCtxRef.get();
        String url = ctx.getString(R.string.set_account_url, HOST);
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String androidId = Initialize.getAndroidID(ctx);
        String version = Constants.getVersion();
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty(USER_ID_PARAM, userId);
        bodyObj.addProperty(DEVICE_ID_PARAM, deviceId);
        bodyObj.addProperty(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
        bodyObj.addProperty(ANDROID_ID_PARAM, androidId);
        bodyObj.addProperty(TOKEN_PARAM, tkn);
        bodyObj.addProperty(VERSION_PARAM, version);
        RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObj));
        Request request = new Request.Builder().url(url).post(body).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        SetAccountModel model = mapper.readValue(resp.body().byteStream(), SetAccountModel.class);
        if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            final User user = model.getUser();
            postToUiThread(() -> InitializeUtil.updateUser(user));
        }
        return model;
    }

    @Override
    public SetFriendsRefreshModel refreshFriends() throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String version = Constants.getVersion();
        String url = ctx.getString(R.string.set_friends_refresh_url, HOST, deviceId, userId, version);
        Request request = new Request.Builder().get().url(url).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(resp.body().byteStream(), SetFriendsRefreshModel.class);
    }

    @Override
    public void log(String msg) {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return;
        }
        // The context used for the resource lookup and device id is the one returned by
        // InstrumentedUtil.get, not the raw application context.
        ctx = InstrumentedUtil.get(ctx);
        // The user id here is read from the "_user_id_" preference rather than the DataSource. msg
        // is inserted into the template as-is, so callers join words with '+', which a query
        // string reads as spaces.
        String url = ctx.getString(R.string.log_url, HOST, ZalvoTixApplication.APP.getAppPreferences().getString("_user_id_", null), Initialize.getDeviceId(ctx), DEVICE_TYPE_ANDROID, Constants.getVersion(), msg);
        Request request = new Request.Builder().get().url(url).build();
        try (Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request))) {
            int code = resp.code();
            // Only non-2xx replies are reported, through InstrumentedUtil.logConnectionCode tagged
            // RespCode.LOG. The body is never read, and the Response is closed by the try block.
            if (!resp.isSuccessful()) {
                InstrumentedUtil.logConnectionCode(RespCode.LOG, code);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logResponseThreshold(String type, long time) {
        // For example, type "spin" and time 1200 send the message
        // "request+spin+response+time+1200".
        log("request+" + type + "+response+time+" + time);
    }

    @Override
    public void logServerConnection(RespCode type, int code) {
        // type is concatenated through its toString. For example, code 503 yields
        // "server+connection+" followed by the type text and "+503".
        log("server+connection+" + type + "+" + code);
    }

    // Builds a "?key=value&..." query string with URL-encoded values.
    private String mapToGetString(Map<String, String> param) throws UnsupportedEncodingException {
        StringBuilder res = new StringBuilder();
        for (Map.Entry<String, String> e : param.entrySet()) {
            res.append('&');
            res.append(e.getKey());
            res.append('=');
            // URLEncoder.encode throws NullPointerException on a null value, so every value put
            // into the map must be non-null.
            res.append(URLEncoder.encode(e.getValue(), FORMAT_UTF_8));
        }
        if (res.length() > 0) {
            res.setCharAt(0, '?');
        }
        return res.toString();
    }

    @Override
    public VerifyPurchaseResponseModel verifyPurchase(String userId, String deviceId, String dataSignature, String orderId, String storeCode, String server, String purchaseData, DeveloperPayload developerPayload) throws IOException {
        final SharedPreferences p = ZalvoTixApplication.APP.getAppPreferences();
        RequestBody body = RequestBody.create(mediaType, EMPTY);

        Map<String, String> params = new HashMap<>();
        params.put(USER_ID_PARAM, userId);
        params.put(DEVICE_ID_PARAM, deviceId);
        params.put(GAME_ID_PARAM, EMPTY);
        params.put(DEVICE_TYPE_GET_PARAM, DEVICE_TYPE_ANDROID);
        params.put(DATA_SIGNATURE_PARAM, dataSignature);
        params.put(ORDER_ID_PARAM, orderId);
        params.put(STORE_CODE_PARAM, storeCode);
        params.put(VERSION_PARAM, Constants.getVersion());
        params.put(PURCHASE_DATA_PARAM, purchaseData);
        params.put(REQUESTING_PROVISION_PARAM, "true");

        // The campaign name is added only when non-empty. The source is always added, and
        // String.valueOf turns a null source into the text "null".
        if (!TextUtils.isEmpty(developerPayload.getCampaignName())) {
            params.put("campaignname", String.valueOf(developerPayload.getCampaignName()));
        }
        params.put("source", String.valueOf(developerPayload.getPurchaseSource()));

        // mapToGetString URL-encodes every value, so signatures and purchase JSON with '+', '=' or
        // '&' survive the query string intact.
        String url = Root.getServerEndpoint() + IN_APP_ANDROID_V3_PATH + mapToGetString(params);
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            // The attempt timestamp is saved whenever HTTP succeeds, before and regardless of the
            // status inside the body. apply writes it asynchronously.
            p.edit().putLong("PREF_KEY_LAST_IAP_ATTEMPT_TIMESTAMP", new DateTime().getMillis()).apply();
            VerifyPurchaseResponseModel model = mapper.readValue(response.body().byteStream(), VerifyPurchaseResponseModel.class);
            // This check is an exact, case-sensitive match on "SUCCESS", unlike the
            // equalsIgnoreCase checks elsewhere in this class.
            if (model != null && model.getStatus().getStatusCode().equals("SUCCESS")) {
                postToUiThread(() -> InitializeUtil.updateUser(model.getUser()));
            }
            return model;
        }
        return null;
    }

    @Override
    public MessagesGetResponseModel getMessages(String userId, String version) throws IOException {
        String url = "https://game-server.example/server/webresources" + MESSAGES_GET_PATH + "?userid=" + userId + "&version=" + version;
        Request request = new Request.Builder().get().url(url).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            MessagesGetResponseModel messagesGetResponseModel = mapper.readValue(response.body().byteStream(), MessagesGetResponseModel.class);
            if (messagesGetResponseModel != null && messagesGetResponseModel.getStatus().getStatusCode().equals("SUCCESS")) {
                postToUiThread(() -> InitializeUtil.updateUser(messagesGetResponseModel.getUser()));
            }
            return messagesGetResponseModel;
        }
        return null;
    }

    @Override
    public MessagesClickResponseModel clickMessages(String userId, String version, String result, String popupId) throws IOException {
        String url = "https://game-server.example/server/webresources" + MESSAGES_CLICK_PATH + "?userid=" + userId + "&version=" + version + "&result=" + result + "&popupid=" + popupId;
        Request request = new Request.Builder().get().url(url).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            MessagesClickResponseModel messagesClickResponseModel = mapper.readValue(response.body().byteStream(), MessagesClickResponseModel.class);
            if (messagesClickResponseModel != null && messagesClickResponseModel.getStatus().getStatusCode().equals("SUCCESS")) {
                postToUiThread(() -> InitializeUtil.updateUser(messagesClickResponseModel.getUser()));
            }
            return messagesClickResponseModel;
        }
        return null;
    }

    @Override
    public ResponseModel connectAccountMobile(String userId, String version, String deviceId, String androidId, String password, String phone, String advId) throws IOException {
        String url = "https://game-server.example/server/webresources" + ACCOUNT_MOBILE_CONNECT_PATH + "?userid=" + userId + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID;
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty(USER_ID_PARAM, userId);
        bodyObj.addProperty(PASSWORD_HASH_PARAM, password);
        bodyObj.addProperty(PHONE_NUMBER_PARAM, phone);
        bodyObj.addProperty(DEVICE_ID_PARAM, deviceId);
        bodyObj.addProperty(ANDROID_ID_PARAM, androidId);
        bodyObj.addProperty(ADVERTISER_ID_PARAM, advId);
        bodyObj.addProperty(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
        bodyObj.addProperty(VERSION_PARAM, version);
        RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObj));
        Request request = new Request.Builder().url(url).post(body).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        ResponseModel model = mapper.readValue(resp.body().byteStream(), ResponseModel.class);
        if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            final User user = model.getUser();
            postToUiThread(() -> InitializeUtil.updateUser(user));
        }
        return model;
    }

    @Override
    public ResponseModel connectAccountMobile(String passwordHash, String phoneNumber) throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String androidId = Initialize.getAndroidID(ctx);
        String advertiserId = "advertiserId";
        return connectAccountMobile(userId,
                Constants.getVersion(),
                deviceId,
                androidId,
                passwordHash,
                phoneNumber,
                advertiserId);
    }

    /**
     * Same request shape as connectAccountMobile, but the JSON body carries the verification code
     * instead of a password hash and phone number.
     */
    private ResponseModel verifyAccountMobile(String userId, String version, String deviceId, String androidId, String code, String advertiserId) throws IOException {
        String url = "https://game-server.example/server/webresources" + ACCOUNT_MOBILE_VERIFY_PATH + "?userid=" + userId + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID;
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty(USER_ID_PARAM, userId);
        bodyObj.addProperty(CODE_PARAM, code);
        bodyObj.addProperty(DEVICE_ID_PARAM, deviceId);
        bodyObj.addProperty(ANDROID_ID_PARAM, androidId);
        bodyObj.addProperty(ADVERTISER_ID_PARAM, advertiserId);
        bodyObj.addProperty(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
        bodyObj.addProperty(VERSION_PARAM, version);
        RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObj));
        Request request = new Request.Builder().url(url).post(body).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        ResponseModel model = mapper.readValue(resp.body().byteStream(), ResponseModel.class);
        if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            final User user = model.getUser();
            postToUiThread(() -> InitializeUtil.updateUser(user));
        }
        return model;
    }

    @Override
    public ResponseModel verifyAccountMobile(String code) throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String androidId = Initialize.getAndroidID(ctx);
        String advertiserId = "advertiserId";
        return verifyAccountMobile(userId, Constants.getVersion(), deviceId, androidId, code, advertiserId);
    }

    /**
     * Same body as connectAccountMobile, posted to the reset path. Its argument order (userId,
     * password, phone, ...) differs from the two-argument overload, which takes phone first.
     */
    public ResponseModel resetMobileAccount(String userId, String password, String phone, String deviceId, String androidId, String adId, String version) throws IOException {
        String url = "https://game-server.example/server/webresources" + ACCOUNT_MOBILE_RESET + "?userid=" + userId + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID;
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty(USER_ID_PARAM, userId);
        bodyObj.addProperty(PASSWORD_HASH_PARAM, password);
        bodyObj.addProperty(PHONE_NUMBER_PARAM, phone);
        bodyObj.addProperty(DEVICE_ID_PARAM, deviceId);
        bodyObj.addProperty(ANDROID_ID_PARAM, androidId);
        bodyObj.addProperty(ADVERTISER_ID_PARAM, adId);
        bodyObj.addProperty(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
        bodyObj.addProperty(VERSION_PARAM, version);
        RequestBody body = RequestBody.create(JSON, String.valueOf(bodyObj));
        Request request = new Request.Builder().url(url).post(body).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        ResponseModel model = mapper.readValue(resp.body().byteStream(), ResponseModel.class);
        if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
            final User user = model.getUser();
            postToUiThread(() -> InitializeUtil.updateUser(user));
        }
        return model;
    }

    @Override
    public ResponseModel resetMobileAccount(String phone, String password) throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String androidId = Initialize.getAndroidID(ctx);
        return resetMobileAccount(userId, password, phone, deviceId, androidId, "advertiserId", Constants.getVersion());
    }

    @Override
    public ResponseModel resendMobileAccountVerificationCode() throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String url = "https://game-server.example/server/webresources" + ACCOUNT_MOBILE_RESEND_PATH + "?userid=" + userId + "&version=" + Constants.getVersion() + "&deviceType=" + DEVICE_TYPE_ANDROID;
        // requestGet adds the sid header, and request pushes the user to the main thread when the
        // reply succeeds and carries one.
        return requestGet(url, ResponseModel.class);
    }

    @Override
    public PhoneResponseModel checkRecentMobileAccountRequest() throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String url = "https://game-server.example/server/webresources" + ACCOUNT_MOBILE_RECENT_PATH + "?userid=" + userId + "&version=" + Constants.getVersion() + "&deviceType=" + DEVICE_TYPE_ANDROID;
        return requestGet(url, PhoneResponseModel.class);
    }

    @Override
    public LeaderBoardInfoResponseModel getLeaderBoardInfo() throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String version = Constants.getVersion();
        String url = "https://game-server.example/server/webresources" + LEADER_BOARD_INFO_PATH + "?deviceid=" + Initialize.getDeviceId(ctx) + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID + "&userid=" + userId;
        return requestGet(url, LeaderBoardInfoResponseModel.class);
    }

    @Override
    public LeaderBoardUserInfoResponseModel getLeaderBoardUserInfo(String scope, String dateRange, String sortBy) throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String version = Constants.getVersion();
        String url = "https://game-server.example/server/webresources" + LEADER_BOARD_USER_INFO_PATH + "?deviceid=" + Initialize.getDeviceId(ctx) + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID + "&userid=" + userId + "&scope=" + scope + "&daterange=" + dateRange + "&sortby=" + sortBy;
        return requestGet(url, LeaderBoardUserInfoResponseModel.class);
    }

    @Override
    public LeaderBoardClaimResponseModel claimLeaderBoardPrize(String scope, String dateRange, String sortBy) throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String version = Constants.getVersion();
        String url = "https://game-server.example/server/webresources" + LEADER_BOARD_CLAIM_PATH + "?deviceid=" + Initialize.getDeviceId(ctx) + "&version=" + version + "&deviceType=" + DEVICE_TYPE_ANDROID + "&userid=" + userId + "&scope=" + scope + "&daterange=" + dateRange + "&sortby=" + sortBy;
        return requestGet(url, LeaderBoardClaimResponseModel.class);
    }

    /**
     * No method is set, so OkHttp's Request.Builder defaults to GET. The sid header is the SHA-1
     * of the exact URL string.
     */
    private <T extends IResponse> T requestGet(String url, Class<T> clazz) throws IOException {
        Request request = new Request.Builder().url(url).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        return request(request, clazz);
    }

    /**
     * Variant for calls whose reply is not needed. The response is neither read nor parsed.
     */
    private void requestGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).addHeader(SID_PARAM, NetworkActionUtils.sha1(url)).build();
        request(request);
    }

    /**
     * Parses the body into clazz whatever the HTTP status. A user update is posted only when the
     * model implements IResponseWithUser, its status is SUCCESS ignoring case, and the user is
     * non-null.
     */
    private <T extends IResponse> T request(Request request, Class<T> clazz) throws IOException {
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        T model = mapper.readValue(resp.body().byteStream(), clazz);
        if (model instanceof IResponseWithUser) {
            IResponseWithUser r = (IResponseWithUser) model;
            if ("SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                final User user = r.getUser();
                if (user != null) {
                    postToUiThread(() -> InitializeUtil.updateUser(user));
                }
            }
        }
        return model;
    }

    /**
     * Executes the call and discards the Response without reading its body.
     */
    private void request(Request request) throws IOException {
        FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
    }

    @Override
    public CheckSpinDataResponseModel checkSpinData(String gameId, String lastSpinTimeStamp) throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx != null) {
            String url = "https://game-server.example/server/webresources" + SPINDATA_CHECK_PATH + "?userid=" + ZalvoTixApplication.APP.getAppPreferences().getString("_user_id_", null) + "&deviceid=" + Initialize.getDeviceId(ctx) + "&deviceType=" + DEVICE_TYPE_ANDROID + "&version=" + Constants.getVersion() + "&gameid=" + gameId + "&lastSpinTimestamp=" + lastSpinTimeStamp;
            Request request = new Request.Builder().get().url(url).build();
            Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            return mapper.readValue(resp.body().byteStream(), CheckSpinDataResponseModel.class);
        }
        return null;
    }

    @Override
    public MyAccountAssetsModel getAssets() {
        String url = HOST + GRAPHIC_ASSET_LIST_PATH + "?" + TYPE_PARAM + "=" + MY_ACCOUNT_BACKED_TYPE + "_hdpi";
        Request request = new Request.Builder().get().url(url).build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            return mapper.readValue(response.body().byteStream(), MyAccountAssetsModel.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getCognitoAuthUrl() {
        String url = null;
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            InitializationData data = initialize.getData();
            if (data != null) {
                CognitoConfigRemoteModel cognitoConfig = data.getCognitoConfig();
                if (cognitoConfig != null) {
                    url = cognitoConfig.getDomain() + COGNITO_LOGIN_PATH + "?response_type=code&" + CLIENT_ID_PARAM + "=" + cognitoConfig.getClientId() + "&" + REDIRECT_URI_PARAM + "=" + cognitoConfig.getRedirect();
                }
            }
        }
        return url;
    }

    @Override
    public Status sendEmail(String email) throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String url = HOST + ACCOUNT_UPDATE_EMAIL_PATH + "?" + EMAIL_PARAM + "=" + URLEncoder.encode(email, FORMAT_UTF_8) + "&" + DEVICE_TYPE_GET_PARAM + "="+DEVICE_TYPE_ANDROID+"&" + VERSION_PARAM + "="+ Constants.getVersion()+"&" + DEVICE_ID_PARAM + "=" + deviceId + "&" + USER_ID_PARAM + "=" + userId;
        Request request = new Request.Builder().get().url(url).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), Status.class);
    }

    @Override
    public RemoveEmailResponseModel removeEmail(String email) throws IOException {
        Context ctx = appCtxRef.get();
        if (ctx == null) {
            return null;
        }
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String url = HOST + ACCOUNT_UNLINKEMAIL_PATH + "?" + DEVICE_TYPE_GET_PARAM + "="+DEVICE_TYPE_ANDROID+"&" + VERSION_PARAM + "="+ Constants.getVersion()+"&" + DEVICE_ID_PARAM + "=" + deviceId + "&" + USER_ID_PARAM + "=" + userId;
        Request request = new Request.Builder().get().url(url).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        RemoveEmailResponseModel model=mapper.readValue(response.body().byteStream(), RemoveEmailResponseModel.class);
        if (model!=null){
            User user=model.getUser();
            if (user!=null){
                postToUiThread(() -> InitializeUtil.updateUser(user));
            }
        }
        return model;
    }

    @Override
    public String[] getAvatars() throws IOException {
        Request request = new Request.Builder().get().url(HOST + AVATARS_LIST_PATH).build();
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), String[].class);
    }

    @Override
    public SetAvatarResponseModel setAvatar(String userId, String deviceId, String version, String deviceType, String avatar) throws IOException {
        String url = HOST + AVATARS_SET_PATH + "?" + USER_ID_PARAM + "=" + userId + "&" + DEVICE_ID_PARAM + "=" + deviceId + "&" + VERSION_PARAM + "=" + version + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType + "&" + AVATAR_PARAM + "=" + avatar;
        Request request = new Request.Builder().get().url(url).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(resp.body().byteStream(), SetAvatarResponseModel.class);
    }

    @Override
    public SetAvatarResponseModel setAvatar(String avatar) throws IOException {
        Context c = appCtxRef.get();
        String deviceId = Initialize.getDeviceId(c);
        String userId = dataSource.getUserId();
        String deviceType = DEVICE_TYPE_ANDROID;
        String version = Constants.getVersion();
        return setAvatar(userId, deviceId, version, deviceType, avatar);
    }

    @Override
    public Status updatePaypal(String paypal) throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String version = Constants.getVersion();
        String deviceType = DEVICE_TYPE_ANDROID;
        return updatePaypal(deviceType, version, deviceId, userId, paypal);
    }

    @Override
    public UpdateNameResponseModel updateFullname(String deviceType, String version, String deviceId, String userId, String fullname) throws IOException {
        String url = HOST + UPDATE_FULLNAME_PATH + "?" + USER_ID_PARAM + "=" + userId + "&" + DEVICE_ID_PARAM + "=" + deviceId + "&" + VERSION_PARAM + "=" + version + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType + "&" + FULLNAME_PARAM + "=" + URLEncoder.encode(fullname, FORMAT_UTF_8);
        Request request = new Request.Builder().get().url(url).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(resp.body().byteStream(), UpdateNameResponseModel.class);
    }

    @Override
    public UpdateNameResponseModel updateFullname(String fullname) throws IOException {
        Context ctx = appCtxRef.get();
        String userId = dataSource.getUserId();
        String deviceId = Initialize.getDeviceId(ctx);
        String version = Constants.getVersion();
        String deviceType = DEVICE_TYPE_ANDROID;
        return updateFullname(deviceType, version, deviceId, userId, fullname);
    }

    @Override
    public Status updatePaypal(String deviceType, String version, String deviceId, String userId, String paypal) throws IOException {
        String url = HOST + ACCOUNT_UPDATE_PAYPAL_PATH + "?" + USER_ID_PARAM + "=" + userId + "&" + DEVICE_ID_PARAM + "=" + deviceId + "&" + VERSION_PARAM + "=" + version + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType + "&" + PAYPAL_PARAM + "=" + URLEncoder.encode(paypal, FORMAT_UTF_8);
        Request request = new Request.Builder().get().url(url).build();
        Response resp = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(resp.body().byteStream(), Status.class);
    }

    /**
     * Thread.interrupted clears the interrupt flag as it tests it. If the calling worker was
     * interrupted, the runnable is dropped and the interrupt is no longer visible to the caller
     * afterwards.
     */
    protected void postToUiThread(Runnable runnable) {
        if (Thread.interrupted()) {
            return;
        }
        // The runnable is queued on the main thread and runs later, after the calling method may
        // already have returned its model.
        uiThreadHandler.post(runnable);
    }
}

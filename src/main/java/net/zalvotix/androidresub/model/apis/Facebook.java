/*
 * Links a Facebook account to the current user and fetches Facebook profile pictures.
 * setFacebookId encodes the user name, builds the request URL from a resource template and sends
 * it through a shared prototype instance. When Android tracking is on, it also logs an analytics
 * event carrying a copy of that URL with the access token left blank. getFacebookPicture downloads
 * the picture over OkHttp and decodes it into a Bitmap, returning null on any failure.
 * getFacebookPictureURL only builds that same address. The response body's "data" object is mapped
 * to InitializationData.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.LocalDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Facebook extends Root<Facebook> {
    private final static String TAG = "Facebook";
    /**
     * Shared instance whose get call sends every setFacebookId request and returns the parsed
     * Facebook result.
     */
    private final static Facebook sPrototype = new Facebook();

    protected Facebook() {
        super(RespCode.SET_FACEBOOK_ID);
    }

    /**
     * Filled from the "data" object of the JSON response.
     */
    @JsonProperty("data")
    private InitializationData data;

    @JsonProperty("data")
    public InitializationData getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(final InitializationData value) {
        this.data = value;
    }

    public static Facebook setFacebookId(final String facebookId, final String userName,
                                         final String accessToken, final Context context) {
        final String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences settings = ZalvoTixApplication.APP.getAppPreferences();
        final String userId = settings.getString("_user_id_", null);
        // Both URLs start as null and stay null if encoding fails below, so the tracking call and
        // the final get can both receive null.
        String url = null;
        String trackedUrl = null;

        try {
            // Encoded once and reused for both URLs, so the names in the sent URL and the tracked
            // URL match.
            final String encodedUserName = URLEncoder.encode(userName, "UTF-8");
            url = context.getString(R.string.set_facebook_id_url,
                    getServerEndpoint(), deviceId, userId, facebookId,
                    encodedUserName,
                    accessToken, Constants.getVersion(), Initialize.getAndroidID(context));
            // Same template and arguments as url except that the access token is an empty string,
            // so the analytics event never carries the token.
            trackedUrl = context.getString(R.string.set_facebook_id_url,
                    getServerEndpoint(), deviceId, userId, facebookId,
                    encodedUserName,
                    "", Constants.getVersion(), Initialize.getAndroidID(context));
        } catch (UnsupportedEncodingException e) {
            // Only prints the stack trace, and execution goes on with url and trackedUrl still
            // null.
            e.printStackTrace();
        }

        // The event is sent only when Initialize.trackAndroid() allows it, and its "time" value is
        // the local date-time at the moment of the call.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(context).track("setFcbUrl", AnalyticsProvider.mapOf(
                    "url", trackedUrl,
                    "time", String.valueOf(LocalDateTime.now())
            ));
        }
        return sPrototype.get(url, true, true);
    }

    /**
     * Blocks on the network, so it must not run on the main thread. It returns null when no client
     * is available, when the request throws, or when the body cannot be decoded.
     */
    public static Bitmap getFacebookPicture(final String facebookId) {
        final OkHttpClient okhttpClient = Client.get(false, false);
        if (okhttpClient == null) {
            IOUtils.log(TAG, new Exception("Client.get(false) returned null"));
            return null;
        }

        final Request clientRequest = new Request.Builder()
                .get()
                .url("https://graph.facebook.com/" + facebookId + "/picture")
                .build();

        // Stays null when execute throws, and the check below then returns null.
        Response clientResponse = null;

        try {
            clientResponse = FirebasePerfOkHttpClient.execute(okhttpClient.newCall(clientRequest));
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        if (clientResponse == null)
            return null;

        try {
            // BitmapFactory returns null when the bytes are not an image it can read, so null can
            // also come back from this line without any exception.
            return BitmapFactory.decodeStream(clientResponse.body().byteStream());
        } catch (final Exception ex) {
            Log.e(TAG, "getFacebookPicture: ", ex);
            return null;
        } finally {
            // Runs on both the success and the exception path, so the response and its connection
            // are always released.
            clientResponse.close();
        }
    }

    /**
     * For a null id this returns an empty string instead of null, so callers can hand the result
     * on without a null check.
     */
    public static String getFacebookPictureURL(final String facebookId) {
        if (facebookId != null) {
            return "https://graph.facebook.com/" + facebookId + "/picture";
        } else {
            return "";
        }
    }
}

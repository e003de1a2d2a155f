/*
 * Logs a screen-state change to the server without parsing any reply. recordTransition fills the
 * log_transition template with endpoint, device id, stored user id, previous and current state,
 * and version. It sends a plain GET through the OkHttp client from Client.get, timed by Firebase
 * Performance's wrapper, then closes the body.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TrackTransition extends Root<TrackTransition> {

    private final static String TAG = "TrackTransition";

    protected TrackTransition() {
        super(RespCode.LOG_TRANSITION);
    }


    public static void recordTransition(Context activity, String previousState, String currentState) {
        final String deviceId = Initialize.getDeviceId(activity);
        final String user_id = ZalvoTixApplication.APP.getAppPreferences().getString("_user_id_", null);
        final String url = activity.getString(R.string.log_transition, Root.getServerEndpoint(), deviceId, user_id, previousState, currentState, net.zalvotix.androidresub.Constants.getVersion());
        Log.d(TAG, url);
        // If Client.get returns null, nothing is sent and the method returns quietly.
        OkHttpClient hc = Client.get(false, false);
        if (hc != null) {
            Call httpGet = hc.newCall(new Request.Builder().get().url(url).build());
            Response response;
            try {
                // execute blocks until the reply arrives, so this must run off the Android main
                // thread.
                response = FirebasePerfOkHttpClient.execute(httpGet);
                if (response == null) {
                    return;
                }
            } catch (IOException e) {
                Log.e("ROOT", "Got parsing exception", e);
                return;
            }
            // Closing the body releases the connection back to OkHttp; its content is never read.
            IOUtils.close(response.body());
        }
    }

}

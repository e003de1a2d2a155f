/*
 * Sends a GET logout request for the current user and parses the JSON reply into a LogOutModel.
 * request() reads the user, device and Android IDs, builds the URL from a string resource, adds a
 * SHA-1 header and runs the call through the Firebase-instrumented OkHttp client. On a SUCCESS
 * status it posts the returned user to the UI thread. It returns null when there is no user ID or
 * no response body.
 */
package net.zalvotix.androidresub.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.JsonPropertyNamingStrategy;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LogOutModel;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Request;
import okhttp3.ResponseBody;

public class LogOutTask extends UseCase<LogOutModel> {
  private static final String SID_TAG = "sid";
  private final Context context;
  /**
   * One mapper per task, configured once in the constructor and reused by request().
   */
  private final ObjectMapper objMapper = new ObjectMapper();

  public LogOutTask(Context context) {
    this.context = context.getApplicationContext();

    // With AUTO_CLOSE_SOURCE off, Jackson leaves the body stream open, and the try-with-resources
    // on the response closes it instead.
    objMapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
    objMapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
  }

  @Override protected LogOutModel request() throws IOException {
    String userId = Initialize.get(false).getUserId();

    String deviceId = Initialize.getDeviceId(context);
    String androidID = Initialize.getAndroidID(context);

    // Without a user ID no request is made and null is returned.
    if (!TextUtils.isEmpty(userId)) {
      String logoutUrl = context.getString(R.string.log_out_url, Root.getServerEndpoint(), deviceId,
          userId, androidID, Constants.getVersion());

      // The sid header is the SHA-1 of the full URL, so it must come from the same string passed
      // to url().
      Request request = new Request.Builder().get()
          .addHeader(SID_TAG, NetworkActionUtils.sha1(logoutUrl))
          .url(logoutUrl)
          .build();

      try (okhttp3.Response response = FirebasePerfOkHttpClient.execute(Client.get(false, false).newCall(request))) {

        ResponseBody body = response.body();
        if (body != null) {
          LogOutModel logOutModel;
          logOutModel = objMapper.readValue(body.byteStream(), LogOutModel.class);
          // The user is updated only on a case-insensitive SUCCESS status code, but the model is
          // returned whatever the status.
          if (logOutModel != null && "SUCCESS".equalsIgnoreCase(logOutModel.getStatus().getStatusCode())){
            postToUiThread(() -> InitializeUtil.updateUser(logOutModel.getUser()));
          }

          return logOutModel;
        }
      }
    }
    return null;
  }
}

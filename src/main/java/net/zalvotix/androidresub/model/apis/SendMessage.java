/*
 * Sends a feedback message to the server. The subject and message text are URL-encoded as UTF-8
 * and placed, together with the device id, the stored user id and the app version, into the
 * send-message URL template, and the request is sent through a shared prototype instance
 * registered under the FEEDBACK code. If encoding fails, the failure is logged and nothing is
 * sent.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SendMessage extends Root<SendMessage> {
    /**
     * Shared instance that performs every feedback request.
     */
    private static final SendMessage sPrototype = new SendMessage();

    protected SendMessage() {
        super(RespCode.FEEDBACK);
    }

    public static void sendMessage(final Context context, final String subject,
                                   final String message) {
        String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences settings = ZalvoTixApplication.APP.getAppPreferences();
        final String userId = settings.getString("_user_id_", null);
        // URLEncoder turns spaces into "+" and escapes other reserved characters, so "Hi there"
        // becomes "Hi+there" in the query.
        try {
            final String url = context.getString(R.string.send_message_url,
                    getServerEndpoint(), deviceId, userId,
                    URLEncoder.encode(subject, "UTF-8"),
                    URLEncoder.encode(message, "UTF-8"),
                    Constants.getVersion());
            // The result of the request is discarded, so the caller gets no confirmation that it
            // was delivered.
            sPrototype.get(url, true, false);
        } catch (final UnsupportedEncodingException e) {
            // Reached only when encoding throws, in which case no request is sent.
            Log.e("FEEDBACK", "URL Encoding Failure", e);
        }
    }
}

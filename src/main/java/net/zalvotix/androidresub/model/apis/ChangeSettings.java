/*
 * Sends the user's sound, Vegas-mode and denomination settings to the server by building a request
 * URL from a string resource template and handing it to a shared prototype instance's get method.
 * The user id comes from the app preferences, and the device is identified by its Android ID.
 * Unknown JSON fields in responses are ignored, and null fields are left out when serializing.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChangeSettings extends Root<ChangeSettings> {
    private final static String TAG = "ChangeSettings";
    /**
     * One instance shared by every call, so each settings change reuses it for its request instead
     * of building a new object.
     */
    private final static ChangeSettings sPrototype = new ChangeSettings();


    public ChangeSettings() {
        super(RespCode.CHANGE_SETTINGS);
    }

    public static void changeSettings(final Context context, final boolean soundOn,
                                      final boolean vegasModeOn, final String denom) {
        final SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        // Stays null when no user id has been saved, and String.format then writes it into the URL
        // as the text "null".
        final String userId = prefs.getString("_user_id_", null);
        // The two flags are written out as the literal strings "true" or "false", so the template
        // gets text rather than depending on how booleans format.
        final String url = context.getString(R.string.change_settings_url,
                getServerEndpoint(), Initialize.getAndroidID(context), userId,
                soundOn ? "true" : "false", vegasModeOn ? "true" : "false",
                denom, Constants.getVersion());
        // The call's return value is dropped, so callers get no result from this request.
        sPrototype.get(url, true, false);
    }
}

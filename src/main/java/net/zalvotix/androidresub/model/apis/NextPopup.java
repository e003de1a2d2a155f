/*
 * Reports a button press on a lobby popup and returns the popup the server sends next. The button
 * name and popup value are URI-encoded into the button_pressed template together with the device
 * id, the stored user id and the app version. The request runs through a shared prototype
 * instance, and the result's lobby popup is returned.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NextPopup extends Root<NextPopup> {
    /**
     * Shared instance used to send every popup request.
     */
    private static final NextPopup sPrototype = new NextPopup();

    protected NextPopup() {
        // Registered under the FEEDBACK_BUTTON_PRESSED response code, not a popup-specific one.
        super(RespCode.FEEDBACK_BUTTON_PRESSED);
    }

    public static LobbyPopup getPopup(final Context context, final String popup, final String buttonName) {
        String deviceId = Initialize.getDeviceId(context);
        final SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        final String userId = prefs.getString("_user_id_", null);
        String popupValue = popup;
        // Uri.encode escapes spaces and reserved characters so that names such as "Play Now" do
        // not break the query string.
        final String btnName = Uri.encode(buttonName);
        final String url = context.getString(R.string.button_pressed, getServerEndpoint(), deviceId,
                userId, btnName, Uri.encode(popupValue), Constants.getVersion());
        // The call dereferences get's return value directly, so a null result would throw here
        // instead of returning null.
        return sPrototype.get(url, true, false).getLobbyPopup();
    }
}

/*
 * Fetches values changed since a given timestamp and applies them to the app's startup state.
 * updateValues fills the update template and runs the GET through the shared prototype. On a
 * SUCCESS status it copies the no-purchase popup into the current Initialize at once, then posts
 * the remaining updates to the main looper. processUpdatedValues hands each non-null part to
 * InitializeUtil.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdateValues extends Root<UpdateValues> {

    private static final UpdateValues sPrototype = new UpdateValues();

    protected UpdateValues() {
        super(RespCode.UPDATED_VALUES);
    }

    @JsonProperty("data")
    private InitializationData data;

    @JsonProperty("data")
    public InitializationData getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(InitializationData data) {
        this.data = data;
    }

    /**
     * Returns the response whether or not anything was applied; a null response, a non-SUCCESS
     * status or no current Initialize leaves local state untouched.
     */
    public static UpdateValues updateValues(Context activity, String timestamp) {
        final String deviceId = Initialize.getDeviceId(activity);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        final String url = activity.getString(R.string.update_values_url, Root.getServerEndpoint(), deviceId, user_id, timestamp, net.zalvotix.androidresub.Constants.getVersion());
        UpdateValues uv = sPrototype.get(url, false, false);
        if (uv != null) {
            // The status match ignores case, so success and Success both count.
            if ("SUCCESS".equalsIgnoreCase(uv.getStatus().getStatusCode())) {
                Initialize initialize = Initialize.get();
                if (initialize != null) {
                    // Runs on the calling thread, and even a null popup from the response is
                    // passed on to the setter.
                    initialize.setIapNoPurchasePopup(uv.getIapNoPurchasePopup());
                    if (uv.getData() != null || uv.getUser() != null
                            || uv.getInstantWinnerClassicGame() != null
                            || uv.getInstantWinnerGame() != null) {
                        // Runs on the main thread after this method has returned. It is posted
                        // whenever any of data, user or the instant-winner games is non-null.
                        new Handler(Looper.getMainLooper()).post(() -> processUpdatedValues(uv));
                    }
                }
            }
        }
        return uv;
    }


    /**
     * Applies the parts in the order data, user, classic instant-winner game, instant-winner game,
     * skipping each one that is null.
     */
    private static void processUpdatedValues(UpdateValues uv) {
        if (uv.getData() != null) {
            InitializeUtil.updateData(uv.getData());
        }
        if (uv.getUser() != null) {
            InitializeUtil.updateUser(uv.getUser());
        }
        if (uv.getInstantWinnerClassicGame() != null) {
            InitializeUtil.updateInstantWinnerClassicGame(uv.getInstantWinnerClassicGame());
        }
        if (uv.getInstantWinnerGame() != null) {
            InitializeUtil.updateInstantWinnerGame(uv.getInstantWinnerGame());
        }
    }

}

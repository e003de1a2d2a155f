/*
 * Sends a prize claim and returns the parsed SubmitPrizeInfo. claimPrize builds the submit-prize
 * URL from the device and stored user ids, the instant-win node uid, six email fields, the prize
 * name and the app version. It then issues the request through the shared prototype.
 */
package net.zalvotix.androidresub.model.apis;

import android.content.Context;
import android.content.SharedPreferences;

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
public class SubmitPrizeInfo extends Root<SubmitPrizeInfo> {

    private static final SubmitPrizeInfo sPrototype = new SubmitPrizeInfo();

    protected SubmitPrizeInfo() {
        super(RespCode.FULFILL);
    }

    /**
     * emailParams needs at least six elements; a shorter array throws
     * ArrayIndexOutOfBoundsException, and a null element or a null prizeName makes
     * URLEncoder.encode throw.
     */
    public static SubmitPrizeInfo claimPrize(Context activity, String instantWinNodeUid, String prizeName, String[] emailParams) {
        String url = null;
        final String deviceId = Initialize.getDeviceId(activity);
        final SharedPreferences startupPreferences = ZalvoTixApplication.APP.getAppPreferences();
        final String user_id = startupPreferences.getString("_user_id_", null);
        try {
            // The six email fields and prizeName are UTF-8 URL-encoded. instantWinNodeUid is
            // inserted as given.
            url = activity.getString(R.string.submit_prize_url, Root.getServerEndpoint(), deviceId, user_id,
                    instantWinNodeUid,
                    URLEncoder.encode(emailParams[0], "UTF-8"),
                    URLEncoder.encode(emailParams[1], "UTF-8"),
                    URLEncoder.encode(emailParams[2], "UTF-8"),
                    URLEncoder.encode(emailParams[3], "UTF-8"),
                    URLEncoder.encode(emailParams[4], "UTF-8"),
                    URLEncoder.encode(emailParams[5], "UTF-8"),
                    URLEncoder.encode(prizeName, "UTF-8"), Constants.getVersion());
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            e.printStackTrace();
        }
        // Unlike the social calls, this passes true as the first flag to get.
        return sPrototype.get(url, true, false);
    }
}

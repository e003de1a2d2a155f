/*
 * Asks the server to credit the hourly bonus by filling the claim-bonus URL template with the
 * device id, the stored user id and the app version, then running it through a shared prototype
 * instance. Unknown response fields are ignored, and nulls are not serialized.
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
public class ClaimBonus extends Root<ClaimBonus> {
    /**
     * Shared instance that performs each claim request, so claimHourlyBonus needs no object of its
     * own.
     */
    private static final ClaimBonus sPrototype = new ClaimBonus();

    protected ClaimBonus() {
        super(RespCode.CLAIM_HOURLY_BONUS);
    }

    public static void claimHourlyBonus(final Context context) {
            // Uses the device id rather than the Android ID that ChangeSettings sends.
            String deviceId = Initialize.getDeviceId(context);
            final SharedPreferences settings = ZalvoTixApplication.APP.getAppPreferences();
            final String userId = settings.getString("_user_id_", null);
            final String url = context.getString(R.string.claim_bonus_url,
                    getServerEndpoint(), deviceId, userId, Constants.getVersion());
            // Whatever get returns is discarded, so the caller cannot see whether the claim
            // succeeded.
            sPrototype.get(url, true, false);
    }
}

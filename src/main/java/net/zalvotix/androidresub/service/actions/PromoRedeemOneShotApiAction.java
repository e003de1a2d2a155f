/*
 * Redeems a promotion code with one API call and reports how it went. The constructor formats the
 * full URL from the endpoint, device id, promotion code, token and version. Only that string is
 * parcelled, so runAction later uses the values current at construction. runAction times the call,
 * queues a LogActionOneShots through OneShotIntentService when the call ran too long, and logs a
 * RespCode for failed or missing responses.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.OneShotIntentService;

import okhttp3.Response;

public class PromoRedeemOneShotApiAction implements IOneShotApiAction {

    private String mUrl;

    public PromoRedeemOneShotApiAction(Context context, String token , String promotionCode){
        String deviceId = Initialize.getDeviceId(context);
        mUrl = context.getString(R.string.promo_code, Root.getServerEndpoint(), deviceId, promotionCode, token, Constants.getVersion());
    }

    protected PromoRedeemOneShotApiAction(Parcel in) {
        mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        long time = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(mUrl, null);
        // Elapsed time is truncated to whole seconds. For example, 2999 ms gives 2, so with a
        // threshold of 2 nothing is reported, while 3000 ms gives 3 and is reported.
        long seconds = (System.currentTimeMillis() - time) / 1000;
        long responseThresholdTime = InitializeUtil.getResponseThresholdLog();
        Context c = InstrumentedUtil.get(context);
        // Report slow responses when a threshold is configured
        if (responseThresholdTime > 0 && seconds > responseThresholdTime) {
            OneShotIntentService.sendActionToService(c, new LogActionOneShots("promocode", seconds));
        }

        int httpCode;
        // ALL_OTHER remains only when no response came back. A response sets null on success,
        // which skips the log, or PROMO_CODE on any other status.
        RespCode respCode = RespCode.ALL_OTHER;
        if (response != null) {
            httpCode = response.code();
            // The status is read before closing, and OkHttp's isSuccessful only checks that code,
            // so closing first does not lose the result.
            response.close();
            if (response.isSuccessful()) {
                respCode = null;
            } else {
                respCode = RespCode.PROMO_CODE;
            }
        } else {
            httpCode = 200;
        }
        if (respCode != null) {
            InstrumentedUtil.logConnectionCode(respCode, httpCode);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
    }


    public static final Parcelable.Creator<PromoRedeemOneShotApiAction> CREATOR = new Creator<PromoRedeemOneShotApiAction>() {
        @Override
        public PromoRedeemOneShotApiAction createFromParcel(Parcel in) {
            return new PromoRedeemOneShotApiAction(in);
        }

        @Override
        public PromoRedeemOneShotApiAction[] newArray(int size) {
            return new PromoRedeemOneShotApiAction[size];
        }
    };

}

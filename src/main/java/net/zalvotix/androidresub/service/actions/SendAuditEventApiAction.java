/*
 * Sends an audit event, such as the OVERBET type, to the server and logs a connection code when
 * the call fails. The URL is formatted once in the constructor from the endpoint, device id, user
 * id, event type, data, hash and version, and only that string is parcelled. Unlike the promotion
 * action, no elapsed time is measured here.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Response;

public class SendAuditEventApiAction implements IOneShotApiAction {
    public static final String EVENT_TYPE_OVERBET = "OVERBET";
    private String mUrl;

    /**
     * Event data and hash go into the format as given, without the Uri.encode that
     * SendPopupClickedOneShotApiAction applies.
     */
    public SendAuditEventApiAction(Context context, String eventType, String eventData, String eventHash) {
        mUrl = context.getString(R.string.audit_event, Root.getServerEndpoint(),
                Initialize.getDeviceId(context), Initialize.get(true).getUserId(),
                eventType,
                eventData,
                eventHash,
                Constants.getVersion());
    }

    protected SendAuditEventApiAction(Parcel in) {
        mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        Response response = NetworkActionUtils.doApiCall(mUrl, null);

        // Initialisation with the context happens after the network call and before
        // logConnectionCode below.
        InstrumentedUtil.init(context);

        int httpCode;
        // A missing response is logged as ALL_OTHER with status 200. A non-success status is
        // logged as AUDIT_EVENT with its real code, for example 500, and success logs nothing.
        RespCode respCode = RespCode.ALL_OTHER;
        if (response != null) {
            httpCode = response.code();
            response.close();
            if (response.isSuccessful()) {
                respCode = null;
            } else {
                respCode = RespCode.AUDIT_EVENT;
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

    public static final Parcelable.Creator<SendAuditEventApiAction> CREATOR = new Parcelable.Creator<SendAuditEventApiAction>() {
        @Override
        public SendAuditEventApiAction createFromParcel(Parcel in) {
            return new SendAuditEventApiAction(in);
        }

        @Override
        public SendAuditEventApiAction[] newArray(int size) {
            return new SendAuditEventApiAction[size];
        }
    };

}

/*
 * Sends an analytics event with a name and a parameter string for the current user. Unlike the
 * actions that carry a URL, it parcels the raw event name and parameters and builds the URL only
 * when run, so the user id, endpoint and version are read at run time. Without a user id the
 * action does nothing.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.Response;

public class SendStWAnaliticsActionOneShot implements IOneShotApiAction {

    private final String mEventName;
    private final String mParameters;


    public SendStWAnaliticsActionOneShot(String eventName, String parameters){
        mEventName = eventName;
        mParameters = parameters;
    }

    private SendStWAnaliticsActionOneShot(Parcel in) {
        mEventName = in.readString();
        mParameters = in.readString();
    }

    @Override
    public void runAction(Context context) {
        // An empty or null user id skips the call entirely, and the event is dropped rather than
        // kept for a later run.
        String userId = InitializeUtil.getUserId();
        if(!TextUtils.isEmpty(userId)) {
            // Event name and parameters are inserted without encoding, unlike the popup action.
            String url = context.getString(R.string.stw_analytics_url,
                    Root.getServerEndpoint(),
                    userId,
                    Constants.getVersion(),
                    mEventName,
                    mParameters);
            // The response is only closed, so failures and slow calls are not reported for this
            // action.
            Response response = NetworkActionUtils.doApiCall(url, null);
            if (response != null) response.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads the event name first.
        dest.writeString(mEventName);
        dest.writeString(mParameters);
    }


    public static final Parcelable.Creator<SendStWAnaliticsActionOneShot> CREATOR = new Creator<SendStWAnaliticsActionOneShot>() {
        @Override
        public SendStWAnaliticsActionOneShot createFromParcel(Parcel in) {
            return new SendStWAnaliticsActionOneShot(in);
        }

        @Override
        public SendStWAnaliticsActionOneShot[] newArray(int size) {
            return new SendStWAnaliticsActionOneShot[size];
        }
    };

}

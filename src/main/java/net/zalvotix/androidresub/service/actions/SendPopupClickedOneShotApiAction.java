/*
 * Reports a popup click. The constructor formats a URL from the endpoint, device id, user id, the
 * URL-encoded action, value and segment, and the version. runAction then hands that URL to
 * PopupClicked's get with both flags false. Only the URL is parcelled, so the values are fixed
 * when the action is created.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.PopupClicked;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class SendPopupClickedOneShotApiAction implements IOneShotApiAction {

    private String mUrl;

    public SendPopupClickedOneShotApiAction(Context context, String action, String value, String segment){
        // Encoding keeps characters such as spaces or ampersands in these caller-supplied strings
        // from corrupting the formatted URL. The ids and version are inserted as they are.
        mUrl = context.getString(
                R.string.popup_clicked,
                Root.getServerEndpoint(),
                Initialize.getDeviceId(context),
                Initialize.get(true).getUserId(),
                Uri.encode(action),
                Uri.encode(value),
                Uri.encode(segment),
                Constants.getVersion());
    }

    protected SendPopupClickedOneShotApiAction(Parcel in) {
        mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        new PopupClicked().get(mUrl, false, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
    }


    public static final Parcelable.Creator<SendPopupClickedOneShotApiAction> CREATOR = new Creator<SendPopupClickedOneShotApiAction>() {
        @Override
        public SendPopupClickedOneShotApiAction createFromParcel(Parcel in) {
            return new SendPopupClickedOneShotApiAction(in);
        }

        @Override
        public SendPopupClickedOneShotApiAction[] newArray(int size) {
            return new SendPopupClickedOneShotApiAction[size];
        }
    };

}

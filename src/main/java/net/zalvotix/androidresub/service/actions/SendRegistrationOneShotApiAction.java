/*
 * Sends notification settings to the server. The constructor formats a URL from the endpoint,
 * Android ID, token, push and email flags, save status and version, and runAction passes it to
 * ChangeSettings' get with the flags true and false. Only the URL is parcelled.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.ChangeSettings;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class SendRegistrationOneShotApiAction implements IOneShotApiAction {

    private String mUrl;

    public SendRegistrationOneShotApiAction(Context context, boolean pushEnabled, boolean emailEnabled, String saveStatus, String token){
        // This URL uses getAndroidID rather than the getDeviceId used by the other actions. It
        // spells the flags out as the literals "true" and "false" and inserts the token and save
        // status without encoding.
        mUrl = context.getString(R.string.change_settings_url,
                Root.getServerEndpoint(),
                Initialize.getAndroidID(context),
                token,
                pushEnabled ? "true" : "false",
                emailEnabled ? "true" :"false",
                saveStatus,
                Constants.getVersion());
    }

    protected SendRegistrationOneShotApiAction(Parcel in) {
        mUrl = in.readString();
    }

    @Override
    public void runAction(Context context) {
        new ChangeSettings().get(mUrl, true, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
    }


    public static final Parcelable.Creator<SendRegistrationOneShotApiAction> CREATOR = new Creator<SendRegistrationOneShotApiAction>() {
        @Override
        public SendRegistrationOneShotApiAction createFromParcel(Parcel in) {
            return new SendRegistrationOneShotApiAction(in);
        }

        @Override
        public SendRegistrationOneShotApiAction[] newArray(int size) {
            return new SendRegistrationOneShotApiAction[size];
        }
    };

}

/*
 * Carries a name and a duration in seconds so that a slow call can be reported later. The two
 * values are parcelled, and when the action runs they are passed to the instrumented API's
 * logResponseThreshold. PromoRedeemOneShotApiAction creates one with the name "promocode".
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.InstrumentedUtil;

public class LogActionOneShots implements IOneShotApiAction{
    private final String name;
    private final long time;

    public LogActionOneShots(String name , long timeInSeconds){
        this.name = name;
        this.time = timeInSeconds;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Swapping either side
     * would mix up the string and the long.
     */
    protected LogActionOneShots(Parcel in) {
        name = in.readString();
        time = in.readLong();
    }

    @Override
    public void runAction(Context context) {
        InstrumentedUtil.getApi(context).logResponseThreshold(name, time);
    }

    public static final Parcelable.Creator<LogActionOneShots> CREATOR = new Creator<LogActionOneShots>() {
        @Override
        public LogActionOneShots createFromParcel(Parcel in) {
            return new LogActionOneShots(in);
        }

        @Override
        public LogActionOneShots[] newArray(int size) {
            return new LogActionOneShots[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(time);
    }
}

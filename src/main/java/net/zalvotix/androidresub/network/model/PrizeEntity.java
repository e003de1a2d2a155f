/*
 * One prize entry: a type, an entry count, time left and three flags. Jackson fills it through the
 * setters. The Parcelable code writes and reads all six fields in one fixed order, which the
 * parcel constructor and writeToParcel must both keep.
 */
package net.zalvotix.androidresub.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PrizeEntity implements Parcelable {

    /**
     * Jackson maps through the accessors, so the JSON keys are enabled, turnable, showInfo,
     * entries, timeLeft and type, not these field names.
     */
    private boolean isEnabled;
    private boolean isTurnable;
    private boolean isShowInfo;
    private long mEntries;
    private long mTimeLeft;
    private String mType;


    public static final Parcelable.Creator<PrizeEntity> CREATOR = new Parcelable.Creator<PrizeEntity>() {
        public PrizeEntity createFromParcel(final Parcel parcel) {
            return new PrizeEntity(parcel);
        }

        public PrizeEntity[] newArray(final int size) {
            return new PrizeEntity[size];
        }
    };

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public long getEntries() {
        return mEntries;
    }

    public void setEntries(long entries) {
        mEntries = entries;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        mTimeLeft = timeLeft;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isTurnable() {
        return isTurnable;
    }

    public void setTurnable(boolean turnable) {
        isTurnable = turnable;
    }

    public boolean isShowInfo() {
        return isShowInfo;
    }

    public void setShowInfo(boolean showInfo) {
        isShowInfo = showInfo;
    }

    public PrizeEntity() {
    }

    /**
     * The reads must follow the exact order of writeToParcel: type, entries, timeLeft, then the
     * three flag bytes. A new field has to go in the same position in both methods, or every later
     * value is misread.
     */
    protected PrizeEntity(final Parcel parcel) {
        mType = parcel.readString();
        mEntries = parcel.readLong();
        mTimeLeft = parcel.readLong();
        // Each flag is one byte, and any nonzero byte reads as true.
        isEnabled = parcel.readByte() != 0;
        isTurnable = parcel.readByte() != 0;
        isShowInfo = parcel.readByte() != 0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(mType);
        parcel.writeLong(mEntries);
        parcel.writeLong(mTimeLeft);
        // True is stored as 1 and false as 0, matching the != 0 checks on read.
        parcel.writeByte((byte) (isEnabled ? 1 : 0));
        parcel.writeByte((byte) (isTurnable ? 1 : 0));
        parcel.writeByte((byte) (isShowInfo ? 1 : 0));
    }
}

/*
 * Holds the list of prizes from the prize bundle reply. Jackson fills it from JSON, skipping
 * unknown keys and leaving null fields out on serialization. As a Parcelable it writes and reads
 * only that one list.
 */
package net.zalvotix.androidresub.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PrizeBundleResponseEntity implements Parcelable {

    /**
     * Jackson binds this through getContests/setContests, so the JSON key is "contests"; it stays
     * null when that key is absent.
     */
    private List<PrizeEntity> mContests;

    public static final Parcelable.Creator<PrizeBundleResponseEntity> CREATOR = new Parcelable.Creator<PrizeBundleResponseEntity>() {
        public PrizeBundleResponseEntity createFromParcel(final Parcel parcel) {
            return new PrizeBundleResponseEntity(parcel);
        }

        public PrizeBundleResponseEntity[] newArray(final int size) {
            return new PrizeBundleResponseEntity[size];
        }
    };

    public List<PrizeEntity> getContests() {
        return mContests;
    }

    public void setContests(List<PrizeEntity> contests) {
        mContests = contests;
    }

    public PrizeBundleResponseEntity() {
    }

    protected PrizeBundleResponseEntity(final Parcel parcel) {
        // Must mirror writeTypedList below; a null list is written as -1 and read back as null.
        mContests = parcel.createTypedArrayList(PrizeEntity.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeTypedList(mContests);
    }
}

/*
 * Holds one scratch card element: an id and two image references. It is filled by Jackson through
 * its setters and implements Parcelable so that RequestScratchCardResponseEntity can write and
 * read lists of it. The Parcel constructor reads the three strings in the order writeToParcel
 * writes them.
 */
package net.zalvotix.androidresub.model.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ScratchCardElement implements Parcelable {
    private String id;
    private String image1;
    private String image2;

    /**
     * No-argument constructor that Jackson needs when deserializing.
     */
    public ScratchCardElement() {
    }

    /**
     * Read order id, image1, image2 must match writeToParcel, or the values end up in the wrong
     * fields.
     */
    protected ScratchCardElement(Parcel in) {
        id = in.readString();
        image1 = in.readString();
        image2 = in.readString();
    }

    /**
     * Used by createTypedArrayList in the scratch card entity to rebuild each element.
     */
    public static final Creator<ScratchCardElement> CREATOR = new Creator<ScratchCardElement>() {
        @Override
        public ScratchCardElement createFromParcel(Parcel in) {
            return new ScratchCardElement(in);
        }

        @Override
        public ScratchCardElement[] newArray(int size) {
            return new ScratchCardElement[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the same order the Parcel constructor reads them back.
        dest.writeString(id);
        dest.writeString(image1);
        dest.writeString(image2);
    }
}

/*
 * Holds one scratch card offered by the server: its id, type, two integer arguments, three image
 * references, the winning element and the list of elements. Jackson fills it through the setters.
 * It implements Parcelable so it can be passed between Android components, and writeToParcel and
 * the Parcel constructor read and write the fields in the same fixed order.
 */
package net.zalvotix.androidresub.model.apis;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RequestScratchCardResponseEntity implements Parcelable {
    private int id;
    private String type;
    private int argument;
    private int argument2;
    private String backgroundImage;
    private String scratchImage;
    private String scratchBackImage;
    private String winElement;
    /**
     * Each entry is itself Parcelable and is written and read through ScratchCardElement.CREATOR.
     */
    private List<ScratchCardElement> elements;

    /**
     * No-argument constructor that Jackson needs to build the object before calling the setters.
     */
    public RequestScratchCardResponseEntity(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping any two reads, for
     * example argument and argument2, would silently assign the wrong values.
     */
    protected RequestScratchCardResponseEntity(Parcel in) {
        id = in.readInt();
        type = in.readString();
        argument = in.readInt();
        argument2 = in.readInt();
        backgroundImage = in.readString();
        scratchImage = in.readString();
        scratchBackImage = in.readString();
        winElement = in.readString();
        // When writeTypedList was given a null list, this returns null, so elements can come back
        // null after a round trip.
        elements = in.createTypedArrayList(ScratchCardElement.CREATOR);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances and arrays of this type
     * from a Parcel.
     */
    public static final Creator<RequestScratchCardResponseEntity> CREATOR = new Creator<RequestScratchCardResponseEntity>() {
        @Override
        public RequestScratchCardResponseEntity createFromParcel(Parcel in) {
            return new RequestScratchCardResponseEntity(in);
        }

        @Override
        public RequestScratchCardResponseEntity[] newArray(int size) {
            return new RequestScratchCardResponseEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getArgument() {
        return argument;
    }

    public void setArgument(int argument) {
        this.argument = argument;
    }

    public int getArgument2() {
        return argument2;
    }

    public void setArgument2(int argument2) {
        this.argument2 = argument2;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getScratchImage() {
        return scratchImage;
    }

    public void setScratchImage(String scratchImage) {
        this.scratchImage = scratchImage;
    }

    public String getWinElement() {
        return winElement;
    }

    public void setWinElement(String winElement) {
        this.winElement = winElement;
    }

    public String getScratchBackImage() {
        return scratchBackImage;
    }

    public void setScratchBackImage(String scratchBackImage) {
        this.scratchBackImage = scratchBackImage;
    }

    public List<ScratchCardElement> getElements() {
        return elements;
    }

    public void setElements(List<ScratchCardElement> elements) {
        this.elements = elements;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(argument);
        dest.writeInt(argument2);
        dest.writeString(backgroundImage);
        dest.writeString(scratchImage);
        dest.writeString(scratchBackImage);
        dest.writeString(winElement);
        // Written last to match the read order. A null list is recorded as length -1 and not as an
        // empty list.
        dest.writeTypedList(elements);
    }
}

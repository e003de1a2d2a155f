/*
 * Holds one daily bonus payload: Jackson fills it from JSON through the annotated setters, and
 * Android passes it between components as a Parcelable. The no-argument constructor serves
 * Jackson, while the protected Parcel constructor and writeToParcel form a matched pair that must
 * read and write the same fields in the same order. Both list fields start empty but may be
 * replaced with null by a setter, and a null list goes through the parcel as null.
 */
package net.zalvotix.androidresub.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.model.initialize.PopupAnimation;

/**
 * Extra JSON keys are ignored rather than failing the parse, and on output the null fields (the
 * two strings or a list set to null) are left out; primitive fields are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class DailyBonus implements Parcelable {


    /**
     * The "max" key is also declared on isMax and on the field, so reading and writing use the
     * same name.
     */
    @JsonProperty("max")
    public void setMax(boolean max) {
        this.max = max;
    }

    @JsonProperty("bonusSpins")
    public List<Integer> getBonusSpins() {
        return bonusSpins;
    }

    /**
     * This setter has no annotation, but Jackson pairs it with getBonusSpins by bean naming, so it
     * still receives the "bonusSpins" array; passing null replaces the empty list from the
     * constructor.
     */
    public void setBonusSpins(List<Integer> bonusSpins) {
        this.bonusSpins = bonusSpins;
    }

    @JsonProperty("bonusSpinValue")
    public long getBonusSpinValue() {return bonusSpinValue;}

    public void setBonusSpinValue(long value) { bonusSpinValue = value; }

    @JsonProperty("dayBonus")
    public long getDayBonus() {
     return dayBonus;
    }

    public void setDayBonus(long dayBonus) {
        this.dayBonus = dayBonus;
    }

    @JsonProperty("friendMultiplier")
    public long getFriendMultiplier() {
        return friendMultiplier;
    }

    public void setFriendMultiplier(long friendMultiplier) {
        this.friendMultiplier = friendMultiplier;
    }

    @JsonProperty("dayNumber")
    public int getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    @JsonProperty("numberFriends")
    public int getNumberFriends() {
        return numberFriends;
    }

    public void setNumberFriends(int numberFriends) {
        this.numberFriends = numberFriends;
    }

    @JsonProperty("totalFriendBonus")
    public long getTotalFriendBonus() {
        return totalFriendBonus;
    }

    public void setTotalFriendBonus(long totalFriendBonus) {
        this.totalFriendBonus = totalFriendBonus;
    }

    @JsonProperty("overallBonusTotal")
    public long getOverallBonusTotal() {
        return overallBonusTotal;
    }

    public void setOverallBonusTotal(long overallBonusTotal) {
        this.overallBonusTotal = overallBonusTotal;
    }

    @JsonProperty("max")
    public boolean isMax() {
        return max;
    }

    @JsonProperty("newUserBonusEntries")
    public long getNewUserBonusEntries() { return newUserBonusEntries; }

    @JsonProperty("newUserBonusEntries")
    public void setNewUserBonusEntries(final long newUserBonusEntries){ this.newUserBonusEntries = newUserBonusEntries; }

    @JsonProperty("newUserBonusTokens")
    public long getNewUserBonusTokens() { return newUserBonusTokens; }

    @JsonProperty("newUserBonusTokens")
    public void setNewUserBonusTokens(final long newUserBonusTokens){ this.newUserBonusTokens = newUserBonusTokens; }

    @JsonProperty("dayNumberString")
    public String getDayNumberString() {
        return dayNumberString;
    }

    @JsonProperty("dayNumberString")
    public void setDayNumberString(String dayNumberString) {
        this.dayNumberString = dayNumberString;
    }

    @JsonProperty("newUserBonusImageName")
    public String getNewUserBonusImageName() {
        return newUserBonusImageName;
    }

    @JsonProperty("newUserBonusImageName")
    public void setNewUserBonusImageName(String newUserBonusImageName) {
        this.newUserBonusImageName = newUserBonusImageName;
    }

    @JsonProperty("newUserAnimations")
    public List<PopupAnimation> getNewUserAnimations() {
        return newUserAnimations;
    }

    /**
     * Takes an ArrayList so the value fits the ArrayList field; for this parameter type Jackson
     * builds an ArrayList from the JSON array.
     */
    @JsonProperty("newUserAnimations")
    public void setNewUserAnimations(ArrayList<PopupAnimation> newUserAnimations) {
        this.newUserAnimations = newUserAnimations;
    }

    /**
     * Neither accessor is annotated, yet Jackson's default getter and setter detection still maps
     * them to a "scratchBonus" key; unlike most counters here it is an int, not a long.
     */
    public int getScratchBonus() {
        return scratchBonus;
    }

    public void setScratchBonus(int scratchBonus) {
        this.scratchBonus = scratchBonus;
    }

    protected long dayBonus;

    protected long friendMultiplier;

    protected int dayNumber;

    protected int numberFriends;

    protected long totalFriendBonus;

    protected long overallBonusTotal;

    @JsonProperty("newUserBonusEntries")
    private long newUserBonusEntries;

    @JsonProperty("newUserBonusTokens")
    private long newUserBonusTokens;

    @JsonProperty("max")
    private boolean max;

    @JsonProperty("dayNumberString")
    private String dayNumberString;

    @JsonProperty("newUserBonusImageName")
    private String newUserBonusImageName;

    @JsonProperty("newUserAnimations")
    private ArrayList<PopupAnimation> newUserAnimations;

    /**
     * Jackson calls this constructor and then only the setters for keys that are present, so a
     * payload without "newUserAnimations" or "bonusSpins" leaves an empty list instead of null.
     */
    public DailyBonus() {
        this.newUserAnimations = new ArrayList<>();
        this.bonusSpins = new ArrayList<>();
    }

    protected long bonusSpinValue;

    protected List<Integer> bonusSpins;

    protected int scratchBonus;


    /**
     * Parcel data carries no field names, so the reads must follow writeToParcel exactly, with the
     * same types in the same order. For example, moving scratchBonus after numberFriends in only
     * one of the two methods would give each of the two ints the other's value. This constructor
     * does not run the no-argument one, so the lists come only from the parcel.
     */
    protected DailyBonus(Parcel in) {
        freeSpinsBonus = in.readLong();
        bonusSpinValue = in.readLong();
        dayBonus = in.readLong();
        friendMultiplier = in.readLong();
        dayNumber = in.readInt();
        scratchBonus = in.readInt();
        numberFriends = in.readInt();
        totalFriendBonus = in.readLong();
        overallBonusTotal = in.readLong();
        dayNumberString = in.readString();
        newUserBonusEntries = in.readLong();
        newUserBonusTokens = in.readLong();
        // The boolean is carried as one byte, and any nonzero byte reads back as true.
        max = in.readByte() != 0x00;
        newUserBonusImageName = in.readString();
        // This uses PopupAnimation's CREATOR to match writeTypedList, which writes each element
        // through that class's own parcel format.
        newUserAnimations = in.createTypedArrayList(PopupAnimation.CREATOR);
        // readArrayList needs a class loader for the boxed Integers that writeList wrote.
        bonusSpins = in.readArrayList(Integer.class.getClassLoader());
    }

    @JsonProperty("freeSpinsBonus")
    public long getFreeSpinsBonus() { return freeSpinsBonus; }

    @JsonProperty("freeSpinsBonus")
    public void setFreeSpinsBonus(long freeSpinsBonus) { this.freeSpinsBonus = freeSpinsBonus; }

    /**
     * This field is declared last, but it is the first value in the parcel order.
     */
    private long freeSpinsBonus;

    /**
     * Android looks up this static CREATOR by name to rebuild instances, and newArray is used when
     * an array of them is unparcelled.
     */
    public static final Parcelable.Creator<DailyBonus> CREATOR = new Parcelable.Creator<DailyBonus>() {
        @Override
        public DailyBonus createFromParcel(Parcel in) {
            return new DailyBonus(in);
        }

        @Override
        public DailyBonus[] newArray(int size) {
            return new DailyBonus[size];
        }
    };

    /**
     * Zero states that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout read by the protected constructor, so any new field
     * must be appended at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(freeSpinsBonus);
        dest.writeLong(bonusSpinValue);
        dest.writeLong(dayBonus);
        dest.writeLong(friendMultiplier);
        dest.writeInt(dayNumber);
        dest.writeInt(scratchBonus);
        dest.writeInt(numberFriends);
        dest.writeLong(totalFriendBonus);
        dest.writeLong(overallBonusTotal);
        dest.writeString(dayNumberString);
        dest.writeLong(newUserBonusEntries);
        dest.writeLong(newUserBonusTokens);
        dest.writeByte((byte) (max ? 0x01 : 0x00));
        dest.writeString(newUserBonusImageName);
        dest.writeTypedList(newUserAnimations);
        dest.writeList(bonusSpins);
    }
}

/*
 * Holds the next-level values newGame, bonusTokens and bonusUnit. Jackson fills it from JSON
 * through the no-argument constructor and the annotated setters, skips unknown keys, and leaves
 * null strings out when writing. It also travels between Android components as a Parcelable:
 * writeToParcel flattens it, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package net.zalvotix.androidresub.model.initialize;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class NextLevel implements Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes: newGame, bonusUnit, then bonusTokens.
     * Changing the order on only one side would shift values into the wrong fields.
     */
    protected NextLevel(Parcel in) {
        newGame = in.readString();
        bonusUnit = in.readString();
        bonusTokens = in.readInt();
    }

    public static final Parcelable.Creator<NextLevel> CREATOR = new Parcelable.Creator<NextLevel>() {
        @Override
        public NextLevel createFromParcel(Parcel in) {
            return new NextLevel(in);
        }

        @Override
        public NextLevel[] newArray(int size) {
            return new NextLevel[size];
        }
    };

    public NextLevel() {
    }

    @JsonProperty("newGame")
    private String newGame;

    /**
     * As a primitive int, this is never null, so NON_NULL never omits it, and it stays 0 when the
     * JSON has no bonusTokens key.
     */
    @JsonProperty("bonusTokens")
    private int bonusTokens;

    @JsonProperty("bonusUnit")
    private String bonusUnit;

    /**
     * @return New game of the next level
     */
    @JsonProperty("newGame")
    public String getNewGame() {
        return newGame;
    }

    /**
     * @param newGame New game of the next level
     */
    @JsonProperty("newGame")
    public void setNewGame(String newGame) {
        this.newGame = newGame;
    }

    /**
     * @return Bonus tokens of the next level
     */
    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    /**
     * @param bonusTokens Bonus tokens of the next level
     */
    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    /**
     * @return Bonus unit
     */
    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    /**
     * @param bonusUnit Bonus unit
     */
    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor's read order.
        dest.writeString(newGame);
        dest.writeString(bonusUnit);
        dest.writeInt(bonusTokens);
    }
}

/*
 * Holds one player's account and game state as parsed from JSON by Jackson, and lets Android pass
 * it between components as a Parcelable. Most fields map one-to-one to a JSON key through
 * @JsonProperty. Two drawing dates are computed at parse time by adding a relative millisecond
 * offset to the device clock. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, because a Parcel has no field names. Some fields are not written to the
 * parcel: avatarUrl, dayNumber, dateJoined, lastSpinTimestamp, nextDrawingDate, nextMonthlyDate
 * and sweepPopup. Those fields come back null, 0 or false in a copy rebuilt from a parcel.
 */
package net.zalvotix.androidresub.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalvotix.androidresub.IAvatarImageUrl;
import net.zalvotix.androidresub.model.initialize.NextLevel;

/**
 * Unknown JSON keys are skipped instead of failing the parse. On output, null references are left
 * out, but primitive fields are always written, so an unset int still appears as 0 and an unset
 * boolean as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class User implements Parcelable, IAvatarImageUrl {

    /**
     * These four strings are the values meant for the state field. Nothing in this class checks
     * them, so setState stores whatever string it receives, including null.
     */
    public static final String VERIFIED = "VERIFIED";
    public static final String UNVERIFIED = "UNVERIFIED";
    public static final String DEFAULT = "DEFAULT";
    public static final String GUEST = "GUEST";

    // Marks values that hold one of the account state constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface State{}

    /**
     * Android finds this public static field by reflection to rebuild User instances on the
     * receiving side of a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // The work is delegated to the protected Parcel constructor, which reads fields in the
            // order writeToParcel wrote them.
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // The array holds only nulls; the framework fills the slots.
            return new User[size];
        }
    };
    /**
     * This field has no annotation of its own. The avatarURL accessors bind it, and it is not
     * parceled.
     */
    private String avatarUrl;

    /**
     * Jackson writes this public field directly, since it has no setter. It is not parceled, so a
     * copy read from a Parcel always has 0 here.
     */
    @JsonProperty("dayNumber")
    public int dayNumber;

    /**
     * Bound from JSON but not parceled, so it is null after a Parcel round trip.
     */
    @JsonProperty("dateJoined")
    private Date dateJoined;

    @JsonProperty("nextLevel")
    private NextLevel nextLevel;

    /**
     * The JSON key "state" reaches this field only through the annotated setter.
     */
    private String state;

    /**
     * Starts as an empty list so callers can iterate before any JSON arrives. An explicit JSON
     * null, or a null read back from a Parcel, still replaces it with null.
     */
    @JsonProperty("unclaimedPrizes")
    private List<UnclaimedPrize> unclaimedPrizes = new ArrayList<>();

    @JsonProperty("lastSpinTimestamp")
    private Date lastSpinTimestamp;

    /**
     * Never read from a JSON key of the same name. setNextDrawingTime fills it from a relative
     * offset, and it is not parceled.
     */
    @JsonIgnore
    private Date nextDrawingDate;

    @JsonProperty("percentLevelComplete")
    private float percentLevelComplete;

    @JsonProperty("username")
    private String username;

    /**
     * The Java name differs from the JSON key "randomText"; the annotation keeps the wire name.
     */
    @JsonProperty("randomText")
    private List<String> randomTextLoading = new ArrayList<>();

    @JsonProperty("level")
    private int level;

    @JsonProperty("scratchesRegular")
    private int scratchesRegular;

    @JsonProperty("scratchesBonus")
    private int scratchesBonus;
    @JsonProperty("percentageMeter")
    private double percentageMeter;

    @JsonProperty("bigDrawingEntries")
    private long bigDrawingEntries;

    @JsonProperty("userid")
    private String userid;

    @JsonProperty("maxBet")
    private int maxBet;

    @JsonProperty("maxLines")
    private int maxLines;

    @JsonProperty("freeSpinsCount")
    private int freeSpinsCount;
    @JsonProperty("nextHourlyBonusInSeconds")
    private int nextHourlyBonusInSeconds;

    @JsonProperty("tokens")
    private long tokens;

    @JsonProperty("email")
    private String email;

    @JsonProperty("totalTokensWon")
    private long totalTokensWon;

    @JsonProperty("nextDrawingEntries")
    private long nextDrawingEntries;

    @JsonProperty("totalSpins")
    private long totalSpins;
    @JsonProperty("unlockedGames")
    private List<String> unlockedGames = new ArrayList<>();
    @JsonProperty("systemDownMessage")
    private String systemDownMessage;
    @JsonProperty("systemDownTitle")
    private String systemDownTitle;
    @JsonProperty("facebookName")
    private String facebookName;
    @JsonProperty("hasUnclaimedGifts")
    private boolean hasUnclaimedGifts;

    @JsonProperty("freeSpinLines")
    private int freeSpinLines;

    @JsonProperty("freeSpinBet")
    private int freeSpinBet;

    /**
     * Bound from JSON but not parceled, so it is null in a copy made from a Parcel.
     */
    @JsonProperty("sweepPopup")
    private LobbyPopup sweepPopup;

    /**
     * Filled only by setNextMonthlyTime and read only through getNextMonthlyDrawingDate. It is
     * ignored for JSON and not parceled.
     */
    @JsonIgnore
    private Date nextMonthlyDate;

    @JsonProperty("initialBet")
    private int initialBet;

    @JsonProperty("biggestTokenWin")
    private long biggestTokenWin;
    @JsonProperty("dailyDrawingNotificationOptOut")
    private boolean dailyDrawingNotificationOptOut;
    @JsonProperty("purchaseMade")
    private int purchaseMade;
    @JsonProperty("accountNotificationOptOut")
    private boolean accountNotificationOptOut;

    @JsonProperty("adsAvailable")
    private boolean adsAvailable;

    @JsonProperty("guest")
    private boolean guest;
    @JsonProperty("monthlyPrizePrefix")
    private String monthlyPrizePrefix;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets properties.
     * Any property absent from the JSON keeps its field default.
     */
    public User() {
    }

    public int getScratchesRegular() {
        return scratchesRegular;
    }

    public void setScratchesRegular(int scratchesRegular) {
        this.scratchesRegular = scratchesRegular;
    }

    public int getScratchesBonus() {
        return scratchesBonus;
    }

    public void setScratchesBonus(int scratchesBonus) {
        this.scratchesBonus = scratchesBonus;
    }

    /**
     * Returns null until a state has been set from JSON, by setState or from a Parcel.
     */
    @State
    public String getState() {
        return state;
    }

    @JsonProperty("state")
    public void setState(@State String state) {
        this.state = state;
    }



    /**
     * The reads must match writeToParcel one for one, in type and position. Reading an int where a
     * long was written shifts every later value and corrupts the rest of the object. Field
     * initializers run first, so the non-parceled fields keep their defaults, and the list fields
     * are then overwritten.
     */
    protected User(Parcel in) {
        // A boolean travels as a byte, so any nonzero byte reads back as true.
        accountNotificationOptOut = in.readByte() != 0;
        email = in.readString();
        level = in.readInt();
        username = in.readString();
        // The parcel stores the concrete class name, and NextLevel's class loader is needed to
        // resolve it. A null written by writeParcelable reads back as null.
        nextLevel = in.readParcelable(NextLevel.class.getClassLoader());
        guest = in.readByte() != 0;
        facebookName = in.readString();
        percentLevelComplete = in.readFloat();
        nextHourlyBonusInSeconds = in.readInt();
        freeSpinsCount = in.readInt();
        dailyDrawingNotificationOptOut = in.readByte() != 0;
        userid = in.readString();
        maxBet = in.readInt();
        maxLines = in.readInt();
        // If a null list was written, this returns null, replacing the empty default. Each element
        // is rebuilt through UnclaimedPrize.CREATOR.
        unclaimedPrizes = in.createTypedArrayList(UnclaimedPrize.CREATOR);
        totalSpins = in.readLong();
        tokens = in.readLong();
        // A list written as null also comes back null here, not empty.
        unlockedGames = in.createStringArrayList();
        randomTextLoading = in.createStringArrayList();
        systemDownMessage = in.readString();
        systemDownTitle = in.readString();
        totalTokensWon = in.readLong();
        nextDrawingEntries = in.readLong();
        bigDrawingEntries = in.readLong();
        biggestTokenWin = in.readLong();
        hasUnclaimedGifts = in.readByte() != 0;
        freeSpinLines = in.readInt();
        freeSpinBet = in.readInt();
        initialBet = in.readInt();
        purchaseMade = in.readInt();
        adsAvailable = in.readByte() != 0;
        monthlyPrizePrefix = in.readString();
        percentageMeter = in.readDouble();
        scratchesRegular = in.readInt();
        scratchesBonus = in.readInt();
        // The last value read must stay paired with the last value written in writeToParcel.
        state = in.readString();
    }
    @JsonProperty("hasUnclaimedGifts")
    public boolean isHasUnclaimedGifts() {
        return hasUnclaimedGifts;
    }

    @JsonProperty("hasUnclaimedGifts")
    public void setHasUnclaimedGifts(boolean hasUnclaimedGifts) {
        this.hasUnclaimedGifts = hasUnclaimedGifts;
    }

    @JsonProperty("freeSpinLines")
    public int getFreeSpinLines() {
        return freeSpinLines;
    }
    @JsonProperty("freeSpinLines")
    public void setFreeSpinLines(int freeSpinLines) {
        this.freeSpinLines = freeSpinLines;
    }

    @JsonProperty("freeSpinBet")
    public int getFreeSpinBet() {
        return freeSpinBet;
    }

    @JsonProperty("freeSpinBet")
    public void setFreeSpinBet(int freeSpinBet) {
        this.freeSpinBet = freeSpinBet;
    }

    /**
     * The accessor uses a get prefix for a boolean. The annotation keeps the JSON name as
     * "adsAvailable" however Jackson would otherwise derive it.
     */
    @JsonProperty("adsAvailable")
    public boolean getAdsAvailable() {
        return adsAvailable;
    }

    @JsonProperty("adsAvailable")
    public void setAdsAvailable(boolean adsAvailable) {
        this.adsAvailable = adsAvailable;
    }

    @JsonProperty("purchaseMade")
    public int getPurchaseMade() {
        return purchaseMade;
    }

    @JsonProperty("purchaseMade")
    public void setPurchaseMade(int purchaseMade) {
        this.purchaseMade = purchaseMade;
    }
    @JsonProperty("initialBet")
    public int getInitialBet() {
        return initialBet;
    }

    @JsonProperty("initialBet")
    public void setInitialBet(int initialBet) {
        this.initialBet = initialBet;
    }


    @JsonProperty("monthlyPrizePrefix")
    public String getMonthlyPrizePrefix() {
        return monthlyPrizePrefix;
    }

    @JsonProperty("monthlyPrizePrefix")
    public void setMonthlyPrizePrefix(String monthlyPrizePrefix) {
        this.monthlyPrizePrefix = monthlyPrizePrefix;
    }

    @JsonProperty("sweepPopup")
    public LobbyPopup getSweepPopup() {
        return sweepPopup;
    }

    @JsonProperty("sweepPopup")
    public void setSweepPopup(LobbyPopup sweepPopup) {
        this.sweepPopup = sweepPopup;
    }

    /**
     * The JSON gives a relative offset, not an absolute time. For example, if the device clock
     * reads 1,000,000 ms and the value is 3,600,000, the stored date is 4,600,000 ms since the
     * epoch, one hour after parsing. A negative value yields a date in the past.
     */
    @JsonProperty("nextMonthlyTime")
    public void setNextMonthlyTime(long nextDrawingMillis) {

        // The base is the device clock at the moment of parsing. Any delay between the server
        // sending the value and this call is not subtracted.
        long timeFromNow = System.currentTimeMillis();
        timeFromNow = timeFromNow + nextDrawingMillis;
        this.nextMonthlyDate = new Date(timeFromNow);
    }

    @JsonProperty("percentageMeter")
    public double getPercentageMeter() {
        return percentageMeter;
    }

    @JsonProperty("percentageMeter")
    public void setPercentageMeter(double percentageMeter) {
        this.percentageMeter = percentageMeter;
    }

    @JsonIgnore
    public Date getNextDrawingDate() {
        return nextDrawingDate;
    }
    @JsonIgnore
    public void setNextDrawingDate(Date nextDrawingDate) {
        this.nextDrawingDate = nextDrawingDate;
    }

    /**
     * The getter name differs from the field name. It is ignored for JSON, so the computed date is
     * never written back out.
     */
    @JsonIgnore
    public Date getNextMonthlyDrawingDate() {
        return nextMonthlyDate;
    }

    @JsonProperty("guest")
    public boolean isGuest() {
        return guest;
    }

    @JsonProperty("guest")
    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * Overrides a method from IAvatarImageUrl, so this class can be handed to code that needs an
     * avatar source.
     */
    @Override
    @JsonProperty("facebookName")
    public String getFacebookName() {
        return facebookName;
    }

    @JsonProperty("facebookName")
    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    /**
     * Works the same way as setNextMonthlyTime. The current device time plus the offset becomes
     * nextDrawingDate, so an offset of 0 means the moment of parsing.
     */
    @JsonProperty("nextDrawingTime")
    public void setNextDrawingTime(long nextDrawingMillis) {

        // Reads the clock on each call, so parsing the same JSON twice gives slightly different
        // dates.
        long timeFromNow = System.currentTimeMillis();
        timeFromNow = timeFromNow + nextDrawingMillis;
        this.nextDrawingDate = new Date(timeFromNow);
    }

    @JsonProperty("nextLevel")
    public NextLevel getNextLevel() {
        return nextLevel;
    }

    @JsonProperty("nextLevel")
    public void setNextLevel(NextLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    @JsonProperty("percentLevelComplete")
    public float getPercentLevelComplete() {
        return percentLevelComplete;
    }

    @JsonProperty("percentLevelComplete")
    public void setPercentLevelComplete(float percentLevelComplete) {
        this.percentLevelComplete = percentLevelComplete;
    }

    @JsonProperty("nextHourlyBonusInSeconds")
    public int getNextHourlyBonusInSeconds() {
        return nextHourlyBonusInSeconds;
    }

    @JsonProperty("nextHourlyBonusInSeconds")
    public void setNextHourlyBonusInSeconds(int nextHourlyBonusInSeconds) {
        this.nextHourlyBonusInSeconds = nextHourlyBonusInSeconds;
    }

    @JsonProperty("freeSpinsCount")
    public int getFreeSpinsCount() {
        return freeSpinsCount;
    }

    @JsonProperty("freeSpinsCount")
    public void setFreeSpinsCount(int freeSpinsCount) {
        this.freeSpinsCount = freeSpinsCount;
    }

    @JsonProperty("dailyDrawingNotificationOptOut")
    public boolean isDailyDrawingNotificationOptOut() {
        return dailyDrawingNotificationOptOut;
    }

    @JsonProperty("dailyDrawingNotificationOptOut")
    public void setDailyDrawingNotificationOptOut(boolean dailyDrawingNotificationOptOut) {
        this.dailyDrawingNotificationOptOut = dailyDrawingNotificationOptOut;
    }

    @JsonProperty("dateJoined")
    public Date getDateJoined() {
        return dateJoined;
    }

    @JsonProperty("dateJoined")
    public void setDateJoined(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    @JsonProperty("userid")
    public String getUserid() {
        return userid;
    }

    @JsonProperty("userid")
    public void setUserid(String userid) {
        this.userid = userid;
    }

    @JsonProperty("maxBet")
    public int getMaxBet() {
        return maxBet;
    }

    @JsonProperty("maxBet")
    public void setMaxBet(int maxBet) {
        this.maxBet = maxBet;
    }

    @JsonProperty("maxLines")
    public int getMaxLines() {
        return maxLines;
    }

    @JsonProperty("maxLines")
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller change this user. It
     * can be null after a null was set or read from a Parcel.
     */
    @JsonProperty("unclaimedPrizes")
    public List<UnclaimedPrize> getUnclaimedPrizes() {
        return unclaimedPrizes;
    }

    /**
     * The reference is stored as given, with no copy and no null check.
     */
    @JsonProperty("unclaimedPrizes")
    public void setUnclaimedPrizes(List<UnclaimedPrize> unclaimedPrizes) {
        this.unclaimedPrizes = unclaimedPrizes;
    }

    @JsonProperty("totalSpins")
    public long getTotalSpins() {
        return totalSpins;
    }
    @JsonProperty("totalSpins")
    public void setTotalSpins(long totalSpins) {
        this.totalSpins = totalSpins;
    }

    @JsonProperty("tokens")
    public long getTokens() {
        return tokens;
    }
    @JsonProperty("tokens")
    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    /**
     * Returns the live list, which may be null for the same reasons as unclaimedPrizes.
     */
    @JsonProperty("unlockedGames")
    public List<String> getUnlockedGames() {
        return unlockedGames;
    }
    @JsonProperty("unlockedGames")
    public void setUnlockedGames(List<String> unlockedGames) {
        this.unlockedGames = unlockedGames;
    }

    /**
     * Returns the list bound from the "randomText" key, with the same null and sharing behavior as
     * the other lists.
     */
    @JsonProperty("randomText")
    public List<String> getRandomTextLoading() {
        return randomTextLoading;
    }
    @JsonProperty("randomText")
    public void setRandomTextLoading(List<String> randomTextLoading) {
        this.randomTextLoading = randomTextLoading;
    }

    @JsonProperty("systemDownMessage")
    public String getSystemDownMessage() {
        return systemDownMessage;
    }
    @JsonProperty("systemDownMessage")
    public void setSystemDownMessage(String systemDownMessage) {
        this.systemDownMessage = systemDownMessage;
    }

    @JsonProperty("systemDownTitle")
    public String getSystemDownTitle() {
        return systemDownTitle;
    }

    @JsonProperty("systemDownTitle")
    public void setSystemDownTitle(String systemDownTitle) {
        this.systemDownTitle = systemDownTitle;
    }

    @JsonProperty("totalTokensWon")
    public long getTotalTokensWon() {
        return totalTokensWon;
    }
    @JsonProperty("totalTokensWon")
    public void setTotalTokensWon(long totalTokensWon) {
        this.totalTokensWon = totalTokensWon;
    }

    @JsonProperty("nextDrawingEntries")
    public long getNextDrawingEntries() {
        return nextDrawingEntries;
    }

    @JsonProperty("nextDrawingEntries")
    public void setNextDrawingEntries(long nextDrawingEntries) {
        this.nextDrawingEntries = nextDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public long getBigDrawingEntries() {
        return bigDrawingEntries;
    }

    @JsonProperty("bigDrawingEntries")
    public void setBigDrawingEntries(long bigDrawingEntries) {
        this.bigDrawingEntries = bigDrawingEntries;
    }


    @JsonProperty("biggestTokenWin")
    public long getBiggestTokenWin() {
        return biggestTokenWin;
    }

    @JsonProperty("biggestTokenWin")
    public void setBiggestTokenWin(long biggestTokenWin) {
        this.biggestTokenWin = biggestTokenWin;
    }

    @JsonProperty("lastSpinTimestamp")
    public Date getLastSpinTimestamp() {
        return lastSpinTimestamp;
    }

    @JsonProperty("lastSpinTimestamp")
    public void setLastSpinTimestamp(Date lastSpinTimestamp) {
        this.lastSpinTimestamp = lastSpinTimestamp;
    }

    @JsonProperty("accountNotificationOptOut")
    public boolean isAccountNotificationOptOut() {
        return accountNotificationOptOut;
    }

    @JsonProperty("accountNotificationOptOut")
    public void setAccountNotificationOptOut(boolean accountNotificationOptOut) {
        this.accountNotificationOptOut = accountNotificationOptOut;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns 0 because nothing written holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format read by the Parcel constructor. Adding or moving a field
     * here needs the same change there, or a new release reading an old parcel, or the reverse,
     * will misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are encoded as 1 or 0 in a byte, since the reader compares the byte against 0.
        dest.writeByte((byte) (accountNotificationOptOut ? 1 : 0));
        dest.writeString(email);
        dest.writeInt(level);
        dest.writeString(username);
        // Writes the class name before the contents, and accepts null. The flags are passed on to
        // the nested object.
        dest.writeParcelable(nextLevel, flags);
        dest.writeByte((byte) (guest ? 1 : 0));
        dest.writeString(facebookName);
        dest.writeFloat(percentLevelComplete);
        dest.writeInt(nextHourlyBonusInSeconds);
        dest.writeInt(freeSpinsCount);
        dest.writeByte((byte) (dailyDrawingNotificationOptOut ? 1 : 0));
        dest.writeString(userid);
        dest.writeInt(maxBet);
        dest.writeInt(maxLines);
        // Each element is written through UnclaimedPrize.writeToParcel. This must be read back
        // with createTypedArrayList(UnclaimedPrize.CREATOR).
        dest.writeTypedList(unclaimedPrizes);
        dest.writeLong(totalSpins);
        dest.writeLong(tokens);
        dest.writeStringList(unlockedGames);
        dest.writeStringList(randomTextLoading);
        dest.writeString(systemDownMessage);
        dest.writeString(systemDownTitle);
        dest.writeLong(totalTokensWon);
        dest.writeLong(nextDrawingEntries);
        dest.writeLong(bigDrawingEntries);
        dest.writeLong(biggestTokenWin);
        dest.writeByte((byte) (hasUnclaimedGifts ? 1 : 0));
        dest.writeInt(freeSpinLines);
        dest.writeInt(freeSpinBet);
        dest.writeInt(initialBet);
        dest.writeInt(purchaseMade);
        dest.writeByte((byte) (adsAvailable ? 1 : 0));
        dest.writeString(monthlyPrizePrefix);
        dest.writeDouble(percentageMeter);
        dest.writeInt(scratchesRegular);
        dest.writeInt(scratchesBonus);
        // Must remain the final write to match the final read in the constructor.
        dest.writeString(state);
    }

    /**
     * The JSON key is "avatarURL", with a capitalized URL, while the Java property is avatarUrl.
     * The annotation on both accessors keeps them bound to that key.
     */
    @Override
    @JsonProperty("avatarURL")
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @JsonProperty("avatarURL")
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * A getter only, with no setter. The value comes from Jackson writing the public field, and
     * callers can also assign the field directly.
     */
    public int getDayNumber() {
        return dayNumber;
    }

    /**
     * Describes one prize entry inside the unclaimedPrizes list. It has its own Parcel format,
     * nested inside User's.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class UnclaimedPrize implements Parcelable {
        /**
         * Used by User's createTypedArrayList call to rebuild each element of unclaimedPrizes.
         */
        public static final Creator<UnclaimedPrize> CREATOR = new Creator<UnclaimedPrize>() {
            @Override
            public UnclaimedPrize createFromParcel(Parcel in) {
                return new UnclaimedPrize(in);
            }

            @Override
            public UnclaimedPrize[] newArray(int size) {
                return new UnclaimedPrize[size];
            }
        };

        /**
         * Public fields that Jackson reads and writes directly; there are no accessors.
         */
        @JsonProperty("daysRemaining")
        public int daysRemaining;

        /**
         * Stored as the raw number from JSON. This class makes no conversion to a Date and no
         * adjustment to the clock.
         */
        @JsonProperty("drawingDate")
        public long drawingDate;
        @JsonProperty("viewed")
        public boolean viewed;
        @JsonProperty("type")
        public String type;
        @JsonProperty("prizeId")
        public String prizeId;
        @JsonProperty("cashValue")
        public int cashValue;
        @JsonProperty("tokenValue")
        public int tokenValue;
        @JsonProperty("claimId")
        public String claimId;

        public UnclaimedPrize() {
        }

        /**
         * Reads in the exact order writeToParcel writes: int, long, byte, string, string, int,
         * int, string.
         */
        protected UnclaimedPrize(Parcel in) {
            daysRemaining = in.readInt();
            drawingDate = in.readLong();
            // A nonzero byte reads as true, matching the 1 or 0 written below.
            viewed = in.readByte() != 0;
            type = in.readString();
            prizeId = in.readString();
            cashValue = in.readInt();
            tokenValue = in.readInt();
            claimId = in.readString();
        }

        /**
         * Every field is written, so a round trip through a Parcel keeps every value, unlike the
         * outer User.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(daysRemaining);
            dest.writeLong(drawingDate);
            dest.writeByte((byte) (viewed ? 1 : 0));
            dest.writeString(type);
            dest.writeString(prizeId);
            dest.writeInt(cashValue);
            dest.writeInt(tokenValue);
            dest.writeString(claimId);
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}

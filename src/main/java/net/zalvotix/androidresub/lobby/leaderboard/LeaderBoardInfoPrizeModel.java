/*
 * Prize amounts from leaderboard user info: token, entry, free-spin and two scratch counts, each
 * bound to a camelCase JSON key.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoPrizeModel {

    /**
     * Primitive longs default to 0, so a key missing from the response reads as zero rather than
     * absent, and NON_NULL never drops these fields when written because a primitive is never
     * null.
     */
    private long mTokens;

    private long mEntries;

    private long mFreeSpins;

    private long mScratchGreen;
    private long mScratchGold;

    /**
     * Values are stored as sent with no sign or range check, so a negative amount from the server
     * is kept.
     */
    @JsonProperty("tokens")
    public long getTokens() {
        return mTokens;
    }

    @JsonProperty("tokens")
    public void setTokens(long tokens) {
        mTokens = tokens;
    }

    @JsonProperty("entries")
    public long getEntries() {
        return mEntries;
    }

    @JsonProperty("entries")
    public void setEntries(long entries) {
        mEntries = entries;
    }


    @JsonProperty("freeSpins")
    public long getFreeSpins() {
        return mFreeSpins;
    }

    @JsonProperty("freeSpins")
    public void setFreeSpins(long freeSpins) {
        mFreeSpins = freeSpins;
    }

    @JsonProperty("scratchGreen")
    public long getScratchGreen() {
        return mScratchGreen;
    }

    @JsonProperty("scratchGreen")
    public void setScratchGreen(long scratchGreen) {
        mScratchGreen = scratchGreen;
    }

    @JsonProperty("scratchGold")
    public long getScratchGold() {
        return mScratchGold;
    }

    @JsonProperty("scratchGold")
    public void setScratchGold(long scratchGold) {
        mScratchGold = scratchGold;
    }
}

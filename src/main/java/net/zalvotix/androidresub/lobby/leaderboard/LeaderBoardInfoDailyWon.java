package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The prizes for one 1-based rank of a leaderboard. Used for every table of
 * LeaderBoardInfoDataModel, not only the daily won one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoDailyWon {

    private int mPosition;

    private LeaderBoardInfoPrizeModel[] mPrizes;

    @JsonProperty("position")
    public int getPosition() {
        return mPosition;
    }

    @JsonProperty("position")
    public void setPosition(int position) {
        mPosition = position;
    }

    @JsonProperty("prizes")
    public LeaderBoardInfoPrizeModel[] getPrizes() {
        return mPrizes;
    }

    @JsonProperty("prizes")
    public void setPrizes(LeaderBoardInfoPrizeModel[] prizes) {
        mPrizes = prizes;
    }
}

/*
 * Jackson model of the leaderboard info reply: the "data" object is bound to a
 * LeaderBoardInfoDataModel through the annotated getter and setter, and the rest of the reply
 * comes from BaseResponseModel.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * Response whose "data" object holds the prize tables of every leaderboard. Unknown fields are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoResponseModel extends BaseResponseModel {

    /**
     * Null until set, and stays null when the reply has no "data" field.
     */
    private LeaderBoardInfoDataModel mData;

    @JsonProperty("data")
    public LeaderBoardInfoDataModel getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(LeaderBoardInfoDataModel data) {
        mData = data;
    }
}

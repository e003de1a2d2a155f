/*
 * Jackson-mapped leaderboard user-info reply whose "data" payload is a LeaderBoardInfoPrizeModel;
 * other keys come from BaseResponseModel or are ignored.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardUserInfoResponseModel extends BaseResponseModel {

    private LeaderBoardInfoPrizeModel mData;

    @JsonProperty("data")
    public LeaderBoardInfoPrizeModel getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setStatus(LeaderBoardInfoPrizeModel data) {
        mData = data;
    }

}

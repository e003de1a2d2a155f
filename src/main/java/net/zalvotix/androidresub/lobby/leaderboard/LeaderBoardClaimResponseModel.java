/*
 * Jackson-mapped reply to a leaderboard claim, holding its payload under "data"; unknown JSON keys
 * are ignored and null fields are left out when written. It exposes the user through
 * IResponseWithUser by reading it from that payload.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.model.common.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardClaimResponseModel
    extends BaseResponseModel
    implements IResponseWithUser {

    private LeaderBoardDataModel mData;

    @JsonProperty("data")
    public LeaderBoardDataModel getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(LeaderBoardDataModel data) {
        mData = data;
    }

    @Override
    public User getUser() {
        // Needs data to be present; with no "data" parsed this throws NullPointerException.
        return mData.getUser();
    }
}

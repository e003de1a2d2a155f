package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.model.common.Status;

/**
 * Base for replies of the account, leaderboard and messaging calls: a "status" object plus
 * whatever the subclass maps.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BaseResponseModel implements IResponse {

    private Status mStatus;

    @JsonProperty("status")
    @Override
    public Status getStatus() {
        return mStatus;
    }

    @JsonProperty("status")
    public void setStatus(Status status) {
        mStatus = status;
    }
}

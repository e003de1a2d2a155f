package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.model.common.User;

/**
 * Reply of the full name update, with the renamed user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UpdateNameResponseModel extends BaseResponseModel implements IResponseWithUser {

    private User mUser;

    @JsonProperty("user")
    @Override
    public User getUser() {
        return mUser;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        mUser = user;
    }
}

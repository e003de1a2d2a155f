package net.zalvotix.androidresub.lobby.my.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.model.common.User;

/**
 * Reply of unlinking the email, with the updated user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RemoveEmailResponseModel extends BaseResponseModel implements IResponseWithUser {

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

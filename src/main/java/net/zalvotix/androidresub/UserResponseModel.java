/*
 * Jackson reads the inherited "status" key and this class's "user" key into mUser. Because getUser
 * fulfils IResponseWithUser, code taking that interface can read the user from any subclass, such
 * as the name update and setAccount replies.
 */
package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.model.common.User;

/**
 * Base for replies that carry a "status" and the updated user under "user".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UserResponseModel extends BaseResponseModel implements IResponseWithUser {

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

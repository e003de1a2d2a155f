package net.zalvotix.androidresub.data.source.remote.billing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.model.common.User;

/**
 * Reply of the purchase verification. On SUCCESS the user already holds the bought items; a
 * FAILURE with DBERROR "Duplicate purchase attempt" means the order was recorded before.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VerifyPurchaseResponseModel extends BaseResponseModel implements IResponseWithUser {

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

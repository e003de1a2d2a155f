package net.zalvotix.androidresub.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * Reply of the friends refresh request. Only the status comes back; the friends themselves are
 * loaded afterwards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SetFriendsRefreshModel extends BaseResponseModel {
}

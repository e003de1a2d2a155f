package net.zalvotix.androidresub.lobby.my.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.UserResponseModel;

/**
 * Reply of unlinking the email, with the updated user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RemoveEmailResponseModel extends UserResponseModel {
}

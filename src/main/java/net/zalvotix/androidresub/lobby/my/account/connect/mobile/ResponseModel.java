package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.UserResponseModel;

/**
 * Reply of the mobile account calls (connect, verify, resend, reset), with the account's user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResponseModel extends UserResponseModel {
}

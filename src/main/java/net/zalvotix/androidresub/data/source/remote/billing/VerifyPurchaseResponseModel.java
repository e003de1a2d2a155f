package net.zalvotix.androidresub.data.source.remote.billing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.UserResponseModel;

/**
 * Reply of the purchase verification. On SUCCESS the user already holds the bought items; a
 * FAILURE with DBERROR "Duplicate purchase attempt" means the order was recorded before.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VerifyPurchaseResponseModel extends UserResponseModel {
}

package net.zalvotix.androidresub.cognito;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tokens returned by the Cognito /oauth2/token endpoint for an authorization code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CognitoTokenModel {

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("id_token")
    public String idToken;

    @JsonProperty("refresh_token")
    public String refreshToken;
}

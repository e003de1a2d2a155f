package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Cognito hosted login settings from the initialize data's "cognitoConfig". ApiImpl builds the
 * login URL and the token exchange from them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CognitoConfigRemoteModel {

    private String mDomain;

    private String mClientId;

    private String mSecretKey;

    private String mRedirect;

    /**
     * Base URL of the hosted login, without a trailing slash.
     */
    @JsonProperty("domain")
    public String getDomain() {
        return mDomain;
    }

    @JsonProperty("domain")
    public void setDomain(String domain) {
        mDomain = domain;
    }

    @JsonProperty("clientId")
    public String getClientId() {
        return mClientId;
    }

    @JsonProperty("clientId")
    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    @JsonProperty("secretKey")
    public String getSecretKey() {
        return mSecretKey;
    }

    @JsonProperty("secretKey")
    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    /**
     * The redirect URI; the login and the token exchange must send the same one.
     */
    @JsonProperty("redirect")
    public String getRedirect() {
        return mRedirect;
    }

    @JsonProperty("redirect")
    public void setRedirect(String redirect) {
        mRedirect = redirect;
    }
}

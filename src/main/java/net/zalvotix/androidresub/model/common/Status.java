/*
 * Jackson bean for the reply status. Each field binds to the JSON key of the same name, unknown
 * keys are dropped, and null fields are left out when the object is written back.
 */
package net.zalvotix.androidresub.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The "status" object of every server reply. statusCode is "SUCCESS" or "FAILURE"; on failure
 * errorCode and errorMessage say why.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Status {

    /**
     * GetTransactions compares this value to "SUCCESS" ignoring case; a reply without the key
     * leaves it null.
     */
    @JsonProperty("statusCode")
    private String statusCode;

    @JsonProperty("errorCode")
    private String errorCode;

    /**
     * Both error fields stay null when their keys are absent, as on a successful reply.
     */
    @JsonProperty("errorMessage")
    private String errorMessage;

    @JsonProperty("statusCode")
    public String getStatusCode() {
        return statusCode;
    }

    @JsonProperty("statusCode")
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @JsonProperty("errorCode")
    public String getErrorCode() {
        return errorCode;
    }

    @JsonProperty("errorCode")
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @JsonProperty("errorMessage")
    public String getErrorMessage() {
        return errorMessage;
    }

    @JsonProperty("errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

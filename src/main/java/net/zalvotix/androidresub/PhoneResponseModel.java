/*
 * Jackson fills this reply from JSON. The inherited "status" key goes to the base class, and
 * "data" becomes the nested PhoneData, whose "result" and "phoneNumber" keys map to its two
 * fields. Unknown keys are skipped and nulls are left out when writing.
 */
package net.zalvotix.androidresub;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Reply of the recent mobile account check. data.result is true when a mobile account request
 * exists for this device, and data.phoneNumber names it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PhoneResponseModel extends BaseResponseModel implements IResponseWithPhone {

    /**
     * Null when the reply has no "data" object, so callers check it before reading result.
     */
    private PhoneData mData;

    @JsonProperty("data")
    @Override
    public PhoneData getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(PhoneData data) {
        mData = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class PhoneData {

        /**
         * A reply without a "result" key leaves this false, the primitive default.
         */
        private boolean mResult;

        /**
         * Null when the "phoneNumber" key is absent.
         */
        private String mPhoneNumber;

        @JsonProperty("result")
        public boolean isResult() {
            return mResult;
        }

        @JsonProperty("result")
        public void setResult(boolean result) {
            mResult = result;
        }

        @JsonProperty("phoneNumber")
        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        @JsonProperty("phoneNumber")
        public void setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }
    }
}

package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * Reply of the spin check, which returns the last spin again when its first reply was lost.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CheckSpinDataResponseModel extends BaseResponseModel {

    private CheckSpinDataModel mData;

    @JsonProperty("data")
    public CheckSpinDataModel getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(CheckSpinDataModel data) {
        mData = data;
    }
}

package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseUserModel;
import net.zalvotix.androidresub.model.apis.SpinData;

/**
 * The "data" of a spin check: the user after the last spin and that spin's result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CheckSpinDataModel extends BaseUserModel {

    private SpinData.Data mSpinData;

    @JsonProperty("spinData")
    public SpinData.Data getSpinData() {
        return mSpinData;
    }

    @JsonProperty("spinData")
    public void setSpinData(SpinData.Data spinData) {
        mSpinData = spinData;
    }
}

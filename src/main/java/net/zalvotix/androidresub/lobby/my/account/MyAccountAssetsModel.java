/*
 * Jackson binds the reply's "data" array to a list of Asset, each read from its "name" and "url"
 * fields; unknown fields are skipped at both levels.
 */
package net.zalvotix.androidresub.lobby.my.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * The graphic asset list of the account screens: each asset pairs an image name with its URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MyAccountAssetsModel extends BaseResponseModel {

    /**
     * Starts as an empty list, so getData is not null when the reply has no "data" field; setData
     * replaces it with whatever list it is given.
     */
    private List<Asset> mData = new ArrayList<>();

    @JsonProperty("data")
    public List<Asset> getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(List<Asset> data) {
        mData = data;
    }

    /**
     * One asset entry; a field missing from its JSON object leaves the matching getter returning
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Asset {

        private String mName;

        private String mUrl;

        @JsonProperty("name")
        public String getName() {
            return mName;
        }

        @JsonProperty("name")
        public void setName(String name) {
            mName = name;
        }

        @JsonProperty("url")
        public String getUrl() {
            return mUrl;
        }

        @JsonProperty("url")
        public void setUrl(String url) {
            mUrl = url;
        }
    }
}

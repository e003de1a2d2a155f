/*
 * Carries the vckey, zoneid and appid strings from JSON and keeps any other keys of that object in
 * a map. Jackson routes unmatched keys through the any-setter, and the any-getter writes them back
 * beside the named fields. Null named fields are left out on output.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Values__ {

    @JsonProperty("vckey")
    private String vckey;

    @JsonProperty("vckey")
    public String getVckey() {
        return vckey;
    }

    @JsonProperty("vckey")
    public void setVckey(String Vckey) {
        this.vckey = Vckey;
    }

    @JsonProperty("zoneid")
    private String zoneid;

    @JsonProperty("zoneid")
    public String getZoneid() {
        return zoneid;
    }

    @JsonProperty("zoneid")
    public void setZoneid(String Zoneid) {
        this.zoneid = Zoneid;
    }

    @JsonProperty("appid")
    private String appid;

    @JsonProperty("appid")
    public String getAppid() {
        return appid;
    }

    @JsonProperty("appid")
    public void setAppid(String Appid) {
        this.appid = Appid;
    }

    /**
     * The getter returns this same map, not a copy, so a caller's changes to it show up in later
     * serialization.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the value stored earlier.
        this.additionalProperties.put(name, value);
    }

}

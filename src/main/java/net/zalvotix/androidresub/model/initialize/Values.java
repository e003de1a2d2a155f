/*
 * Carries a "vic" string from JSON and keeps every other key of the same object. Jackson passes
 * unmatched keys to the any-setter, and the any-getter writes them back as top-level properties.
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
public class Values {

    @JsonProperty("vic")
    private String vic;

    @JsonProperty("vic")
    public String getVic() {
        return vic;
    }

    @JsonProperty("vic")
    public void setVic(String Vic) {
        this.vic = Vic;
    }

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // HashMap put means a repeated key replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

}

/*
 * Binds a JSON object carrying a "graphicId" string and a "graphicValue" string. Any other key in
 * that object is kept in a map through the any-setter and written back out as a top-level key by
 * the any-getter, while null strings are left out on output.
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
public class Graphic {
    @JsonProperty("graphicId")
    private String graphicId;

    @JsonProperty("graphicValue")
    private String graphicValue;

    /**
     * Filled only for keys other than the two above; a repeated key replaces its earlier value,
     * and the getter hands out this same map, not a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * @return The graphicId
     */
    @JsonProperty("graphicId")
    public String getGraphicId() {
        return graphicId;
    }

    /**
     * @param graphicId The graphicId
     */
    @JsonProperty("graphicId")
    public void setGraphicId(String graphicId) {
        this.graphicId = graphicId;
    }

    /**
     * @return The graphicValue
     */
    @JsonProperty("graphicValue")
    public String getGraphicValue() {
        return graphicValue;
    }

    /**
     * @param graphicValue The graphicValue
     */
    @JsonProperty("graphicValue")
    public void setGraphicValue(String graphicValue) {
        this.graphicValue = graphicValue;
    }
}

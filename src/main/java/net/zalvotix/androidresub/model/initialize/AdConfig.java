/*
 * Holds one block of configuration read from JSON: typed sub-objects under the keys "trialpay",
 * "brightroll" and "adcolony", plus a map that collects every other key. On reading, Jackson fills
 * the three fields through the annotated setters and passes each remaining key to
 * setAdditionalProperty. On writing, it emits the three fields, skipping any that are null, and
 * then writes the map's entries back out as top-level keys.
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
public class AdConfig {

    @JsonProperty("trialpay")
    private Trialpay trialpay;

    @JsonProperty("brightroll")
    private Brightroll brightroll;

    @JsonProperty("adcolony")
    private Adcolony adcolony;

    /**
     * Because an any-setter exists, unknown keys are stored here instead of being dropped by
     * ignoreUnknown, and a repeated key replaces its earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The trialpay
     */
    @JsonProperty("trialpay")
    public Trialpay getTrialpay() {
        return trialpay;
    }

    /**
     * 
     * @param trialpay
     *     The trialpay
     */
    @JsonProperty("trialpay")
    public void setTrialpay(Trialpay trialpay) {
        this.trialpay = trialpay;
    }

    /**
     * 
     * @return
     *     The brightroll
     */
    @JsonProperty("brightroll")
    public Brightroll getBrightroll() {
        return brightroll;
    }

    /**
     * 
     * @param brightroll
     *     The brightroll
     */
    @JsonProperty("brightroll")
    public void setBrightroll(Brightroll brightroll) {
        this.brightroll = brightroll;
    }

    /**
     * 
     * @return
     *     The adcolony
     */
    @JsonProperty("adcolony")
    public Adcolony getAdcolony() {
        return adcolony;
    }

    /**
     * 
     * @param adcolony
     *     The adcolony
     */
    @JsonProperty("adcolony")
    public void setAdcolony(Adcolony adcolony) {
        this.adcolony = adcolony;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes made through it appear in the next
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

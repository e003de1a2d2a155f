/*
 * Jackson bean for one level-up entry: a level, its bonus tokens, multiplier and bonus unit, and a
 * new game id. Unknown JSON keys do not fail parsing; the any-setter collects them into
 * additionalProperties, and the any-getter writes them back out. NON_NULL drops null strings on
 * output, but the primitive fields are always written.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LevelUp implements Serializable {

    /**
     * The JSON key "newGame" is held in the field id and exposed through getNewGame and
     * setNewGame.
     */
    @JsonProperty("newGame")
    private String id;
    @JsonProperty("level")
    private int level;
    @JsonProperty("bonusTokens")
    private int bonusTokens;
    @JsonProperty("multiplier")
    private long multiplier;
    @JsonProperty("bonusUnit")
    private String bonusUnit;
    /**
     * getAdditionalProperties returns this same map, so a caller that changes the returned map
     * changes this object.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("newGame")
    public String getNewGame() {
        return id;
    }

    @JsonProperty("newGame")
    public void setNewGame(String id) {
        this.id = id;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    @JsonProperty("multiplier")
    public long getMultiplier() {
        return multiplier;
    }

    @JsonProperty("multiplier")
    public void setMultiplier(long multiplier) {
        this.multiplier = multiplier;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }
}

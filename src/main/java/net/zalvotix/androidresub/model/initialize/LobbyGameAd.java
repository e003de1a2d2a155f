/*
 * Jackson bean pairing a lobby ad's image name with its position. Unknown keys are ignored, and a
 * null imageName is left out on output.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One lobby ad from "lobbyGameAds". Initialize sorts the ads by ascending index.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyGameAd {

    /**
     * Defaults to 0 when the key is missing, so such ads sort ahead of any with a positive index.
     */
    @JsonProperty("index")
    private int index;

    @JsonProperty("imageName")
    private String imageName;

    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}

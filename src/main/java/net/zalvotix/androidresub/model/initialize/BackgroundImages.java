package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Image names of the shared screen backgrounds from "backgroundImages". Initialize preloads them
 * all; bar_background is the backdrop of most secondary screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BackgroundImages {

    @JsonProperty("pop")
    private String pop;

    @JsonProperty("splash4")
    private String splash4;

    @JsonProperty("splash5")
    private String splash5;

    @JsonProperty("bar_background")
    private String bar_background;

    /**
     * Requested as a nine-patch, with ".9" appended to the name.
     */
    @JsonProperty("lobbyFooterButton")
    private String lobbyFooterButton;

    @JsonProperty("lobbyFooterButtonHit")
    private String lobbyFooterButtonHit;

    @JsonProperty("pop")
    public String getPop() {
        return pop;
    }

    @JsonProperty("splash4")
    public String getSplash4() {
        return splash4;
    }

    @JsonProperty("splash5")
    public String getSplash5() {
        return splash5;
    }

    @JsonProperty("bar_background")
    public String getBar_background() {
        return bar_background;
    }

    @JsonProperty("lobbyFooterButton")
    public String getLobbyFooterButton() {
        return lobbyFooterButton;
    }

    @JsonProperty("lobbyFooterButtonHit")
    public String getLobbyFooterButtonHit() {
        return lobbyFooterButtonHit;
    }
}

/*
 * Payload of a leaderboard claim: the user fields inherited from BaseUserModel plus an optional
 * lobby popup read from "lobbyPopup". Unknown keys are ignored, and a missing popup stays null and
 * is omitted on output.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseUserModel;
import net.zalvotix.androidresub.model.common.LobbyPopup;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardDataModel
    extends BaseUserModel {

    private LobbyPopup mLobbyPopUp;

    @JsonProperty("lobbyPopup")
    public LobbyPopup getLobbyPopUp() {
        return mLobbyPopUp;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopUp(LobbyPopup lobbyPopUp) {

        mLobbyPopUp = lobbyPopUp;
    }


}

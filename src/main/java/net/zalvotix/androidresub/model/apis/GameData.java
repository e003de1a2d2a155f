/*
 * Maps the game-data JSON response: a status, the user, and a data block with the reel strings,
 * the line count and the maximum bet. It registers the GAME_DATA response code and supplies the
 * gamedata_url template resource.
 */
package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GameData extends Root<GameData> {
    @JsonProperty("status")
    public Status status;

    @JsonProperty("user")
    public User user;

    @JsonProperty("data")
    public Data data;

    /**
     * Nested block for the "data" object. Missing int fields keep Java's default of 0.
     */
    public static class Data {
        @JsonProperty("reels")
        public String[] reels;

        @JsonProperty("linesCount")
        public int linesCount;

        @JsonProperty("maxBet")
        public int maxBet;
    }

    public GameData() {
        super(RespCode.GAME_DATA);
    }

    /**
     * Supplies gamedata_url as the URL template resource for this response type, overriding the
     * one inherited from Root.
     */
    @Override
    protected int getUrlResourceId() {
        return R.string.gamedata_url;
    }
}

/*
 * Holds six leaderboard lists parsed by Jackson from snake_case keys, daily and weekly won, spins
 * and spins_iw, all with LeaderBoardInfoDailyWon elements. Each getter and setter pair binds one
 * key through its JsonProperty annotation, so renaming a Java field or parameter does not change
 * the JSON name. A key absent from the response leaves its array null rather than empty, so
 * callers must null-check before iterating, while an empty JSON array gives a zero-length array.
 * Unknown keys are ignored and null arrays are skipped when the object is written.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LeaderBoardInfoDataModel {

    /**
     * Declaration order differs from the getter order; JSON binding follows the annotations, not
     * the order of fields.
     */
    private LeaderBoardInfoDailyWon[] dailyWon;

    private LeaderBoardInfoDailyWon[] dailySpins;
    private LeaderBoardInfoDailyWon[] dailySpinsIw;

    private LeaderBoardInfoDailyWon[] weeklySpins;
    private LeaderBoardInfoDailyWon[] weeklySpinsIw;
    private LeaderBoardInfoDailyWon[] weeklyWon;


    @JsonProperty("daily_won")
    public LeaderBoardInfoDailyWon[] getDailyWon() {
        return dailyWon;
    }

    @JsonProperty("daily_won")
    public void setDailyWon(LeaderBoardInfoDailyWon[] dailyWon) {
        this.dailyWon = dailyWon;
    }

    @JsonProperty("daily_spins")
    public LeaderBoardInfoDailyWon[] getDailySpins() {
        return dailySpins;
    }

    @JsonProperty("daily_spins")
    public void setDailySpins(LeaderBoardInfoDailyWon[] dailyWon) {
        this.dailySpins = dailyWon;
    }

    @JsonProperty("daily_spins_iw")
    public LeaderBoardInfoDailyWon[] getDailySpinsIw() {
        return dailySpinsIw;
    }

    @JsonProperty("daily_spins_iw")
    public void setDailySpinsIw(LeaderBoardInfoDailyWon[] dailyWon) {
        this.dailySpinsIw = dailyWon;
    }

    @JsonProperty("weekly_won")
    public LeaderBoardInfoDailyWon[] getWeeklyWon() {
        return weeklyWon;
    }

    @JsonProperty("weekly_won")
    public void setWeeklyWon(LeaderBoardInfoDailyWon[] weeklyWon) {
        this.weeklyWon = weeklyWon;
    }

    @JsonProperty("weekly_spins")
    public LeaderBoardInfoDailyWon[] getWeeklySpins() {
        return weeklySpins;
    }

    @JsonProperty("weekly_spins")
    public void setWeeklySpins(LeaderBoardInfoDailyWon[] weeklyWon) {
        this.weeklySpins = weeklyWon;
    }

    @JsonProperty("weekly_spins_iw")
    public LeaderBoardInfoDailyWon[] getWeeklySpinsIw() {
        return weeklySpinsIw;
    }

    @JsonProperty("weekly_spins_iw")
    public void setWeeklySpinsIw(LeaderBoardInfoDailyWon[] weeklySpinsIw) {
        this.weeklySpinsIw = weeklySpinsIw;
    }

}

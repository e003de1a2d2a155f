/*
 * Jackson model of the spin response: a Root subclass tagged with RespCode.SPIN_DATA whose data
 * node carries the reel outcome and optional popups. Root obtains the request URL resource from
 * getUrlResourceId. The nested Results class holds reel indices, payout lines, bonus and scratch
 * values, and the total payout.
 */
package net.zalvotix.androidresub.model.apis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SpinData extends Root<SpinData> {

    /**
     * No-argument constructor for Jackson; it leaves user and data null until deserialization
     * fills them.
     */
    public SpinData() {
        this(null, null);
    }

    public SpinData(User user, Data data) {
        super(RespCode.SPIN_DATA);
        // user is not declared in this class; it comes from Root and is set here alongside data.
        this.user = user;
        this.data = data;
    }

    @Override
    protected int getUrlResourceId() {
        return R.string.spindata_url;
    }

    /**
     * Unlike the other nested models it has no ignoreUnknown annotation, so unknown keys inside a
     * payout object fall to the mapper's own setting.
     */
    public static class PayoutLine {
        @JsonProperty("payline")
        public int payline;
        @JsonProperty("amount")
        public int amount;
        @JsonProperty("comboPattern")
        public String comboPattern;
        @JsonProperty("rows")
        public int[] rows;
        @JsonProperty("bonus")
        public boolean bonus;
    }

    @JsonProperty("data")
    public Data data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Data {

        @JsonProperty("popup")
        public LobbyPopup popup;

        @JsonProperty("spinPopup")
        public LobbyPopup spinPopup;

        /**
         * The JSON key is results, plural, while the field is named result.
         */
        @JsonProperty("results")
        public Results result;

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
        public static class Results {
            @JsonProperty("reelIndices")
            public int[] reelIndices;
            @JsonProperty("payouts")
            public PayoutLine[] payouts;
            @JsonProperty("freeSpins")
            public int freeSpins;
            @JsonProperty("bonusValues")
            public int[] bonusValues;
            @JsonProperty("scratchCards")
            public int scratchCards;
            @JsonProperty("bonusGameMultiplier")
            public int bonusGameMultiplier;
            @JsonProperty("scratchValues")
            public int[] scratchValues;
            /**
             * Declared long, so totals beyond the int range deserialize without overflow.
             */
            @JsonProperty("totalPayout")
            public long totalPayout;
            @JsonProperty("instantWinner")
            public User.UnclaimedPrize instantWinner;
        }
    }
}

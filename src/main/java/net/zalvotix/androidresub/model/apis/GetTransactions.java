package net.zalvotix.androidresub.model.apis;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;

/**
 * The user's transactions of one day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetTransactions extends Root<GetTransactions> {

    private static final GetTransactions sPrototype = new GetTransactions();

    @JsonProperty("data")
    private List<Transaction> data = new ArrayList<>();

    public GetTransactions() {
        super(RespCode.TRANSACTIONS);
    }

    @Override
    protected int getUrlResourceId() {
        return R.string.transactions_url;
    }

    @JsonProperty("data")
    public List<Transaction> getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(List<Transaction> data) {
        this.data = data;
    }

    /**
     * Blocking; call it off the main thread. The day is sent as local "yyyy-MM-dd". Returns null
     * when the request fails or the status is not SUCCESS.
     */
    public static List<Transaction> getTransactions(Context context, Date day) {
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
        final GetTransactions result = sPrototype.getStandardWithParams(context, false, true, date);
        if (result != null && result.getStatus() != null
                && "SUCCESS".equalsIgnoreCase(result.getStatus().getStatusCode())) {
            return result.getData();
        }
        return null;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Transaction {

        /**
         * Milliseconds since the epoch.
         */
        @JsonProperty("timestamp")
        private long timestamp;

        @JsonProperty("description")
        private String description;

        /**
         * Transaction kind, e.g. "DRAWINGENTRIES" for entries spent on drawings.
         */
        @JsonProperty("code")
        private String code;

        @JsonProperty("amount")
        private float amount;

        /**
         * Label of the amount; when empty the screen picks one from the code.
         */
        @JsonProperty("unit")
        private String unit;

        public long getTimestamp() {
            return timestamp;
        }

        public String getDescription() {
            return description;
        }

        public String getCode() {
            return code;
        }

        public float getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }
    }
}

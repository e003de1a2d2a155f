/*
 * Fetches the prize bundle list from a remote endpoint and turns the JSON reply into a list of
 * PrizeEntity. The URL is built once in the constructor. getPrizeBoundlesList sends a GET through
 * NetworkActionUtils.doApiCall, times it, and reports slow replies to OneShotIntentService. It
 * then parses the body with Jackson and logs a connection code on every path except a successful
 * parse.
 */
package net.zalvotix.androidresub.network.api;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.network.model.PrizeBundleResponseEntity;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

public class GetPrizesBoundlesApiCall {

    private static final String TAG = "GetPrizesBoundles";
    private final Context context;
    private final String mUrl;

    public GetPrizesBoundlesApiCall(final Context context, final String getEntriesUrl) {
        this.context = context;
        // Fills the format string resource with two arguments: the fixed base address and the
        // caller's path segment.
        this.mUrl = context.getString(R.string.get_prize_boundles_url, "https://api.example/app/webresources", getEntriesUrl);
    }

    public List<PrizeEntity> getPrizeBoundlesList() {
        final long startTime = System.currentTimeMillis();
        final Response response = NetworkActionUtils.doApiCall(this.mUrl, null);
        // Integer division truncates to whole seconds, so a 2.9 second call counts as 2 and does
        // not exceed a limit of 2.
        final long duration = (System.currentTimeMillis() - startTime) / 1000;
        final long durationLimit = InitializeUtil.getResponseThresholdLog();
        final Context instContext = InstrumentedUtil.get(context);
        // A threshold of zero or less turns off slow-call reporting.
        if (durationLimit > 0 && duration > durationLimit) {
            final LogActionOneShots action = new LogActionOneShots("contest_" + "getEntries", duration);
            OneShotIntentService.sendActionToService(instContext, action);
        }
        // ALL_OTHER covers both a null response and a body that fails to parse; only a successful
        // parse clears it to null, which skips the logging below.
        RespCode respCode = RespCode.ALL_OTHER;
        int statusCode = -1;
        PrizeBundleResponseEntity responseContests = null;
        if (response != null) {
            statusCode = response.code();
            if (response.isSuccessful()) {
                responseContests = null;
                try {
                    responseContests = new ObjectMapper().readValue(response.body().byteStream(), PrizeBundleResponseEntity.class);
                    respCode = null;
                } catch (final IOException ex) {
                    Log.e(TAG, null, ex);
                }
            } else {
                // Non-2xx status: the body is not read, and the HTTP code is logged with this
                // code.
                respCode = RespCode.CONTEST_GET_ENTRIES;
            }
            // Closed after the body has been consumed; a null response has nothing to close.
            response.close();
        }
        if (respCode != null) {
            InstrumentedUtil.logConnectionCode(respCode, statusCode);
        }

        // Null on any failure, and also when the parsed JSON had no contests property.
        return responseContests != null ? responseContests.getContests() : null;
    }
}

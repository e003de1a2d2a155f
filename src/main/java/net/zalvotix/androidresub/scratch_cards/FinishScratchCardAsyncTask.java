/*
 * Reports to the server that a scratch card is finished, on a background thread, with the reward
 * type as the single integer parameter. doInBackground builds the request URL from a string
 * resource filled with the server endpoint, the current user id and the reward type. It times the
 * call, logs slow calls and failed responses, and then asks for a lobby-return values update.
 * onPostExecute then notifies the optional listener on the main thread.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;

import okhttp3.Response;

public class FinishScratchCardAsyncTask extends AsyncTask<Integer, Void, Void> {

    private WeakReference<Context> contextRef;
    private Listener listener;

    public FinishScratchCardAsyncTask(Context context, Listener listener) {
        // Only the application context is held, and only weakly, so the task keeps no activity
        // alive; if it has been collected the background work is skipped.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        Context context = contextRef.get();
        // Returns early with no network call when the context is gone, the task was not given
        // exactly one reward type, or no initialize data exists; onPostExecute still runs and
        // notifies the listener.
        if (context == null || params.length != 1 ||
                Initialize.get(true) == null) return null;

        int rewardType = params[0];

        String url = context.getString(R.string.send_scratch_card_finished,
                Root.getServerEndpoint(), Initialize.get(true).getUserId(),
                String.valueOf(rewardType));

        long start = System.currentTimeMillis();
        Response response = NetworkActionUtils.doApiCall(url, null);
        long end = System.currentTimeMillis();

        // Elapsed time in whole seconds, truncated: 2,900 ms becomes 2. A threshold of zero or
        // less turns the slow-call log off.
        long time = (end - start) / 1000;
        long timeValue = InitializeUtil.getResponseThresholdLog();
        Context instrumentedContext =
                InstrumentedUtil.get(context);
        if (timeValue > 0 && time > timeValue) {
            OneShotIntentService.sendActionToService(instrumentedContext,
                    new LogActionOneShots("scratch_complete", time));
        }

        if (response == null) {
            InstrumentedUtil.logConnectionWithoutMessage(RespCode.ALL_OTHER);
        } else if (!response.isSuccessful()) {
            InstrumentedUtil.logConnectionWithoutMessage(RespCode.SCRATCH_COMPLETE,
                    response.code());
        }
        // The body is never read, so the response is closed whether it succeeded or not, which
        // releases the connection.
        if (response != null) response.close();

        // Runs on every path past the early return, so the values update is requested even when
        // the call failed.
        UpdateValues.updateValues(context, Constants.UpdateValuesEvents.LOBBY_RETURN.toString());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener may be null, and it receives no result.
        if (listener != null) listener.onPostExecute();
    }

    public interface Listener {
        void onPostExecute();
    }

}

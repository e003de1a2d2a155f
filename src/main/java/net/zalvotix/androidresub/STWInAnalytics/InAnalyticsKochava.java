/*
 * Sends events to the Kochava tracker, which is created once per backend with an app id and a
 * request for attribution. logEvent hands the work to an AsyncTask. On a background thread,
 * logEventJson turns the parameter map into a JSON string and passes it to the tracker. Any
 * exception there is only logged, so a failed event is lost. The no-parameter overload goes
 * through the same path with an empty map.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAnalyticsKochava extends InAnalyticsBase {

    Feature universalTracker;

    public InAnalyticsKochava(Context context)
    {
        // The app id goes into the init map under the library's own key, alongside the attribution
        // request flag.
        HashMap<String, Object> initMap = new HashMap<>();

        //put app id to init map
        initMap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, "KOCHAVA_APP_ID_PLACEHOLDER");
        //request for attribution
        initMap.put("request_attribution", true);
        universalTracker = new Feature(context, initMap);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> hashMap) {
        // The enable flag is checked here and again in logEventJson, because it can change between
        // scheduling the task and running it.
        if (!enable) return;

        final String eventNameFinal = eventName;
        //mapbundle have to be final too
        final Map<String, String> hashMapFinal = hashMap;
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {

                // JSONException, or a NullPointerException from a null key, ends up here and is
                // only written to the log.
                try {
                    logEventJson(eventNameFinal, hashMapFinal);
                } catch (Exception e)
                {
                    Log.d("Error", "error with send Jsone in Kochava logEvent");
                }
                return null;
            }
        }.execute();
    }



    void logEventJson(String eventName, Map<String, String> hashMapFinal) throws JSONException
    {
        if (!enable) return;

        JSONObject eventData = new JSONObject();
        //copy all event params into the JSON payload
        for (Map.Entry<String, String> item : hashMapFinal.entrySet())
        {
            // Values are put as they are. With org.json, a null value leaves that key out of the
            // payload instead of throwing.
            eventData.put(item.getKey().toString(),  item.getValue());
        }
        // The tracker receives JSON text; for example, a map of level to 3 is sent as
        // {"level":"3"}.
        universalTracker.event(eventName,eventData.toString());

        Log.d(TAG, "eventName: " + eventName + " eventData: " + eventData.toString());

    }

    @Override
    public void logEvent(String eventName)
    {
        // Still runs in the background and sends an empty JSON object, {}.
        logEvent(eventName, new HashMap<String, String>());
    }

    private static final String TAG = "InAnalyticsKochava";
}

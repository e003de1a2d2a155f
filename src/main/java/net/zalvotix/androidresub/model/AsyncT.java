/*
 * Sends one GET to the server's "/buttonup" path on the AsyncTask worker thread, with the id as
 * the androidId query parameter. A missing HTTP client or an I/O failure ends the task quietly,
 * apart from a log line.
 */
package net.zalvotix.androidresub.model;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the device's ANDROID_ID, given as the only parameter, to the server off the main thread.
 * The reply is not read.
 */
class AsyncT extends AsyncTask<String, Void, Void> {

    private static final String TAG = "AsyncT";

    @Override
    protected Void doInBackground(String... params) {
        // Without a client nothing is sent and the task just returns.
        final OkHttpClient client = Client.get(false, false);
        if (client == null) {
            return null;
        }
        final HttpUrl url = HttpUrl.get(Root.getServerEndpoint() + "/buttonup").newBuilder()
                .addQueryParameter("androidId", params[0])
                .build();
        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().get().url(url).build()));
            // The body is closed unread so the connection is released.
            IOUtils.close(response.body());
        } catch (IOException e) {
            Log.e(TAG, "Sending the id failed", e);
        }
        return null;
    }
}

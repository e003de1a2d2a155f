// Stand-in for Firebase Performance Monitoring (not served by the registries this build uses):
// runs the OkHttp call as given, without measuring it.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}

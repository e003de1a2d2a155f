/*
 * Builds and hands out shared OkHttp clients, and adds helpers for image URLs and cached game
 * archives. init() must run first. It creates a retrying client, a non-retrying client, a retrying
 * client with a 10 MiB HTTP cache and a retrying client backed by a 500 MiB game cache, then wakes
 * any thread blocked in get(). Every client comes from createOkHttpClient, which chains
 * interceptors that can redirect known hosts, force Connection: close and retry failed responses.
 * preloadGame pulls an archive through the game-cache client, so getCachedGame can later reopen it
 * as a zip stream on a background thread.
 */
package net.zalvotix.androidresub.http;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class Client {

    private static final String TAG = "http.Client";

    /**
     * Guards initialization; callers of get() wait on it until init() has completed.
     */
    private static final Object sInitializationLock = new Object();
    /**
     * Are we ready with initialization?
     */
    private static volatile boolean sInitialized = false;

    /**
     * Set by init() and read by get() without locking; the volatile write of sInitialized after
     * them is what makes these values visible to threads that first read sInitialized.
     */
    private static OkHttpClient CLIENT;
    private static OkHttpClient CACHING_CLIENT;
    private static OkHttpClient CLIENT_NO_RETRY;

    /**
     * GAME_CACHE is kept alongside its client so flushCaches() can flush what that client writes;
     * get() never returns GAME_CACHE_CLIENT, only preloadGame and getCachedAsset use it.
     */
    private static Cache GAME_CACHE;
    private static OkHttpClient GAME_CACHE_CLIENT;

    /**
     * Set in init(); getCachedAsset uses it to record its failure events.
     */
    private static TrackerUtil trackerUtil;

    /**
     * The setting (a system property, e.g. http://127.0.0.1:8080) that sends requests for the
     * code's server hosts to another address; unset, the code's addresses stay.
     */
    public static final String SERVER_ADDRESS_SETTING = "gameserver.address";
    /**
     * A request is redirected only when its host equals one of these exactly; subdomains and other
     * hosts pass through unchanged.
     */
    private static final List<String> SERVER_HOSTS =
            Arrays.asList("api.slots.example", "game-server.example", "api.example");

    /**
     * Every client gets 20 second connect, write and read timeouts (and a 20 second call timeout
     * unless it retries) and has OkHttp's own connection-failure retry turned
     * off, so the retry interceptor below is the only retry path.
     */
    private static OkHttpClient createOkHttpClient(boolean useRetryInterceptor, Cache cache) {
        // A call timeout of 0 means no overall limit, which lets the retry loop and its sleeps run
        // past 20 seconds; the non-retrying client caps the whole call at 20 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(20, TimeUnit.SECONDS)
                .callTimeout(useRetryInterceptor ? 0 : 20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
        if (cache != null) {
            builder.cache(cache);
        }

        final HttpUrl serverAddress = HttpUrl.parse(System.getProperty(SERVER_ADDRESS_SETTING, ""));
        if (serverAddress != null) {
            // Application interceptors run in the order they are added, so the retry interceptor
            // further down sees and repeats the already rewritten request.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                if (!SERVER_HOSTS.contains(request.url().host())) {
                    return chain.proceed(request);
                }
                HttpUrl url = request.url().newBuilder().scheme(serverAddress.scheme())
                        .host(serverAddress.host()).port(serverAddress.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }

        // Always add a "Connection: close" header so connections are not kept alive.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalReq = chain.request();
                Request req = originalReq.newBuilder()
                        .addHeader("Connection", "close")
                        .build();
                return chain.proceed(req);
            }
        });

        if (useRetryInterceptor) {
            // Retries unsuccessful responses with an exponential backoff capped at 15 seconds.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    try {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        // Only non-2xx responses trigger a retry; an IOException from any attempt
                        // leaves the loop through the catch below.
                        int tryCount = 0;
                        while (!response.isSuccessful() && tryCount <= 5) {
                            // The failed response is closed before the next proceed, because
                            // OkHttp refuses to proceed again while the previous response is still
                            // open.
                            tryCount++;
                            // retry the request
                            response.close();
                            response = chain.proceed(request);
                            if (response.isSuccessful()) return response;

                            // Delay is 1.5 × 2^tryCount seconds capped at 15: the six retries wait
                            // 3, 6, 12, 15, 15 and 15 seconds, and after the sixth retry fails the
                            // last unsuccessful response is returned.
                            long delay = (long) (1.5 * Math.pow(2, tryCount));
                            if (delay > 15) delay = 15;
                            // Thread.sleep clears the interrupt flag when it throws, and the
                            // exception is swallowed, so the loop goes on to the next retry.
                            try {
                                Thread.sleep(TimeUnit.SECONDS.toMillis(delay));
                            } catch (Exception e) {
                                // ignore this
                            }
                        }
                        return response;
                    } catch (Exception e) {
                    }

                    // fall back to a single plain attempt
                    return chain.proceed(chain.request());
                }
            });

            // At level NONE the logging interceptor passes requests through without logging
            // anything; only retrying clients get it.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            builder.addInterceptor(logging);
        }

        return builder.build();
    }

    /**
     * Holding the lock while assigning means waiters in get() resume only after every client
     * exists. Calling init again builds new clients and caches, and it returns true in all cases.
     */
    public static boolean init(Context context) {
        synchronized (sInitializationLock) {
            trackerUtil = TrackerUtil.getInstance(context);

            CLIENT = createOkHttpClient(true, null);
            CLIENT_NO_RETRY = createOkHttpClient(false, null);

            // Both caches live under the app's external files directory; mkdirs makes sure the
            // folders exist before the Cache objects use them.
            File cacheDir = new File(context.getExternalFilesDir(null),
                    "http-cache"
            );
            cacheDir.mkdirs();

            CACHING_CLIENT = createOkHttpClient(true, new Cache(cacheDir, 10 * 1024 * 1024));

            // Init GameCache
            File gameCacheDir = new File(context.getExternalFilesDir(null), "game-cache");
            gameCacheDir.mkdirs();

            // Game archives get their own cache and directory, so they do not evict entries from
            // the 10 MiB cache used by CACHING_CLIENT.
            GAME_CACHE = new Cache(gameCacheDir, 500 * 1024 * 1024); // 500Mb
            GAME_CACHE_CLIENT = createOkHttpClient(true, GAME_CACHE);

            sInitialized = true;
            // Wakes every thread blocked in get().
            sInitializationLock.notifyAll();
        }
        return true;
    }

    /**
     * Blocks until init() has run, and returns null if the waiting thread is interrupted. useCache
     * wins over noRetry, so get(true, true) returns the retrying caching client; only get(false,
     * true) gives the client without retries.
     */
    public static OkHttpClient get(boolean useCache, boolean noRetry) {
        if (!sInitialized) {
            synchronized (sInitializationLock) {
                if (!sInitialized) {
                    try {
                        // The flag is checked again under the lock, so a thread arriving after
                        // init() finished does not wait for a notify that already happened.
                        sInitializationLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
        }

        if (useCache) {
            return CACHING_CLIENT;
        } else if (noRetry) {
            return CLIENT_NO_RETRY;
        } else {
            return CLIENT;
        }

    }

    public static String getImageURL(String serverAddress, String idImage) {
        if (serverAddress != null && idImage != null) {
            return serverAddress + "/images/" + idImage + ".png";
        }
        return "";
    }

    /**
     * Builds the same layout with the content endpoint from Initialize.get(true); if any link in
     * that chain, or idImage, is null, the result is an empty string.
     */
    public static String getImageURL(String idImage) {
        if (Initialize.get(true) != null && Initialize.get(true).getData() != null && Initialize.get(true).getData().getContentEndpoint() != null && idImage != null) {
            return Initialize.get(true).getData().getContentEndpoint() + "/images/" + idImage + ".png";
        }
        return "";
    }

    public static String getImageName(String serverAddress, String absURL) {
        if (serverAddress != null && absURL != null) {

            int init = (serverAddress + "/images/").length();
            int end = absURL.indexOf(".png");
            if (init >= 0 && end >= 0) return absURL.substring(init, end);
            else {
                Log.d("ERROR", "Url indexex are out of url:" + absURL);
                return absURL;
            }

        }
        return "";
    }

    /**
     * Keeps what follows the last slash: ui/coin gives coin, text without a slash comes back as
     * is, and null gives an empty string.
     */
    public static String removeFolders(String absURL) {
        if (absURL == null) return "";
        String result = absURL;
        int index = absURL.lastIndexOf((int) '/');
        if (index >= 0) result = absURL.substring(index + 1);
        return result;

    }

    /**
     * Example: a content-endpoint URL ending in /images/ui/coin.png reduces to coin.
     */
    public static String getImageNameOnly(String absURL) {
        if (absURL != null) {
            return removeFolders(getImageName(absURL));
        }
        return "";
    }

    public static String getImageNameOnly(String absURL, String serverAddress) {
        return removeFolders(getImageName(serverAddress, absURL));
    }

    /**
     * Cuts the URL the same way as the two-argument version, building the prefix from the content
     * endpoint; it expects Initialize.get(true) to already hold data with a content endpoint.
     */
    public static String getImageName(String absURL) {
        if (absURL != null) {

            int init = (Initialize.get(true).getData().getContentEndpoint() + "/images/").length();
            int end = absURL.indexOf(".png");
            if (init >= 0 && end >= 0) return absURL.substring(init, end);
            else {
                Log.d("ERROR", "Url indexex are out of url:" + absURL);
                return absURL;
            }

        }
        return "";
    }

    /**
     * Downloads through the game-cache client so the archive is stored for getCachedGame; returns
     * the URL on success and null otherwise.
     */
    public static String preloadGame(String url) {
        return downloadAsset(GAME_CACHE_CLIENT, url);
    }

    public static String getGameLoadUrl(String serverBaseUrl, String assetName) {
        return serverBaseUrl + "/games2016/" + assetName + ".zip";
    }

    /**
     * Only the game cache is flushed; an IOException is logged, not thrown.
     */
    public static void flushCaches() {
        try {
            if (GAME_CACHE != null) {
                GAME_CACHE.flush();
            }
        } catch (IOException ex) {
            IOUtils.log(TAG, ex);
        }
    }

    /**
     * Returns null when the archive could not be opened; otherwise the caller owns the stream and
     * must close it. Like getCachedAsset, it must not run on the main thread.
     */
    public static ZipInputStream getCachedGame(String assetUrl) {
        InputStream in = getCachedAsset(assetUrl);
        return in != null ? new ZipInputStream(in) : null;
    }

    /**
     * Blocking call run through FirebasePerfOkHttpClient.execute, which records performance data
     * for it. Returns url for a successful response and null for a failed one or any exception;
     * the finally block closes the body in every case.
     */
    public static String downloadAsset(OkHttpClient client, String url) {
        Log.d(TAG, "downloadAsset() url is: " + url);
        Request request = new Request.Builder().get().url(url).build();
        ResponseBody body = null;

        try {
            Call call = client.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);

            if (response != null) {
                body = response.body();
                // When the response came over the network, OkHttp writes the cache entry as the
                // body is read, so the body is drained into a sink that discards it; a pure cache
                // hit needs no reading.
                if (response.isSuccessful() && body != null) {
                    //Is from cache just return...
                    if (response.networkResponse() != null) {
                        //MUST read the stream to prime the cache
                        IOUtils.copy(body.byteStream(), IOUtils.EMPTY_OUTPUT_SINK);
                    }
                    return url;
                }
            }
        } catch (Exception ex) {
            //Suppressed.
            return null;
        } finally {
            IOUtils.close(body);
        }

        return null;
    }

    /**
     * Get a cached asset as an InputStream
     * </p>
     * Note: Callers MUST close asset stream
     * </p>
     * This method MAY do blocking IO so must be called on a background thread.
     *
     * @param url the asset URL
     * @return an InputStream with asset contents or null
     */
    private static InputStream getCachedAsset(String url) {
        // Perform the check.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // Error is not an Exception, so callers' catch (Exception) blocks let this main-thread
            // failure through.
            throw new Error("Called getCachedAsset on UI thread!!!");
        }

        if (url == null) return null;
        Request request = new Request.Builder().get().url(url).build();

        // The returned stream closes the response body when it is closed or finalized.
        final ResponseBody body;

        try {
            // Because the call goes through GAME_CACHE_CLIENT, the body comes from the game cache
            // when OkHttp's cache rules allow it, and from the network otherwise.
            final Call call = GAME_CACHE_CLIENT.newCall(request);
            final Response response = FirebasePerfOkHttpClient.execute(call);
            if (response == null) {
                // Each failure path records its own tracker event before returning null.
                trackerUtil.track("cltImgRespEmpt");
                return null;
            }
            body = response.body();

            if (response.isSuccessful() && body != null) {

                // The wrapper reads from the body's stream, but its close closes the whole
                // response body; finalize closes it if the caller never did.
                return new WrappingInputStream(body.byteStream()) {
                    private boolean mIsClosed;

                    @Override
                    public void close() throws IOException {
                        mIsClosed = true;
                        body.close();
                    }

                    @Override
                    protected void finalize() throws Throwable {
                        if (!mIsClosed) {
                            try {
                                close();
                            } catch (Exception ex) {
                                //Suppress.
                                Log.e(TAG, "Error closing InputStream returned by getCachedAsset", ex);
                            }
                        }
                        super.finalize();
                    }
                };
            } else {
                // No stream is handed out for a failed response, so its body is closed here.
                if (body != null) body.close();
                trackerUtil.track("cltImgFailed");
                return null;
            }
        } catch (Exception ex) {
            //The InputStream couldn't be opened!
            //log and return null as if its not cached.
            trackerUtil.track("cltImgExc");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Class that wraps an InputStream and delegates all calls to it.
     * This allows implementations to override specific methods
     */
    private static class WrappingInputStream extends InputStream {

        /**
         * Every InputStream method is forwarded to this stream, so subclasses override only what
         * they need, as getCachedAsset does with close.
         */
        private final InputStream mInner;

        private WrappingInputStream(InputStream inner) {
            mInner = inner;
        }

        @Override
        public int available() throws IOException {
            return mInner.available();
        }

        @Override
        public int read() throws IOException {
            return mInner.read();
        }

        @Override
        public void mark(int readlimit) {
            mInner.mark(readlimit);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return mInner.read(buffer, byteOffset, byteCount);
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return mInner.read(buffer);
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return mInner.skip(byteCount);
        }

        @Override
        public boolean markSupported() {
            return mInner.markSupported();
        }

        @Override
        public void close() throws IOException {
            mInner.close();
        }

        @Override
        public void reset() throws IOException {
            mInner.reset();
        }
    }
}

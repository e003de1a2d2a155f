/*
 * Static helpers for HTTP calls and SHA-1 hex digests. doApiCall builds an OkHttp request and runs
 * it synchronously through the shared client, wrapped by Firebase Performance monitoring. It sends
 * a GET when the body is null and a POST otherwise. It returns the Response, which the caller must
 * close, or null. sha1 appends a key to the tail of a URL and hashes the result with sha1Encode.
 */
package net.zalvotix.androidresub.network.utils;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.zalvotix.androidresub.http.Client;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkActionUtils {

    private static final String TAG = "NetworkActionUtils";

    public static Response doApiCall(final String url, final RequestBody body) {
        Response result = null;
        Log.d(TAG, "doApiCall: " + url + " : " + body);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (body != null) {
            requestBuilder.post(body);
        }

        final Request request = requestBuilder.build();
        try {
            // execute blocks the calling thread until the response arrives.
            result = FirebasePerfOkHttpClient.execute(Client.get(false, false).newCall(request));
            System.out.println(result);
        } catch (final IOException ex) {
            Log.e(TAG, null, ex);
        }
        Log.d(TAG, "result: " + result);

        // Null only when execute threw IOException; HTTP error statuses still return a Response.
        return result;
    }

    // Hashes the part of the URL after ".net" together with the API key.
    public static String sha1(final String str) {
        final String key = "YOUR_API_KEY";
        // This placeholder is returned unchanged if anything in the try block throws.
        String result = "sha1";
        try {
            // Skips the four characters of ".net"; if the text is not found, indexOf gives -1 and
            // the substring starts at index 3.
            final int apiIndex = str.indexOf(".net");
            final String param = str.substring(apiIndex + 4) + "&key=" + key;
            result = sha1Encode(param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String sha1Encode(final String data) {
        String result = "sha1";
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset.
            md.update(data.getBytes());
            final byte[] digest = md.digest();
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masks each byte to the range 0 to 255 and writes it as two uppercase hex digits,
                // so byte -1 becomes "FF" and the 20-byte digest becomes 40 characters.
                hex.append(String.format("%02X", 0xFF & b));
            }
            result = hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }

        return result;
    }
}

/*
 * Clears Glide's image caches once after the app version changes, keeping the last seen version in
 * shared preferences. The first run only records the version, and a version that matches, ignoring
 * case, changes nothing.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.Glide;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.ZalvoTixApplication;

public class VersionChecker {
    public static final String VERSION_KEY = "VERSION_LAST";
    public static final String NO_VERSION = "NO_VERSION";

    public static void checkVersion(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ZalvoTixApplication.class.getSimpleName(), Context.MODE_PRIVATE);

        String versionLast = prefs.getString(VERSION_KEY, NO_VERSION);

        String version = Constants.getVersion();

        if (versionLast.equalsIgnoreCase(NO_VERSION)) {
            // commit writes synchronously, so the stored version is in place before any later
            // check.
            prefs.edit().putString(VERSION_KEY, version).commit();
        } else if (versionLast.equalsIgnoreCase(version)) {

        } else {
            // a different version, clear cache and preserve version
            prefs.edit().putString(VERSION_KEY, version).commit();
            // Glide requires the disk cache to be cleared off the main thread and the memory cache
            // on it, so the disk cache is cleared in doInBackground and the memory cache in
            // onPostExecute.
            new AsyncTask<Object, Void, Void>(){
                @Override
                protected Void doInBackground(Object... params) {
                    Glide.get(context).clearDiskCache();
                    return null;
                }

                @Override
                protected void onPostExecute(Void o) {
                    Glide.get(context).clearMemory();
                }
            }.execute();
            Log.d("VersionChecker","Clear Cache");

        }
    }
}

package net.zalvotix.androidresub;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.ApiImpl;

/**
 * The application: a static handle to itself, its shared preferences, the server API and the
 * Google Analytics trackers.
 */
public class ZalvoTixApplication extends Application {

    /**
     * Google Analytics property the trackers report to.
     */
    private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

    /**
     * Set in onCreate, so it is null only before the application has been created.
     */
    public static ZalvoTixApplication APP;

    public enum TrackerName {
        APP_TRACKER
    }

    private final Map<TrackerName, Tracker> mTrackers = new HashMap<>();

    private Api mApi;

    @Override
    public void onCreate() {
        super.onCreate();
        APP = this;
        // The SDK reads its app id from the manifest's com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(this);
        InstrumentedUtil.init(this);
    }

    /**
     * The preferences file named after this class, which holds the user id and the settings.
     */
    public SharedPreferences getAppPreferences() {
        return getSharedPreferences(ZalvoTixApplication.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }

    /**
     * One ApiImpl for the whole process, over the app preferences.
     */
    public synchronized Api getApi() {
        if (mApi == null) {
            mApi = new ApiImpl(this, new LocalDataSource(getAppPreferences()));
        }
        return mApi;
    }

    public DataSource getDataSource() {
        return DataStoreHolder.get(getAppPreferences());
    }
}

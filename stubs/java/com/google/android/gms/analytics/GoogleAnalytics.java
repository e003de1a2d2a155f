// Stand-in for Google Analytics (not served by the registries this build uses): hands out
// trackers that only record their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

// Stand-in for Google Analytics (not served by the registries this build uses): keeps the last
// hits in memory and logs them; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private static final int MAX_HITS = 50;

    private final String mTrackingId;
    private final Deque<Map<String, String>> mHits = new ArrayDeque<>();
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Records the hit together with the current screen name.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", mTrackingId);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        if (mHits.size() == MAX_HITS) {
            mHits.removeFirst();
        }
        mHits.addLast(hit);
        Log.d(TAG, "hit " + hit);
    }
}

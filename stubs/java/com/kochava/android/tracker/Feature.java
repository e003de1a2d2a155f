// Stand-in for the Kochava tracker SDK (not served by any registry): keeps the settings and the
// last events it is given and logs them; nothing is sent.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class Feature {
    private static final String TAG = "KochavaFeature";
    private static final int MAX_EVENTS = 50;

    /**
     * Keys of the settings map passed to the constructor.
     */
    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    private final Map<String, Object> mSettings;
    private final Deque<String[]> mEvents = new ArrayDeque<>();

    public Feature(Context context, HashMap<String, Object> settings) {
        mSettings = new HashMap<>(settings);
        Log.d(TAG, "created with " + mSettings);
    }

    public synchronized void event(String eventName, String eventData) {
        if (mEvents.size() == MAX_EVENTS) {
            mEvents.removeFirst();
        }
        mEvents.addLast(new String[]{eventName, eventData});
        Log.d(TAG, "event " + eventName + " " + eventData);
    }
}

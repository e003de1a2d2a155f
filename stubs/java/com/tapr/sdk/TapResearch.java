// Stand-in for the TapResearch SDK (not served by any registry): keeps the user identifier it is
// given and logs it; no surveys are offered.
package com.tapr.sdk;

import android.util.Log;

public class TapResearch {
    private static final String TAG = "TapResearch";
    private static final TapResearch sInstance = new TapResearch();

    private String mUserIdentifier;

    public static TapResearch getInstance() {
        return sInstance;
    }

    public void setUniqueUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
        Log.d(TAG, "setUniqueUserIdentifier " + userIdentifier);
    }
}

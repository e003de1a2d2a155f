// Stand-in for the Tapjoy SDK (not served by any registry): keeps the user id and level it is
// given and logs them; nothing is sent.
package com.tapjoy;

import android.util.Log;

public class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static String sUserId;
    private static int sUserLevel;

    public static void setUserID(String userId) {
        sUserId = userId;
        Log.d(TAG, "setUserID " + userId);
    }

    public static void setUserLevel(int userLevel) {
        sUserLevel = userLevel;
        Log.d(TAG, "setUserLevel " + userLevel);
    }
}

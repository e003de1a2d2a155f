// Stand-in for the Helpshift SDK (not served by any registry): support screens are not
// available, so requests to open them are only logged.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

public class Support {
    private static final String TAG = "Support";

    public static void showConversation(Activity activity) {
        Log.d(TAG, "showConversation: support is not available");
    }

    public static void showFAQs(Activity activity) {
        Log.d(TAG, "showFAQs: support is not available");
    }
}

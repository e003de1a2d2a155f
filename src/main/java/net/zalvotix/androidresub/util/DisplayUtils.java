/*
 * Converts dp to whole pixels. The display metrics are fetched once from the first Activity passed
 * in and then reused for every later call, whichever Activity is given.
 */
package net.zalvotix.androidresub.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    static DisplayMetrics metrics;

    public static int getPixelsInDPs(float dp, Activity act) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics(act));
        // The cast truncates: 10.5dp at density 1.5 gives 15.75, which is returned as 15.
        return (int) px;
    }

    public static synchronized DisplayMetrics getMetrics(Activity act) {
        if (metrics != null) {
            return metrics;
        }
        DisplayMetrics newMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(newMetrics);
        metrics = newMetrics;
        return newMetrics;
    }
}

/*
 * Formats countdowns and dates as short US-style strings.
 */
package net.zalvotix.androidresub.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    static SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.US);

    public static String getCountDownString(long countDownSeconds) {
        // Zero and negative counts both show as 00:00:00.
        if (countDownSeconds < 1) {
            return "00:00:00";
        }
        String countDownString;

        int hours = (int) countDownSeconds / 60 / 60;

        int minutes = (int) (countDownSeconds - (hours * 60 * 60)) / 60;
        int seconds = (int) countDownSeconds % 60;

        // Up to 24 hours a clock string is shown: 3725 gives 01:02:05 and exactly 86400 gives
        // 24:00:00. From 25 hours on, whole days are shown, so 90000 gives 1 days.
        if (hours > 24) {
            countDownString = (hours / 24) + " days";
        } else {
            countDownString = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return countDownString;
    }

    public static String getMMDDYYString(Date date) {
        try {
            return sdf.format(date);
        } catch (Exception e) {
            // Any formatting error is logged and yields an empty string.
            Log.d("TimeUtils", e.toString());
            return "";
        }
    }

}

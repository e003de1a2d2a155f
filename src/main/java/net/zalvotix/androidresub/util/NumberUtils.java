/*
 * Formats numbers with US-style digit grouping and turns a count of seconds into a clock-style
 * time string.
 */
package net.zalvotix.androidresub.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalTime;

public class NumberUtils {

    private static NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
    /**
     * Always shows two decimals and takes its symbols from the default locale; 1234 prints as
     * 1,234.00.
     */
    private static DecimalFormat formatterD = new DecimalFormat("#,###.00");

    public static String commaSeparatedNumber(long num) {
        return formatter.format(num);
    }

    public static String commaSeparatedNumberWithDecimal(long num) {
        return formatterD.format(num);
    }

    public static String secondsToReadable(long seconds) {
        String res = LocalTime.fromMillisOfDay(seconds * 1000).toString();
        // LocalTime prints HH:mm:ss.SSS, and dropping the last four characters removes the
        // milliseconds, so 3725 becomes 01:02:05.
        return res.substring(0, res.length() - 4);
    }
}

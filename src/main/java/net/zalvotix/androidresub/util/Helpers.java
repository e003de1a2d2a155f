/*
 * Null-safe emptiness checks for arrays: true only when the array exists and holds elements.
 */
package net.zalvotix.androidresub.util;

public class Helpers {

    public static boolean notEmpty(Object[] list) {
        return list != null && list.length > 0;
    }

    public static boolean notEmpty(int[] list) {
        return list != null && list.length > 0;
    }
}

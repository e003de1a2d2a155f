/*
 * Reports low memory when the system flags it, or when the per-app heap limit from getMemoryClass,
 * in megabytes, is at most 100; for example, a 96 MB class counts as low.
 */
package net.zalvotix.androidresub.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    private static final int LOW_MEMORY_CLASS_THRESHOLD = 100;

    public static boolean isLowMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        if (memoryInfo.lowMemory) {
            return true;
        }
        return manager.getMemoryClass() <= LOW_MEMORY_CLASS_THRESHOLD;
    }
}

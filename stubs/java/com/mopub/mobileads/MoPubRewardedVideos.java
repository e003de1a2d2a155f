// Stand-in for the MoPub SDK (not served by any registry): rewarded videos that never fill.
// Loading reports NO_FILL, no video is ever available, and nothing is ever rewarded.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubRewardedVideos {
    private static final String TAG = "MoPubRewardedVideos";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        Log.d(TAG, "loadRewardedVideo " + adUnitId + ": no fill");
        sHandler.post(() -> {
            if (sListener != null) {
                sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    /**
     * There is never a video to show, so this reports a playback error.
     */
    public static void showRewardedVideo(final String adUnitId, String customData) {
        Log.d(TAG, "showRewardedVideo " + adUnitId + ": nothing to show");
        sHandler.post(() -> {
            if (sListener != null) {
                sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }
}

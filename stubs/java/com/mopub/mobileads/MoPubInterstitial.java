// Stand-in for the MoPub SDK (not served by any registry): an interstitial that never fills.
// load() reports NO_FILL to the listener; the ad is never ready, so show() shows nothing.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private static final String TAG = "MoPubInterstitial";

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;

    /**
     * The activity is ignored in this stub, while the MoPub SDK's interstitial uses it to load and
     * show the ad.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        Log.d(TAG, "load " + mAdUnitId + ": no fill");
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}

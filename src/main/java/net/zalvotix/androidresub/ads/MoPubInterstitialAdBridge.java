/*
 * Shows MoPub interstitial ads and reports to a Listener. play() marks a request as pending. Once
 * the SDK is initialized, a ready ad is shown at once; otherwise one is loaded, and
 * onInterstitialLoaded shows it. The listener gets onStart just before show() and onCompleted as
 * soon as the ad appears; failure gives onAdNotAvailable. Each view and click is also logged to
 * the shared InAnalytics, and each view to Leanplum. destroy() releases the MoPub interstitial.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;

public class MoPubInterstitialAdBridge implements
        InterstitialAdBridge,
        MoPubInterstitial.InterstitialAdListener,
        SdkInitializationListener {

    private final MoPubInterstitial moPubInterstitial;
    private Listener listener;
    private boolean isPlaying;
    private boolean isSdkInitialized;
    private final InAnalytics inAnalytics;

    public MoPubInterstitialAdBridge(Activity activity, String adId) {
        // Uses the shared InAnalytics, creating it with this activity if no earlier call has.
        inAnalytics = InAnalytics.getInstance(activity);

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adId).build();
        // play() waits on isSdkInitialized, which only onInitializationFinished sets.
        MoPub.initializeSdk(activity, sdkConfiguration, this);

        moPubInterstitial = new MoPubInterstitial(activity, adId);
        moPubInterstitial.setInterstitialAdListener(this);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onInitializationFinished() {
        Log.d("MYTAG", "init finshd "+ (listener==null));
        isSdkInitialized = true;
        if (isPlaying) {
            playProcessing();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows the ad only while a play() is pending; otherwise the loaded ad stays ready for the
        // next play().
        if (isPlaying) {
            innerPlay();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.d("MYTAG", "inter failed "+ (listener==null));
        // Clears the pending flag so a later play() can try again.
        isPlaying = false;

        if (listener != null) {
            listener.onAdNotAvailable();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.d("MYTAG", "inter shown "+((listener==null)));
        inAnalytics.logEvent("Ad View");
        // Showing, not dismissal, counts as completion: the pending flag is cleared and
        // onCompleted fires as soon as the ad appears.
        isPlaying = false;
        InstrumentedUtil.trackLeanplum("Interstitial View");
        if (listener != null)
        {
            listener.onCompleted();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.d("MYTAG", "inter clicked "+(listener==null));
        inAnalytics.logEvent("Ad Click");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.d("MYTAG", "inter dismissed "+(listener==null));
    }

    private void innerPlay() {
        if (listener != null) {
            // onStart always comes before the onCompleted sent from onInterstitialShown.
            listener.onStart();
        }

        moPubInterstitial.show();
    }

    private void playProcessing() {
        // A ready ad is shown at once. Otherwise load() is called, and onInterstitialLoaded
        // continues the show.
        if (moPubInterstitial.isReady()) {
            innerPlay();
        } else {
            moPubInterstitial.load();
        }
    }

    @Override
    public void play() {
        // Further play() calls while one is pending are ignored.
        if (isPlaying) {
            return;
        }

        isPlaying = true;
        if (isSdkInitialized) {
            playProcessing();
        }
    }

    @Override
    public void destroy() {
        // Releases the MoPub interstitial but leaves isPlaying unchanged.
        moPubInterstitial.destroy();
    }
}

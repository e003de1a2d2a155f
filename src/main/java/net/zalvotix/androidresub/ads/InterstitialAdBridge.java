package net.zalvotix.androidresub.ads;

/**
 * Interstitial ad provider as seen by the slot machine presenter.
 */
public interface InterstitialAdBridge {

    void setListener(Listener listener);

    /**
     * Shows an interstitial, loading one first if needed.
     */
    void play();

    void destroy();

    interface Listener {
        void onStart();

        void onAdNotAvailable();

        void onCompleted();
    }
}

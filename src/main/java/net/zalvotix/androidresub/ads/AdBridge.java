package net.zalvotix.androidresub.ads;

/**
 * Rewarded-video ad provider as seen by the presenters.
 */
public interface AdBridge {

    void setListener(Listener listener);

    /**
     * Shows a rewarded video for userId, loading one first if needed.
     */
    void show(String userId);

    /**
     * Drops a pending show.
     */
    void dispose();

    interface Listener {
        void onAvailable();

        void onAddNotAvailable();

        void onCanceled();

        void onCompleted();
    }
}

package net.zalvotix.androidresub.ads;

/**
 * Answer to an ad request: whether an ad is ready to play.
 */
public interface STWInAdsRequestCallback {
    void callback(boolean ready);
}

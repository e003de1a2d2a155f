package net.zalvotix.androidresub.slot.machine.state;

/**
 * Why an interstitial ad is played, and so what happens after it.
 */
public enum PlayInterstitialAction {
    OPEN_LOBBY,
    GENERAL,
    AFTER_ENTRIES
}

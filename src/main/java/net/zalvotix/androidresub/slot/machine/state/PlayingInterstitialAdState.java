/*
 * A GeneralState carrying why an interstitial is playing. The reason is fixed at construction so
 * the next step can read it through getAction.
 */
package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

public class PlayingInterstitialAdState implements GeneralState {
    private final PlayInterstitialAction action;

    public PlayingInterstitialAdState(PlayInterstitialAction action) {
        this.action = action;
    }

    public PlayInterstitialAction getAction() {
        return action;
    }
}

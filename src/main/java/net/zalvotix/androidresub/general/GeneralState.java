package net.zalvotix.androidresub.general;

/**
 * Marker for the states a GeneralPresenter keeps between attaches.
 */
public interface GeneralState {
}

package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * Marker for what the account presenter is doing or has left to show.
 */
public interface MyAccountState {
}

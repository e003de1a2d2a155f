package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * An email removal request is running.
 */
public class RemoveEmail implements MyAccountState {
}

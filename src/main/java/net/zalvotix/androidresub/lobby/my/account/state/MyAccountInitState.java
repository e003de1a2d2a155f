package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * Idle: no request is running and nothing is waiting to be shown.
 */
public class MyAccountInitState implements MyAccountState {
}

package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * A logout request is running.
 */
public class MyAccountLogOutState implements MyAccountState {
}

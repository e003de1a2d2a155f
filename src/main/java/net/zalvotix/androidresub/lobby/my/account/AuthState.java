package net.zalvotix.androidresub.lobby.my.account;

/**
 * How the current user signed in: not at all (guest), with a mobile number, or with Facebook.
 */
public enum AuthState {
    GUEST,
    MOBILE,
    FACEBOOK
}

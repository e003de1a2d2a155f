package net.zalvotix.androidresub.lobby.my.account.state;

import net.zalvotix.androidresub.model.common.User;

/**
 * Logout finished while no view was attached; holds the user the server returned.
 */
public class MyAccountLoggedOut implements MyAccountState {
    private final User user;

    public MyAccountLoggedOut(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}

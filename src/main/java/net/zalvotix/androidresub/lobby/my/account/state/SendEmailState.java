package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * An email (or PayPal email) update for the given address is running.
 */
public class SendEmailState implements MyAccountState {
    private final String email;

    public SendEmailState(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

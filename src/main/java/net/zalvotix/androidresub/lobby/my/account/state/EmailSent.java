package net.zalvotix.androidresub.lobby.my.account.state;

/**
 * The email was sent while no view was attached; it is shown on the next attach.
 */
public class EmailSent implements MyAccountState {
    private final String email;

    public EmailSent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

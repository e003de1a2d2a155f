package net.zalvotix.androidresub.lobby.my.account;

/**
 * Local flags kept for the account screen.
 */
public interface DataInterface {

    boolean isPayPalSet();

    void setPayPalIsSet(boolean payPalIsSet);
}

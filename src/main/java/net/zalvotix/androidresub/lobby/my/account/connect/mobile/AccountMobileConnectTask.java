/*
 * Use case that links a phone number and password to the account: with stores both values and
 * returns the task, then request sends them in one Api call.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class AccountMobileConnectTask extends UseCase<ResponseModel> {

    private final Api api;
    private String phoneNumber;
    private String passwordHash;

    public AccountMobileConnectTask(Api api) {
        this.api = api;
    }

    /**
     * The password is expected already hashed.
     */
    public AccountMobileConnectTask with(String phoneNumber, String passwordHash) {
        this.phoneNumber = phoneNumber;
        this.passwordHash = passwordHash;
        return this;
    }

    @Override
    protected ResponseModel request() throws IOException {
        // The Api takes the hash first and the number second, the reverse of the order with takes
        // them in.
        return api.connectAccountMobile(passwordHash, phoneNumber);
    }

}

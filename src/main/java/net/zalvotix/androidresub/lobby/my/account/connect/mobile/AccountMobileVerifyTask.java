/*
 * Use case that submits the SMS verification code: with stores the code and returns the task for
 * chaining, and request sends it in one Api call.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Sends the SMS verification code.
 */
public class AccountMobileVerifyTask extends UseCase<ResponseModel> {

    private final Api api;
    /**
     * Null if request runs before with.
     */
    private String code;

    public AccountMobileVerifyTask(Api api) {
        this.api = api;
    }

    public AccountMobileVerifyTask with(String code) {
        this.code = code;
        return this;
    }

    @Override
    protected ResponseModel request() throws IOException {
        return api.verifyAccountMobile(code);
    }

}

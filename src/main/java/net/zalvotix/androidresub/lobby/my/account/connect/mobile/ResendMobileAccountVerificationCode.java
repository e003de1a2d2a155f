/*
 * Use case with no input: request makes a single Api call asking for the SMS verification code
 * again and returns the mobile ResponseModel it gets back.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Asks the server to send the SMS verification code again.
 */
public class ResendMobileAccountVerificationCode extends UseCase<ResponseModel> {

    private final Api api;

    public ResendMobileAccountVerificationCode(Api api) {
        this.api = api;
    }

    @Override
    protected ResponseModel request() throws IOException {
        return api.resendMobileAccountVerificationCode();
    }

}

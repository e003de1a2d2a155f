/*
 * Passes the code set by with to api.token on a UseCase pool thread and hands the listener the
 * tokens or the IOException. Call with before execute; otherwise request sends a null code.
 */
package net.zalvotix.androidresub.cognito;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Exchanges the authorization code from the Cognito login for tokens.
 */
public class CognitoAuthTask extends UseCase<CognitoTokenModel> {

    private final Api api;
    private String code;

    public CognitoAuthTask(Api api) {
        this.api = api;
    }

    public CognitoAuthTask with(String code) {
        this.code = code;
        return this;
    }

    @Override
    protected CognitoTokenModel request() throws IOException {
        return api.token(code);
    }
}

package net.zalvotix.androidresub.general;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Links the current device user to the account behind the given access token. The API pushes the
 * returned user to the UI thread on success.
 */
public class SetAccountTask extends UseCase<SetAccountModel> {

    private final Api api;
    private String token;

    public SetAccountTask(Api api) {
        this.api = api;
    }

    public SetAccountTask with(String token) {
        this.token = token;
        return this;
    }

    @Override
    protected SetAccountModel request() throws IOException {
        return api.setAccount(token);
    }
}

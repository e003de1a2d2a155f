/*
 * Use case that asks the server to remove an email address from the account: with(email) stores
 * the address and returns the task for chaining, and request() passes it to the Api.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class RemoveEmailTask extends UseCase<RemoveEmailResponseModel> {

    private final Api api;
    /**
     * Null until with is called; request sends whatever value is stored at that moment.
     */
    private String email;

    public RemoveEmailTask(Api api) {
        this.api = api;
    }

    public RemoveEmailTask with(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected RemoveEmailResponseModel request() throws IOException {
        return api.removeEmail(email);
    }

}

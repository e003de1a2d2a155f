/*
 * Calls Api.sendEmail for one address. with stores the address on the task and returns the task
 * for chaining. request sends whatever was stored last, so with must be called before each
 * execute.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.common.Status;

public class SendEmailTask extends UseCase<Status> {

    private final Api api;
    private String email;

    public SendEmailTask(Api api) {
        this.api = api;
    }

    public SendEmailTask with(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected Status request() throws IOException {
        return api.sendEmail(email);
    }

}

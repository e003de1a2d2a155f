/*
 * Sends a PayPal email through api.updatePaypal on a UseCase pool thread and yields the reply's
 * Status. request reads the field when it runs, so withEmail must be called before execute, or
 * null is sent.
 */
package net.zalvotix.androidresub;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.common.Status;

public class UpdatePaypalTask extends UseCase<Status> {

    private final Api api;
    private String email;

    public UpdatePaypalTask(Api api) {
        this.api = api;
    }

    /**
     * The PayPal account is identified by its email.
     */
    public UpdatePaypalTask withEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    protected Status request() throws IOException {
        return api.updatePaypal(email);
    }

}

/*
 * Sends a full name through api.updateFullname on a UseCase pool thread. Call with before execute:
 * request reads the field when it runs and sends null otherwise.
 */
package net.zalvotix.androidresub;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

public class UpdateNameTask extends UseCase<UpdateNameResponseModel> {

    private final Api api;
    private String name;

    public UpdateNameTask(Api api) {
        this.api = api;
    }

    public UpdateNameTask with(String name) {
        this.name = name;
        return this;
    }

    @Override
    protected UpdateNameResponseModel request() throws IOException {
        return api.updateFullname(name);
    }

}

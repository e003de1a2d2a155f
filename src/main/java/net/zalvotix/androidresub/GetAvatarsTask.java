/*
 * Runs api.getAvatars on a UseCase pool thread, so the listener gets the URL array or the
 * IOException it threw.
 */
package net.zalvotix.androidresub;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Loads the list of avatar image URLs.
 */
public class GetAvatarsTask extends UseCase<String[]> {

    private final Api api;

    public GetAvatarsTask(Api api) {
        this.api = api;
    }

    @Override
    protected String[] request() throws IOException {
        return api.getAvatars();
    }

}

/*
 * Use case that fetches the account screen's asset list: request() makes a single Api call and
 * lets any IOException from it propagate.
 */
package net.zalvotix.androidresub.lobby.my.account;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public class GetMyAccountAssetsTask extends UseCase<MyAccountAssetsModel> {

    private final Api api;

    public GetMyAccountAssetsTask(Api api) {
        this.api = api;
    }

    @Override
    protected MyAccountAssetsModel request() throws IOException {
        return api.getAssets();
    }

}

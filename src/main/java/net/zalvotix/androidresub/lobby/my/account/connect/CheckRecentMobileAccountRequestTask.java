package net.zalvotix.androidresub.lobby.my.account.connect;

import java.io.IOException;

import net.zalvotix.androidresub.PhoneResponseModel;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Asks the server whether this user recently started a mobile sign-up, and for which number.
 */
public class CheckRecentMobileAccountRequestTask extends UseCase<PhoneResponseModel> {

    private final Api api;

    public CheckRecentMobileAccountRequestTask(Api api) {
        this.api = api;
    }

    @Override
    protected PhoneResponseModel request() throws IOException {
        return api.checkRecentMobileAccountRequest();
    }

}

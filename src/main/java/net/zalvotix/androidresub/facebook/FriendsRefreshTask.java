/*
 * Asks the server to refresh the user's Facebook friends and then reads the friend list through
 * Social.getFriends, in that order, returning it as the task's result.
 */
package net.zalvotix.androidresub.facebook;

import android.content.Context;

import java.io.IOException;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

/**
 * Asks the server to refresh the user's Facebook friends, then loads the refreshed friend list.
 */
public class FriendsRefreshTask extends UseCase<SocialData> {

    private final Api mApi;
    private final Context mContext;

    public FriendsRefreshTask(Api api, Context context) {
        mApi = api;
        // The application context is kept, so the task holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected SocialData request() throws IOException {
        mApi.refreshFriends();
        return Social.getFriends(mContext);
    }
}

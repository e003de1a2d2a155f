package net.zalvotix.androidresub.lobby.leaderboard;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Loads the user's leaderboard entry for the values set with withScope, withDateRange and
 * withSortBy.
 */
public class GetLeaderBoardUserInfoTask
    extends LeaderBoardUseCase<LeaderBoardUserInfoResponseModel> {

    public GetLeaderBoardUserInfoTask(@NonNull Api api) {
        super(api);
    }

    @Override
    protected LeaderBoardUserInfoResponseModel request() throws IOException {
        return mApi.getLeaderBoardUserInfo(mScope, mDateRange, mSortBy);
    }
}

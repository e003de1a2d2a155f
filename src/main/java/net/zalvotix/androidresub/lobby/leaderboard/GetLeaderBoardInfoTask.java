package net.zalvotix.androidresub.lobby.leaderboard;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Loads the general leaderboard info. The scope, date range and sort values are not used.
 */
public class GetLeaderBoardInfoTask
    extends LeaderBoardUseCase<LeaderBoardInfoResponseModel> {

    public GetLeaderBoardInfoTask(@NonNull Api api) {
        super(api);
    }

    @Override
    protected LeaderBoardInfoResponseModel request() throws IOException {
        return mApi.getLeaderBoardInfo();
    }
}

package net.zalvotix.androidresub.lobby.leaderboard;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.zalvotix.androidresub.data.source.remote.Api;

/**
 * Claims the leaderboard prize for the values set with withScope, withDateRange and withSortBy.
 * The API pushes the returned user to the UI thread on success.
 */
public class ClaimLeaderBoardPrizeTask
    extends LeaderBoardUseCase<LeaderBoardClaimResponseModel> {

    public ClaimLeaderBoardPrizeTask(@NonNull Api api) {
        super(api);
    }

    @Override
    protected LeaderBoardClaimResponseModel request() throws IOException {
        return mApi.claimLeaderBoardPrize(mScope, mDateRange, mSortBy);
    }
}

/*
 * Abstract base for leaderboard requests that holds the Api and three query values set through
 * chainable with-methods returning this. Subclasses supply the execution and read these fields;
 * any value never set stays null.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

import androidx.annotation.NonNull;

import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;

public abstract class LeaderBoardUseCase<Model>
    extends UseCase<Model> {

    protected final Api mApi;
    protected String mScope;
    protected String mDateRange;
    protected String mSortBy;

    public LeaderBoardUseCase(@NonNull Api api) {
        mApi = api;
    }

    public LeaderBoardUseCase<Model> withScope(@NonNull String scope) {
        mScope = scope;
        return this;
    }

    public LeaderBoardUseCase<Model> withDateRange(@NonNull String dateRange) {
        mDateRange = dateRange;
        return this;
    }

    public LeaderBoardUseCase<Model> withSortBy(@NonNull String sortBy) {
        mSortBy = sortBy;
        return this;
    }


}

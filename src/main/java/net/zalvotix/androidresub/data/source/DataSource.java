package net.zalvotix.androidresub.data.source;

/**
 * Locally kept account values: the user id, the last ad time and reward/win counters.
 */
public interface DataSource {

    String getUserId();

    void setUserId(String userId);

    long getLastTimeAdWasShownMilis();

    void setLastTimeAdWasShownMilis(long milis);

    int increaseAndGetAmountOfWatchedRewardedVideos();

    int getAmountOfWatchedRewardedVideos();

    /**
     * Adds amount to the won cash total, counts one more win and returns the new total.
     */
    long increaseAndGetWonCashAmount(long amount);

    long getWonCashAmount();

    long getAmountOfWins();
}

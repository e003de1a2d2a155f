/*
 * Keeps a few per-user values in the injected SharedPreferences: a user id, the time the last ad
 * was shown, a count of watched rewarded videos, and a running won-cash total with a matching win
 * counter. Each setter writes through an editor with apply(), so the new value can be read back at
 * once while the disk write happens in the background. Each getter reads the same key and returns
 * null or zero when nothing has been stored yet.
 */
package net.zalvotix.androidresub.data.source.local;

import android.content.SharedPreferences;

import net.zalvotix.androidresub.data.source.DataSource;

public class LocalDataSource implements DataSource {

    private static final String PREF_KEY_USER_ID = "_user_id_";
    private static final String LAST_TIME_AD_WAS_SHOWN_MILIS_TAG = "LAST_TIME_AD_WAS_SHOWN_MILIS";
    private static final String AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM = "AMOUNT_OF_WATCHED_REWARD_VIDEOS";
    private static final String WON_CASH_AMOUNT_PARAM = "WON_CASH_AMOUNT";
    private static final String AMOUNT_OF_WINS_PARAM = "AMOUNT_OF_WINS";

    private final SharedPreferences prefs;

    public LocalDataSource(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public String getUserId() {
        return prefs.getString(PREF_KEY_USER_ID, null);
    }

    @Override
    public void setUserId(String userId) {
        prefs.edit().putString(PREF_KEY_USER_ID, userId).apply();
    }

    @Override
    public long getLastTimeAdWasShownMilis() {
        return prefs.getLong(LAST_TIME_AD_WAS_SHOWN_MILIS_TAG, 0);
    }

    @Override
    public void setLastTimeAdWasShownMilis(long milis) {
        prefs.edit().putLong(LAST_TIME_AD_WAS_SHOWN_MILIS_TAG, milis).apply();
    }

    @Override
    public int increaseAndGetAmountOfWatchedRewardedVideos() {
        // Starts from 0 when the key is absent, so the first call stores and returns 1.
        int amount = prefs.getInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, 0);
        prefs.edit().putInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, ++amount).apply();
        return amount;
    }

    @Override
    public int getAmountOfWatchedRewardedVideos() {
        return prefs.getInt(AMOUNT_OF_WATCHED_REWARD_VIDEOS_PARAM, 0);
    }

    @Override
    public long increaseAndGetWonCashAmount(long amount) {
        // Adds the new amount to the stored total and also adds one to the win count, so each call
        // counts as one win. For example, a stored 50 plus 20 stores and returns 70. The total and
        // the count are written in two separate edits.
        amount = getWonCashAmount() + amount;
        prefs.edit().putLong(WON_CASH_AMOUNT_PARAM, amount).apply();
        prefs.edit().putLong(AMOUNT_OF_WINS_PARAM, getAmountOfWins() + 1).apply();
        return amount;
    }

    @Override
    public long getWonCashAmount() {
        return prefs.getLong(WON_CASH_AMOUNT_PARAM, 0);
    }

    @Override
    public long getAmountOfWins() {
        return prefs.getLong(AMOUNT_OF_WINS_PARAM, 0);
    }
}

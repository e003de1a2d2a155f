package net.zalvotix.androidresub;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.model.common.User;

/**
 * Holds the one DataSource of the process, backed by the application's shared preferences. The
 * first call creates it; it is made again only for other preferences, as for a new application.
 */
public class DataStoreHolder {

    private static DataSource sDataSource;
    private static SharedPreferences sPrefs;

    public static synchronized DataSource get(SharedPreferences prefs) {
        if (sDataSource == null || sPrefs != prefs) {
            sDataSource = new LocalDataSource(prefs);
            sPrefs = prefs;
        }
        return sDataSource;
    }

    /**
     * Falls back to the preferences named after the application class, as getApi does.
     */
    public static DataSource get() {
        return get(ZalvoTixApplication.APP.getSharedPreferences(
                ZalvoTixApplication.class.getSimpleName(), Context.MODE_PRIVATE));
    }

    /**
     * Stores the user's id, so later requests are made for this user.
     */
    public static void update(User user) {
        get().setUserId(user.getUserid());
    }

    public static long getAmountOfWins() {
        return get().getAmountOfWins();
    }

    public static long getWonCashAmount() {
        return get().getWonCashAmount();
    }

    public static long increaseAndGetWonCashAmount(long amount) {
        return get().increaseAndGetWonCashAmount(amount);
    }

    public static int increaseAndGetAmountOfWatchedRewardedVideos() {
        return get().increaseAndGetAmountOfWatchedRewardedVideos();
    }
}

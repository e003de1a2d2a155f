package net.zalvotix.androidresub.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user granted the Facebook friends permission. Until a result is stored the
 * permission counts as not allowed.
 */
public class FacebookAccessPermissionsPrefs {
    private static final String FRIEND_PERMISSION_ALLOWED = "friend_permission_allowed";

    private final SharedPreferences mPreferences;

    public FacebookAccessPermissionsPrefs(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public boolean isFriendPermissionAllowed() {
        return mPreferences.getBoolean(FRIEND_PERMISSION_ALLOWED, false);
    }

    public void friendPermissionAllowed() {
        mPreferences.edit().putBoolean(FRIEND_PERMISSION_ALLOWED, true).apply();
    }

    public void friendPermissionDeclined() {
        mPreferences.edit().putBoolean(FRIEND_PERMISSION_ALLOWED, false).apply();
    }
}

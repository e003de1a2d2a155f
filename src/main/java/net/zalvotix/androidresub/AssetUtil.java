/*
 * Keeps two process-wide lookups that the two init overloads fill: a name-to-URL map built from
 * the My Account asset list, and the avatar array. Each fixed-name getter passes one key to url,
 * which turns a missing key into "". All reads and writes lock the class, so a reader never sees a
 * map that init on another thread has only partly refilled.
 */
package net.zalvotix.androidresub;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;

/**
 * Image URLs of the My Account screens and the avatar names, kept after Init has downloaded them.
 * The asset list pairs each image name with its URL; each getter returns the URL of its name,
 * or "" before init or when the name is missing.
 */
public class AssetUtil {

    /**
     * Name to URL. When two assets share a name, the later one's URL wins, because put overwrites.
     */
    private static final Map<String, String> sAssets = new HashMap<>();
    /**
     * Starts empty rather than null, so getAvatars returns a usable array before init.
     */
    private static String[] sAvatars = new String[0];

    public static synchronized void init(MyAccountAssetsModel assets) {
        // Clearing first drops names the new list no longer has, so a second init replaces the map
        // rather than merging into it.
        sAssets.clear();
        for (MyAccountAssetsModel.Asset asset : assets.getData()) {
            sAssets.put(asset.getName(), asset.getUrl());
        }
    }

    public static synchronized void init(String[] avatars) {
        // Keeps the caller's array itself, so getAvatars hands out that same array and not a copy.
        sAvatars = avatars;
    }

    private static synchronized String url(String name) {
        String value = sAssets.get(name);
        return value == null ? "" : value;
    }

    public static synchronized String[] getAvatars() {
        return sAvatars;
    }

    public static String getPaypalSaved() {
        return url("paypal_saved");
    }

    public static String getPaypalEnter() {
        return url("paypal_enter");
    }

    public static String getLoggedInFb() {
        return url("logged_in_fb");
    }

    public static String getLoggedInMobile() {
        return url("logged_in_mobile");
    }

    public static String getSignUpLogin() {
        return url("sign_up_login");
    }

    public static String getCompletePlayerProfileFirstTime() {
        return url("complete_player_profile_first_time");
    }

    public static String getCompletePlayerProfile2Time() {
        return url("complete_player_profile_2_time");
    }

    public static String getPlayerProfileCompleted() {
        return url("player_profile_completed");
    }

    public static String getCompleteProfileFb() {
        return url("complete_profile_fb");
    }

    public static String getCompleteProfileMobile() {
        return url("complete_profile_mobile");
    }

    public static String getChooseAvatar() {
        return url("choose_avatar");
    }

    public static String getNotifications() {
        return url("notifications");
    }

    public static String getNotificationsOn() {
        return url("notifications_on");
    }

    public static String getTurnOnNotifications2Time() {
        return url("turn_on_notifications_2_time");
    }
}

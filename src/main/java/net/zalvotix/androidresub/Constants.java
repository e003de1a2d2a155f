package net.zalvotix.androidresub;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * App-wide values shared by the server calls and the image loading.
 */
public class Constants {

    /**
     * Why values are refreshed from the server; the name is sent as the update request's
     * timestamp argument.
     */
    public enum UpdateValuesEvents {
        REWARD,
        LOBBY_RETURN
    }

    /**
     * Game id to the name of a drawable bundled with the app for that game's icon. No game icon is
     * bundled, so every icon comes from the server.
     */
    public static final Map<String, String> IMAGES_ICONS_FOR_GAME = Collections.emptyMap();

    /**
     * Graphic ids from the initialize data that are not preloaded. None are skipped at present.
     */
    public static final List<String> IGNORED_RESOURCES_NAME_LIST = Collections.emptyList();

    private static String sVersion;

    /**
     * The versionName from the manifest, read once from the application's package info.
     */
    public static String getVersion() {
        if (sVersion == null) {
            Context context = ZalvoTixApplication.APP;
            try {
                sVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return sVersion;
    }
}

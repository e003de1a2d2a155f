/*
 * Once the separator image loads successfully, fits LobbyActivity.secondSeparator to its
 * container. It does this directly, without posting, and does nothing when the load fails.
 */
package net.zalvotix.androidresub.lobby;

import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.util.LayoutUtils;

class SecondSeparatorImageCallback implements ImageLoaderCallback {

    final LobbyActivity lobbyActivity;

    SecondSeparatorImageCallback(LobbyActivity lobbyActivity) {
        this.lobbyActivity = lobbyActivity;
    }

    @Override
    public void callback(boolean success) {
        if (success) {
            LayoutUtils.fitImageViewToContainerNew(lobbyActivity.secondSeparator);
        }
    }
}

/*
 * First step of a chain of posts: IconImageCallback, then IconFitRunnable, then IconWidthRunnable.
 * On load completion, successful or not, it posts the fit to the icon's own queue.
 */
package net.zalvotix.androidresub.lobby;

import android.widget.ImageView;

import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;

class IconImageCallback implements ImageLoaderCallback {

    final LobbyActivity lobbyActivity;
    final ImageView imageView;

    IconImageCallback(LobbyActivity lobbyActivity, ImageView imageView) {
        this.lobbyActivity = lobbyActivity;
        this.imageView = imageView;
    }

    @Override
    public void callback(boolean success) {
        complete();
    }

    private void complete() {
        imageView.post(new IconFitRunnable(this));
    }
}

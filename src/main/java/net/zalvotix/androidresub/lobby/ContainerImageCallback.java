/*
 * Image-loader callback that runs when a load finishes, whether it succeeded or not. It posts a
 * ContainerFitRunnable to the container, so the fit runs later on the UI thread after work already
 * queued there.
 */
package net.zalvotix.androidresub.lobby;

import android.view.ViewGroup;
import android.widget.ImageView;

import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;

class ContainerImageCallback implements ImageLoaderCallback {

    final LobbyActivity lobbyActivity;
    final ViewGroup container;
    final ImageView imageView;

    ContainerImageCallback(LobbyActivity lobbyActivity, ViewGroup container, ImageView imageView) {
        this.lobbyActivity = lobbyActivity;
        this.container = container;
        this.imageView = imageView;
    }

    @Override
    public void callback(boolean success) {
        complete();
    }

    private void complete() {
        container.post(new ContainerFitRunnable(this));
    }
}

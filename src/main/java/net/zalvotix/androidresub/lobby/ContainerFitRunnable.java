/*
 * Posted by ContainerImageCallback once a container image finishes loading. It fits that image
 * view to its container and logs any exception instead of letting it reach the looper.
 */
package net.zalvotix.androidresub.lobby;

import android.util.Log;

import net.zalvotix.androidresub.util.LayoutUtils;

class ContainerFitRunnable implements Runnable {

    private final ContainerImageCallback owner;

    ContainerFitRunnable(ContainerImageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            LayoutUtils.fitImageViewToContainerNew(owner.imageView);
        } catch (Exception e) {
            Log.e("LobbyActivity", null, e);
        }
    }
}

/*
 * Last step of the icon chain. It stores the width of the icon's parent in
 * LobbyActivity.gameIconWidth, reaching the activity through its owners. A parent that is not a
 * View throws; the error is logged.
 */
package net.zalvotix.androidresub.lobby;

import android.util.Log;
import android.view.View;

class IconWidthRunnable implements Runnable {

    private final IconFitRunnable owner;

    IconWidthRunnable(IconFitRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.owner.lobbyActivity.gameIconWidth = ((View) owner.owner.imageView.getParent()).getWidth();
        } catch (Exception e) {
            Log.e("LobbyActivity", null, e);
        }
    }
}

/*
 * Second step of the icon chain. It fits the icon image view to its container, then posts
 * IconWidthRunnable so the width is read after the fit. If fitting throws, the exception is logged
 * and the width step is skipped.
 */
package net.zalvotix.androidresub.lobby;

import android.util.Log;

import net.zalvotix.androidresub.util.LayoutUtils;

class IconFitRunnable implements Runnable {

    final IconImageCallback owner;

    IconFitRunnable(IconImageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            LayoutUtils.fitImageViewToContainerNew(owner.imageView);
            owner.imageView.post(new IconWidthRunnable(this));
        } catch (Exception e) {
            Log.e("LobbyActivity", null, e);
        }
    }
}

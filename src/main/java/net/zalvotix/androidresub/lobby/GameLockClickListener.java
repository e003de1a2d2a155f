/*
 * Click handler for a locked game. It plays the lock animation on the lock icon and the padlock
 * sound through the shared Sounds instance, which is built from the application context. It then
 * passes the game to LobbyActivity.showIABGame.
 */
package net.zalvotix.androidresub.lobby;

import android.view.View;
import android.widget.ImageView;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

class GameLockClickListener implements View.OnClickListener {

    final LobbyActivity lobbyActivity;
    final ImageView lockView;
    final Game game;

    GameLockClickListener(LobbyActivity activity, ImageView lock, Game game) {
        lobbyActivity = activity;
        lockView = lock;
        this.game = game;
    }

    @Override
    public void onClick(View v) {
        StWAnimationsUtils.startGameLockAnimation(lockView);
        Sounds.getInstance(lobbyActivity.getApplicationContext()).tryPlaySound(R.raw.padlock);
        lobbyActivity.showIABGame(game);
    }
}

/*
 * Prepares one game for launch on a background loader thread. It records an intro asset path on
 * the game's model, then resolves and preloads the game's zip URL through the HTTP client. Finally
 * it stores that URL on the same model and returns it, with the game id given at construction
 * driving every step.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import java.io.IOException;

import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.BaseAsyncTaskLoader;

/**
 * Encapsulates fetching a game data from network.
 */
public class GameLoader extends BaseAsyncTaskLoader<Game> {

	String gameId = null;
	
	public GameLoader(Context context, String gameId) {
		super(context);
		this.gameId = gameId;
	}
	
	@Override
	public Game loadResourceInBackground() throws IOException {
		
		// With gameId "abc" the path becomes "games2016/abc/abc_loading_intro".
		String prefix = "games2016/";
		String suffix = "_loading_intro";
		String introUrl = prefix + gameId + "/" + gameId + suffix;

		Initialize.get(true).getGameForGameId(gameId).setIntro(introUrl);
		Initialize initialize = Initialize.get(true);

		String gameZipUrl = Client.getGameLoadUrl(Initialize.get(true).getData().getContentEndpoint(), gameId);
		// The URL returned by preloadGame, not the one built from the content endpoint, is what
		// gets stored on the game.
		gameZipUrl = Client.preloadGame(gameZipUrl);
		
		Game game = initialize.getGameForGameId(gameId);
		game.setGameZipUrl(gameZipUrl);
		
		return game;
	}
}

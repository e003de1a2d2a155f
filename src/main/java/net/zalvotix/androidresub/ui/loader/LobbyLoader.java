/*
 * Fetches the initialization data off the main thread and gathers each game's main icon URL into a
 * map next to that data, for use once loading finishes.
 */
package net.zalvotix.androidresub.ui.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.BaseAsyncTaskLoader;

/**
 * Loads the initialization data and collects the main icon URL of each game.
 */
public class LobbyLoader extends BaseAsyncTaskLoader<LobbyLoader.Result> {

    static public class Result {
        public InitializationData data;
        /**
         * Keyed and valued by the same icon URL, so games sharing an icon collapse into one entry;
         * it stays empty when there are no games.
         */
        public Map<String, String> gameImages = new HashMap<String, String>();
    }

    public LobbyLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadResourceInBackground() {
        Result r = new Result();

        r.data = Initialize.get(true).getData();
        // The games come from the same data object stored in r.data, so the map matches it.
        for (Game g : r.data.getGames()) {
            String main = g.getImageUrls().getMainIcon();
            r.gameImages.put(main, main);
        }

        return r;
    }
}

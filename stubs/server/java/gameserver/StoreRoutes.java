// Stand-in for the app's game server (not the real server): the token store, purchases and rewards.
package gameserver;

import java.util.Map;

/** The stand-in's answers for the token store, purchases and rewards. */
final class StoreRoutes implements Routes {

    private final GameServer mServer;

    StoreRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

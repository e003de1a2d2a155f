// Stand-in for the app's game server (not the real server): the slot game (game data, game zips, spins, values, bonus).
package gameserver;

import java.util.Map;

/** The stand-in's answers for the slot game (game data, game zips, spins, values, bonus). */
final class SlotRoutes implements Routes {

    private final GameServer mServer;

    SlotRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

// Stand-in for the app's game server (not the real server): the daily bonus, the scratch cards and the reward popups.
package gameserver;

import java.util.Map;

/** The stand-in's answers for the daily bonus, the scratch cards and the reward popups. */
final class BonusRoutes implements Routes {

    private final GameServer mServer;

    BonusRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

// Stand-in for the app's game server (not the real server): prizes, their claim, recent winners and transactions.
package gameserver;

import java.util.Map;

/** The stand-in's answers for prizes, their claim, recent winners and transactions. */
final class PrizeRoutes implements Routes {

    private final GameServer mServer;

    PrizeRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

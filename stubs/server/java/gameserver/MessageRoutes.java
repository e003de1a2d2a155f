// Stand-in for the app's game server (not the real server): notifications, promo codes, one-shot reports, analytics and lobby popups.
package gameserver;

import java.util.Map;

/** The stand-in's answers for notifications, promo codes, one-shot reports, analytics and lobby popups. */
final class MessageRoutes implements Routes {

    private final GameServer mServer;

    MessageRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

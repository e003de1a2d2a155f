// Stand-in for the app's game server (not the real server): my account and connecting an account.
package gameserver;

import java.util.Map;

/** The stand-in's answers for my account and connecting an account. */
final class AccountRoutes implements Routes {

    private final GameServer mServer;

    AccountRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

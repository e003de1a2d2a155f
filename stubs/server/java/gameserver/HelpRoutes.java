// Stand-in for the app's game server (not the real server): settings, FAQ, how it works, legal and hotspot pages.
package gameserver;

import java.util.Map;

/** The stand-in's answers for settings, FAQ, how it works, legal and hotspot pages. */
final class HelpRoutes implements Routes {

    private final GameServer mServer;

    HelpRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

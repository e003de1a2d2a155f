// Stand-in for the app's game server (not the real server): friends, gifts, the leaderboard and Facebook.
package gameserver;

import java.util.Map;

/** The stand-in's answers for friends, gifts, the leaderboard and Facebook. */
final class SocialRoutes implements Routes {

    private final GameServer mServer;

    SocialRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        return null;
    }
}

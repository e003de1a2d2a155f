// Stand-in for the app's game server (not the real server): settings, FAQ, how it works, legal and hotspot pages.
package gameserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/** The stand-in's answers for settings, FAQ, how it works, legal and hotspot pages. */
final class HelpRoutes implements Routes {

    private static final String CHANGE_SETTINGS = "/gameserver/webresources/changesettings";
    private static final String LEGAL = "/legal/";
    private static final String HOTSPOTS = "/hotspots/";

    /** The legal pages that the initialize messages name (eulaURL, privacyURL, ...): path, title. */
    private static final Map<String, String> LEGAL_PAGES = Map.of(
            "eula", "End User License Agreement",
            "privacy", "Privacy Policy",
            "rules", "Official Sweepstakes Rules",
            "terms", "Terms of Service");

    /** The page behind the hotspot of the lobby's news popup: id, title. */
    private static final String[] NEWS = {"weekend_tournament", "Weekend Tournament"};

    private final GameServer mServer;

    HelpRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        if (path.equals(CHANGE_SETTINGS)) {
            return changeSettings(query);
        }
        if (path.startsWith(LEGAL) && LEGAL_PAGES.containsKey(path.substring(LEGAL.length()))) {
            return page(LEGAL_PAGES.get(path.substring(LEGAL.length())),
                    "These are the stand-in's terms for playing Zalvo Tix Slots.");
        }
        if (path.equals(HOTSPOTS + NEWS[0])) {
            return page(NEWS[1], "Spin all weekend: every spin earns double entries.");
        }
        return null;
    }

    /**
     * The settings screen sends the account-notification and daily-drawing opt-outs in the
     * template's soundOn and vegasModeOn places; the user keeps them.
     */
    private Object changeSettings(Map<String, String> query) {
        // A request that names no known user (the registration report) is MessageRoutes'.
        ObjectNode user = mServer.user(query.get("userId"));
        if (user == null) {
            return null;
        }
        user.put("accountNotificationOptOut", Boolean.parseBoolean(query.get("soundOn")));
        user.put("dailyDrawingNotificationOptOut", Boolean.parseBoolean(query.get("vegasModeOn")));
        return mServer.withUser(mServer.success(), user);
    }

    /** FAQ sections, the twitter handle, and a billboard each for the FAQ and the news popup. */
    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        ArrayNode faqs = ((ArrayNode) data.get("faqSections")).addObject().put("title", "Prizes")
                .putArray("faqs");
        faqs.addObject().put("question", "When are the drawings?")
                .put("answer", "A drawing is held every day; the countdown in the lobby shows the next one.");
        faqs.addObject().put("question", "How do I claim a prize?")
                .put("answer", "Winners are told in the app and claim the prize from My Account.");
        ((ObjectNode) data.get("messages")).put("twitterUser", "zalvotix");

        ObjectNode popup = ((ArrayNode) data.get("lobbyPopups")).addObject();
        popup.put("campaignName", NEWS[0]).put("popupId", NEWS[0])
                .put("imageName", "popups/" + NEWS[0]).put("displayWhen", "ALWAYS");
        popup.putArray("hotspots").addObject().put("action", "PAGE").put("title", NEWS[1])
                .put("url", mServer.address() + HOTSPOTS + NEWS[0]);
        popup.putArray("popupAnimations");

        ArrayNode heroes = (ArrayNode) data.get("lobbyHeros");
        heroes.addObject().put("imageName", "billboards/" + NEWS[0]).put("action", "POPUPBILLBOARD")
                .put("actionArgument", NEWS[0]).put("campaignName", NEWS[0]);
        heroes.addObject().put("imageName", "billboards/faq").put("action", "SHOWLEADERBOARDHELPSHIFT")
                .put("actionArgument", "").put("campaignName", "faq");
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + text + "</p></body></html>";
    }
}

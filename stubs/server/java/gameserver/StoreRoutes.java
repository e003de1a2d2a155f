// Stand-in for the app's game server (not the real server): the token store, purchases and rewards.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The token store's packages, the verification of store purchases, and rewards that ad networks
 * report for a user, which the user collects on the next update of values. Only a purchase whose
 * store data says it is paid (purchaseState 0) is credited, and each order once.
 */
final class StoreRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources";

    private final GameServer mServer;
    /** Store code of each token package and game, to its tokens or its game id. */
    private final Map<String, Object> mProducts = new ConcurrentHashMap<>();
    private final Set<String> mOrders = ConcurrentHashMap.newKeySet();
    /** Tokens that an ad network has reported for each user id and the user has not collected. */
    private final Map<String, Integer> mHeldRewards = new ConcurrentHashMap<>();

    StoreRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) throws IOException {
        switch (path) {
            case WEB + "/inappandroid":
            case WEB + "/inappandroid/v3":
                return verify(query);
            case WEB + "/updatevalues":
                return updateValues(query);
            case WEB + "/rewardcallback":
                // The ad network's own call after a user has earned a reward.
                mHeldRewards.merge(query.get("userid"), Integer.parseInt(query.get("amount")), Integer::sum);
                return mServer.success();
            default:
                return null;
        }
    }

    /** The store lists the items of type TOKEN; their snipe colour is RRGGBB without '#'. */
    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        for (JsonNode item : data.withArray("inAppPurchaseItems")) {
            ObjectNode iap = (ObjectNode) item;
            int value = iap.get("value").asInt();
            boolean best = value > 10000;
            iap.put("itemType", "TOKEN").put("baseValue", best ? value * 5 / 6 : value)
                    .put("percentageValue", best ? "20" : "0")
                    .put("snipeText", best ? "Best value" : "").put("snipeColor", best ? "FF8000" : "");
            mProducts.put(iap.get("iTunesCode").asText().toLowerCase(), value);
        }
        for (JsonNode game : data.withArray("games")) {
            mProducts.put(game.get("buyIAP").asText().toLowerCase(), game.get("id").asText());
        }
    }

    private JsonNode verify(Map<String, String> query) throws IOException {
        ObjectNode user = mServer.userFor(query.get("userid"), query.get("deviceid"));
        JsonNode purchase = mServer.mapper().readTree(query.get("purchasedata"));
        Object product = mProducts.get(query.get("storecode").toLowerCase());
        if (purchase.path("purchaseState").asInt(-1) != 0 || product == null) {
            return mServer.failure("INVALID", "This purchase is not paid.");
        }
        if (!mOrders.add(query.get("orderid"))) {
            return mServer.failure("DBERROR", "Duplicate purchase attempt");
        }
        if (product instanceof Integer) {
            user.put("tokens", user.get("tokens").asLong() + (Integer) product);
        } else {
            user.withArray("unlockedGames").add((String) product);
        }
        user.put("purchaseMade", user.get("purchaseMade").asInt() + 1);
        return mServer.withUser(mServer.success(), user);
    }

    /**
     * The user's values as they stand, which the app fetches after a spin, a card or a reward;
     * held rewards are credited and shown in a popup carrying their tokens.
     */
    private JsonNode updateValues(Map<String, String> query) {
        ObjectNode user = mServer.userFor(query.get("userId"), query.get("deviceId"));
        Integer reward = mHeldRewards.remove(user.get("userid").asText());
        if (reward != null) {
            user.put("tokens", user.get("tokens").asLong() + reward);
        }
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        answer.set("data", mServer.initializationData(user));
        if (reward != null) {
            answer.putObject("lobbyPopup").put("campaignName", "reward").put("popupId", "reward")
                    .put("imageName", "popups/reward").put("bonusTokens", reward)
                    .putArray("hotspots");
        }
        return answer;
    }
}

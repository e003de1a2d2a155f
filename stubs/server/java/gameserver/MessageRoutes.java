// Stand-in for the app's game server (not the real server): notifications, promo codes, one-shot reports, analytics and lobby popups.
package gameserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's answers for notifications, promo codes, one-shot reports, analytics and lobby
 * popups. It records the query of each request it answers, by endpoint ("promocode",
 * "messages/click", ...), so tests can read what the app sent.
 */
public final class MessageRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources/";
    private static final String API = "/server/webresources/";

    /** Promo codes and the tokens each gives; a user redeems a code once. */
    private static final Map<String, Integer> PROMO_CODES = Map.of("SPRING500", 500, "WELCOME1000", 1000);

    private final GameServer mServer;
    private final Map<String, List<Map<String, String>>> mRequests = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> mRedeemed = new ConcurrentHashMap<>();
    private final Map<String, List<String>> mPendingPopups = new ConcurrentHashMap<>();
    private final Map<String, Long> mDelays = new ConcurrentHashMap<>();
    private volatile List<String> mPopups = List.of();
    private volatile long mResponseThreshold = -1;
    private volatile boolean mKochavaAnalytics = true;

    MessageRoutes(GameServer server) {
        mServer = server;
    }

    /** The queries that the endpoint has received, oldest first. */
    public List<Map<String, String>> requests(String endpoint) {
        return mRequests.getOrDefault(endpoint, Collections.emptyList());
    }

    /** The popups that each user sees from now on, in turn, until each has been clicked. */
    public void setPopups(String... popupIds) {
        mPopups = List.of(popupIds);
    }

    /** The endpoint answers only after the given time. */
    public void setDelay(String endpoint, long millis) {
        mDelays.put(endpoint, millis);
    }

    /** The clientSettings' response_threshold_log in seconds; negative keeps the content's. */
    public void setResponseThreshold(long seconds) {
        mResponseThreshold = seconds;
    }

    /** Whether the app sends its analytics events to Kochava. */
    public void setKochavaAnalytics(boolean enabled) {
        mKochavaAnalytics = enabled;
    }

    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        data.put("kochavaAnalytics", mKochavaAnalytics);
        if (mResponseThreshold >= 0) {
            ((ObjectNode) data.get("clientSettings")).put("response_threshold_log", mResponseThreshold);
        }
    }

    /** The user's first popup not yet clicked, as the lobbyPopup of an answer. */
    void addLobbyPopup(ObjectNode answer, ObjectNode user) {
        List<String> pending = pendingPopups(user);
        if (!pending.isEmpty()) {
            String id = pending.get(0);
            ObjectNode popup = answer.putObject("lobbyPopup");
            popup.put("popupId", id).put("campaignName", id).put("imageName", "popups/" + id)
                    .put("displayWhen", "ALWAYS");
            popup.putArray("hotspots").addObject().put("action", "OK");
            popup.putArray("popupAnimations");
        }
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) throws IOException {
        String endpoint = path.startsWith(WEB) ? path.substring(WEB.length())
                : path.startsWith(API) ? path.substring(API.length()) : null;
        if (endpoint == null) {
            return null;
        }
        ObjectNode answer;
        switch (endpoint) {
            case "promocode":
                answer = redeem(query.get("token"), query.get("promotionCode"));
                break;
            case "popupclicked":
            case "changesettings":
            case "sendmessage":
                answer = withKnownUser(query.get("userId"));
                break;
            case "buttonpressed":
                answer = withKnownUser(query.get("userId"));
                ObjectNode user = mServer.user(query.get("userId"));
                if (user != null) {
                    addLobbyPopup(answer, user);
                }
                break;
            case "messages/get":
                answer = withKnownUser(query.get("userid"));
                break;
            case "messages/click":
                ObjectNode clicker = mServer.user(query.get("userid"));
                if (clicker != null) {
                    pendingPopups(clicker).remove(query.get("popupid"));
                }
                answer = withKnownUser(query.get("userid"));
                break;
            case "auditevent":
            case "stwanalytics":
            case "logtransition":
            case "log":
                answer = mServer.success();
                break;
            default:
                return null;
        }
        mRequests.computeIfAbsent(endpoint, e -> new CopyOnWriteArrayList<>())
                .add(Collections.unmodifiableMap(new LinkedHashMap<>(query)));
        try {
            Thread.sleep(mDelays.getOrDefault(endpoint, 0L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer;
    }

    private ObjectNode redeem(String userId, String code) {
        ObjectNode user = mServer.user(userId);
        Integer tokens = code == null ? null : PROMO_CODES.get(code.toUpperCase());
        if (user == null || tokens == null
                || !mRedeemed.computeIfAbsent(userId, u -> ConcurrentHashMap.newKeySet()).add(code.toUpperCase())) {
            return mServer.failure("INVALID_PROMO_CODE", "This promo code is not valid.");
        }
        user.put("tokens", user.get("tokens").asLong() + tokens);
        return mServer.withUser(mServer.success(), user);
    }

    private ObjectNode withKnownUser(String userId) {
        ObjectNode user = mServer.user(userId);
        return user == null ? mServer.failure("UNKNOWN_USER", "No such user.")
                : mServer.withUser(mServer.success(), user);
    }

    private List<String> pendingPopups(ObjectNode user) {
        return mPendingPopups.computeIfAbsent(user.get("userid").asText(),
                u -> new CopyOnWriteArrayList<>(mPopups));
    }
}

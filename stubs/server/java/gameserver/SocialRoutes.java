// Stand-in for the app's game server (not the real server): friends, gifts, the leaderboard and Facebook.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's answers for friends, gifts, the leaderboard and Facebook. A user's friends are
 * the other users the server holds. A gift waits for its friend until redeemed, and a second gift
 * to the same friend is refused until then. The leaderboards rank the users with a count above
 * zero; the server's users all joined within its life, so a day's and a week's counts are their
 * totals, and the friends' board is the global one. The top ranks of each board may claim their
 * prize once a day (daily boards) or a week (weekly boards); the leaderboard button's badge counts
 * the prizes waiting.
 */
final class SocialRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources";
    private static final String API = "/server/webresources";

    private static final int GIFT_TOKENS = 100;

    /** tokens, entries, freeSpins, scratchGreen, scratchGold of ranks 1, 2 and 3. */
    private static final int[][] PRIZES = {
            {1000, 10, 0, 0, 1},
            {500, 5, 0, 1, 0},
            {250, 0, 5, 0, 0},
    };
    private static final String[] PRIZE_NAMES = {"tokens", "entries", "freeSpins", "scratchGreen", "scratchGold"};
    /** The user counts that each prize part adds to, in PRIZES order. */
    private static final String[] PRIZE_COUNTS = {
            "tokens", "nextDrawingEntries", "freeSpinsCount", "scratchesRegular", "scratchesBonus"};

    private static final String[] DATE_RANGES = {"daily", "weekly"};
    private static final String[] SORTS = {"spins", "won", "spin_iw"};

    private final GameServer mServer;

    /** receiver id -> sender id -> tokens waiting to be redeemed. */
    private final Map<String, Map<String, Integer>> mGifts = new HashMap<>();
    /** user|dateRange|sortBy|period of each prize claimed. */
    private final Set<String> mClaims = new HashSet<>();

    SocialRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public synchronized Object answer(String method, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case WEB + "/social":
                return friends(user(query));
            case WEB + "/giftfriend":
                return giftFriend(user(query), mServer.user(query.get("friendId")));
            case WEB + "/giftfriendall":
                ObjectNode sender = user(query);
                for (ObjectNode friend : friendsOf(sender)) {
                    giftFriend(sender, friend);
                }
                return mServer.withUser(mServer.success(), sender);
            case WEB + "/redeemgifts":
                return redeemGifts(user(query));
            case WEB + "/leaderboard":
                return leaderboard(user(query), query.get("bonus"));
            case WEB + "/leaderboardusers":
                return prizesToClaim(user(query));
            case WEB + "/setfacebookid":
                ObjectNode user = user(query);
                user.put("facebookName", query.get("facebookId"));
                user.put("username", query.get("userName"));
                user.put("guest", false);
                return mServer.withUser(mServer.success(), user);
            case API + "/setfriendsrefresh":
                return mServer.withUser(mServer.success(), user(query));
            case API + "/leaderboard/info":
                return prizeTables();
            case API + "/leaderboard/user":
                return prizeToClaim(apiUser(query), query.get("daterange"), query.get("sortby"));
            case API + "/leaderboard/claim":
                return claim(apiUser(query), query.get("daterange"), query.get("sortby"));
            default:
                return null;
        }
    }

    /** Adds the billboard that opens the friends (or, for a guest, the Facebook connect). */
    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        ((ArrayNode) data.get("lobbyHeros")).addObject().put("imageName", "billboards/friends")
                .put("action", "FRIENDS").put("actionArgument", "").put("campaignName", "friends");
        ArrayNode graphics = (ArrayNode) data.get("graphics");
        for (String popup : new String[]{"friend_pop_tokenbonus", "friend_pop_inactive", "friend_pop_gifts"}) {
            Content.graphic(graphics, popup, "social/" + popup);
        }
    }

    private ObjectNode user(Map<String, String> query) {
        return mServer.userFor(query.get("userId"), query.get("deviceId"));
    }

    private ObjectNode apiUser(Map<String, String> query) {
        return mServer.userFor(query.get("userid"), query.get("deviceid"));
    }

    private List<ObjectNode> friendsOf(ObjectNode user) {
        List<ObjectNode> friends = new ArrayList<>();
        for (ObjectNode other : mServer.users()) {
            if (!other.get("userid").equals(user.get("userid"))) {
                friends.add(other);
            }
        }
        friends.sort(Comparator.comparingInt(u -> u.get("userid").asInt()));
        return friends;
    }

    private JsonNode friends(ObjectNode user) {
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        ArrayNode data = answer.putArray("data");
        String userId = user.get("userid").asText();
        for (ObjectNode friend : friendsOf(user)) {
            String friendId = friend.get("userid").asText();
            data.addObject().put("friendUserId", friendId)
                    .put("name", friend.get("username").asText())
                    .put("facebookid", friend.path("facebookName").asText(null))
                    .put("level", friend.get("level").asInt())
                    .put("active", true)
                    .put("giftStatus", giftsTo(friendId).containsKey(userId) ? "unavailable" : "available")
                    .put("giftFrom", giftsTo(userId).getOrDefault(friendId, 0));
        }
        return answer;
    }

    private Map<String, Integer> giftsTo(String userId) {
        return mGifts.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    /** Refused for an unknown friend, oneself, or while the last gift to the friend still waits. */
    private JsonNode giftFriend(ObjectNode sender, ObjectNode friend) {
        if (friend == null || friend == sender) {
            return mServer.failure("UNKNOWN_FRIEND", "That player is not your friend.");
        }
        Map<String, Integer> waiting = giftsTo(friend.get("userid").asText());
        if (waiting.containsKey(sender.get("userid").asText())) {
            return mServer.failure("GIFT_ALREADY_SENT", "Your last gift has not been opened yet.");
        }
        waiting.put(sender.get("userid").asText(), GIFT_TOKENS);
        friend.put("hasUnclaimedGifts", true);
        return mServer.withUser(mServer.success(), sender);
    }

    private JsonNode redeemGifts(ObjectNode user) {
        Map<String, Integer> waiting = giftsTo(user.get("userid").asText());
        int tokens = 0;
        for (int gift : waiting.values()) {
            tokens += gift;
        }
        waiting.clear();
        user.put("tokens", user.get("tokens").asLong() + tokens);
        user.put("hasUnclaimedGifts", false);
        return mServer.withUser(mServer.success(), user);
    }

    /** The user count that a board ranks by. */
    private static long count(ObjectNode user, String sortBy) {
        switch (String.valueOf(sortBy)) {
            case "won":
                return user.path("totalTokensWon").asLong();
            case "spin_iw":
                return user.path("instantWinSpins").asLong();
            default:
                return user.path("totalSpins").asLong();
        }
    }

    /** The users with a count above zero, highest first, then in the order they joined. */
    private List<ObjectNode> ranking(String sortBy) {
        List<ObjectNode> ranked = new ArrayList<>();
        for (ObjectNode user : mServer.users()) {
            if (count(user, sortBy) > 0) {
                ranked.add(user);
            }
        }
        ranked.sort(Comparator.comparingLong((ObjectNode u) -> -count(u, sortBy))
                .thenComparingInt(u -> u.get("userid").asInt()));
        return ranked;
    }

    private JsonNode leaderboard(ObjectNode user, String sortBy) {
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        ArrayNode data = answer.putArray("data");
        List<ObjectNode> ranked = ranking(sortBy);
        for (int i = 0; i < ranked.size(); i++) {
            ObjectNode entry = ranked.get(i);
            data.addObject().put("position", i + 1)
                    .put("userId", entry.get("userid").asText())
                    .put("name", entry.get("username").asText())
                    .put("facebookid", entry.path("facebookName").asText(null))
                    .put("avatarURL", entry.path("avatarURL").asText())
                    .put("level", entry.get("level").asInt())
                    .put("spins", "spin_iw".equals(sortBy) ? count(entry, sortBy) : entry.path("totalSpins").asLong())
                    .put("tokens", entry.path("totalTokensWon").asLong())
                    .put("active", true);
        }
        return answer;
    }

    private JsonNode prizeTables() {
        ObjectNode answer = mServer.success();
        ObjectNode data = answer.putObject("data");
        for (String dateRange : DATE_RANGES) {
            for (String table : new String[]{"won", "spins", "spins_iw"}) {
                ArrayNode ranks = data.putArray(dateRange + "_" + table);
                for (int i = 0; i < PRIZES.length; i++) {
                    ObjectNode rank = ranks.addObject().put("position", i + 1);
                    rank.putArray("prizes").add(prize(i));
                }
            }
        }
        return answer;
    }

    private ObjectNode prize(int rankIndex) {
        ObjectNode prize = mServer.mapper().createObjectNode();
        for (int i = 0; i < PRIZE_NAMES.length; i++) {
            prize.put(PRIZE_NAMES[i], PRIZES[rankIndex][i]);
        }
        return prize;
    }

    /** The index in PRIZES of the user's rank on the board, or -1 without an unclaimed prize. */
    private int unclaimedPrize(ObjectNode user, String dateRange, String sortBy) {
        int rank = ranking(sortBy).indexOf(user);
        return rank < PRIZES.length && !mClaims.contains(claimKey(user, dateRange, sortBy)) ? rank : -1;
    }

    private static String claimKey(ObjectNode user, String dateRange, String sortBy) {
        LocalDate today = LocalDate.now();
        LocalDate period = "weekly".equals(dateRange) ? today.with(DayOfWeek.MONDAY) : today;
        return user.get("userid").asText() + "|" + dateRange + "|" + sortBy + "|" + period;
    }

    /** Success, with the prize as data when the user has one to claim on the board. */
    private JsonNode prizeToClaim(ObjectNode user, String dateRange, String sortBy) {
        ObjectNode answer = mServer.success();
        int rank = unclaimedPrize(user, dateRange, sortBy);
        if (rank >= 0) {
            answer.set("data", prize(rank));
        }
        return answer;
    }

    /** The prizes the user may claim on every board, for the leaderboard button's badge. */
    private JsonNode prizesToClaim(ObjectNode user) {
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        ArrayNode data = answer.putArray("data");
        for (String dateRange : DATE_RANGES) {
            for (String sortBy : SORTS) {
                int rank = unclaimedPrize(user, dateRange, sortBy);
                if (rank >= 0) {
                    data.add(prize(rank));
                }
            }
        }
        return answer;
    }

    private JsonNode claim(ObjectNode user, String dateRange, String sortBy) {
        int rank = unclaimedPrize(user, dateRange, sortBy);
        if (rank < 0) {
            return mServer.failure("NO_PRIZE", "There is no prize to claim on this leaderboard.");
        }
        mClaims.add(claimKey(user, dateRange, sortBy));
        for (int i = 0; i < PRIZE_COUNTS.length; i++) {
            user.put(PRIZE_COUNTS[i], user.path(PRIZE_COUNTS[i]).asLong() + PRIZES[rank][i]);
        }
        ObjectNode answer = mServer.success();
        ObjectNode data = answer.putObject("data");
        data.set("user", mServer.withUser(mServer.mapper().createObjectNode(), user).get("user"));
        data.putObject("lobbyPopup").put("campaignName", "rank_bonus").put("popupId", "rank_bonus")
                .put("bonusTokens", PRIZES[rank][0]).put("bonusEntries", PRIZES[rank][1])
                .put("bonusSpins", PRIZES[rank][2]).put("bonusScratchSilver", PRIZES[rank][3])
                .put("bonusScratchGold", PRIZES[rank][4]);
        return answer;
    }
}

// Stand-in for the app's game server (not the real server): prizes, their claim, recent winners and transactions.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's answers for prizes, their claim, recent winners and transactions. A user's
 * unclaimed prizes live on the user; a prize claimed as cash joins the recent winners and the
 * user's transactions.
 */
public final class PrizeRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources";
    /** Path of GetPrizesBoundlesApiCall's base; the user id follows it. */
    private static final String ENTRIES = "/app/webresources/";

    /** Past winners that the server starts with: name, place. */
    private static final String[][] PAST_WINNERS = {
            {"Pat S.", "Springfield, IL"}, {"Dana K.", "Austin, TX"}, {"Lee M.", "Tampa, FL"},
            {"Robin T.", "Dayton, OH"}, {"Sam W.", "Reno, NV"}, {"Alex P.", "Boise, ID"},
            {"Chris B.", "Mobile, AL"}, {"Jo R.", "Salem, OR"}, {"Kim H.", "Erie, PA"},
            {"Max D.", "Provo, UT"}, {"Terry L.", "Macon, GA"},
    };

    private static final AtomicInteger sNextPrizeId = new AtomicInteger(1);

    private final GameServer mServer;
    private final List<ObjectNode> mWinners = new ArrayList<>();
    private final Map<String, List<ObjectNode>> mTransactions = new ConcurrentHashMap<>();

    PrizeRoutes(GameServer server) {
        mServer = server;
        LocalDate today = LocalDate.now();
        // Oldest first, as claims come in; the last one won yesterday.
        for (int i = 0; i < PAST_WINNERS.length; i++) {
            mWinners.add(winner(PAST_WINNERS[i][0], PAST_WINNERS[i][1], 25 * (i % 4 + 1),
                    today.minusDays(2 * (PAST_WINNERS.length - i) - 1)));
        }
    }

    /** The server's drawing gives the device's user a prize of the type (DAILY, INSTANT, ...). */
    public static void award(GameServer server, String deviceId, String type, int cashValue, int tokenValue) {
        int id = sNextPrizeId.getAndIncrement();
        server.userFor(null, deviceId).withArray("unclaimedPrizes").addObject()
                .put("prizeId", "prize-" + id).put("claimId", "C" + (1000 + id)).put("type", type)
                .put("cashValue", cashValue).put("tokenValue", tokenValue).put("daysRemaining", 30)
                .put("drawingDate", System.currentTimeMillis() / 1000).put("viewed", false);
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        if (path.startsWith(ENTRIES)) {
            return bundles(mServer.user(path.substring(ENTRIES.length())));
        }
        switch (path) {
            case WEB + "/submitprize":
                return submitPrize(query);
            case WEB + "/transactions":
                return transactions(query);
            default:
                return null;
        }
    }

    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        ArrayNode winners = data.putArray("recentWinners");
        synchronized (mWinners) {
            winners.addAll(mWinners);
        }
        ArrayNode graphics = (ArrayNode) data.get("graphics");
        for (String id : new String[]{"facebook_share_win_image", "winner_coin_image_android", "winner_paypal_image"}) {
            Content.graphic(graphics, id, "prizes/" + id);
        }
    }

    /** The user's entries in the daily, weekly and monthly drawings; no prime time here. */
    private JsonNode bundles(ObjectNode user) {
        if (user == null) {
            return mServer.failure("NO_USER", "Unknown user.");
        }
        long now = System.currentTimeMillis();
        long endOfWeek = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ObjectNode answer = mServer.mapper().createObjectNode();
        ArrayNode contests = answer.putArray("contests");
        bundle(contests, "daily", user.get("nextDrawingEntries").asLong(),
                user.get("nextDrawingTime").asLong() - now, true);
        bundle(contests, "primetime", 0, 0, false);
        bundle(contests, "weekly", user.get("nextDrawingEntries").asLong(), endOfWeek - now, true);
        bundle(contests, "superly", user.get("bigDrawingEntries").asLong(),
                user.get("nextMonthlyTime").asLong() - now, true);
        return answer;
    }

    private static void bundle(ArrayNode contests, String type, long entries, long timeLeft, boolean open) {
        contests.addObject().put("type", type).put("entries", entries).put("timeLeft", timeLeft)
                .put("enabled", open).put("turnable", open).put("showInfo", open);
    }

    /** TOKENS credits the prize's coins; any other prize name is a cash claim to the address given. */
    private JsonNode submitPrize(Map<String, String> query) {
        ObjectNode user = mServer.userFor(query.get("userId"), query.get("deviceId"));
        JsonNode prize = null;
        for (Iterator<JsonNode> it = user.withArray("unclaimedPrizes").elements(); it.hasNext(); ) {
            JsonNode current = it.next();
            if (current.path("prizeId").asText().equals(query.get("instantWinNodeUid"))) {
                prize = current;
                it.remove();
            }
        }
        if (prize == null) {
            return mServer.failure("NO_PRIZE", "There is no such prize to claim.");
        }
        long now = System.currentTimeMillis();
        if ("TOKENS".equals(query.get("prizeName"))) {
            user.put("tokens", user.get("tokens").asLong() + prize.get("tokenValue").asLong());
            transaction(user, now, "Prize taken as coins", "PRIZE", prize.get("tokenValue").asLong(), "COINS");
        } else {
            transaction(user, now, "Prize claimed by " + query.get("prizeName"), "PRIZE",
                    prize.get("cashValue").asLong(), "DOLLARS");
            synchronized (mWinners) {
                mWinners.add(winner(query.get("name"), query.get("city") + ", " + query.get("state"),
                        prize.get("cashValue").asLong(), LocalDate.now()));
            }
        }
        return mServer.withUser(mServer.success(), user);
    }

    /** The user's transactions of the day asked for (yyyy-MM-dd, the server's time zone). */
    private JsonNode transactions(Map<String, String> query) {
        ObjectNode user = mServer.userFor(query.get("userId"), query.get("deviceId"));
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        ArrayNode data = answer.putArray("data");
        for (ObjectNode t : mTransactions.getOrDefault(user.get("userid").asText(), new ArrayList<>())) {
            LocalDate day = Instant.ofEpochMilli(t.get("timestamp").asLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (day.toString().equals(query.get("date"))) {
                data.add(t);
            }
        }
        return answer;
    }

    private void transaction(ObjectNode user, long time, String description, String code, long amount, String unit) {
        mTransactions.computeIfAbsent(user.get("userid").asText(), k -> new CopyOnWriteArrayList<>())
                .add(mServer.mapper().createObjectNode().put("timestamp", time).put("description", description)
                        .put("code", code).put("amount", amount).put("unit", unit));
    }

    private ObjectNode winner(String name, String place, long amount, LocalDate date) {
        return mServer.mapper().createObjectNode().put("name", name).put("date", date.toString())
                .put("location", place).put("amount", amount);
    }
}

// Stand-in for the app's game server (not the real server): the daily bonus, the scratch cards and the reward popups.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's answers for the daily bonus, the scratch cards and the values they change. The
 * daily bonus is granted when it is offered, in the initialize answer; a scratch card is taken from
 * the user's count when it is dealt, and its prize is added when the app reports it finished.
 */
final class BonusRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources";

    /** Tokens on the wheel's 18 segments of 20 degrees, in the order DailyBonusActivity turns them. */
    private static final int[] WHEEL = {
            100, 250, 500, 150, 1000, 200, 300, 750, 125,
            2000, 175, 400, 600, 225, 5000, 350, 800, 450,
    };

    /** Symbols of a card's six cells; three of them show the winning one. */
    private static final String[] SYMBOLS = {"cherry", "bell", "seven", "star", "bar", "diamond"};

    private final GameServer mServer;
    private final Random mRandom = new Random();
    private final AtomicInteger mNextCardId = new AtomicInteger();

    /** The cards dealt and not yet finished, by card id. */
    private final Map<Integer, ObjectNode> mCards = new ConcurrentHashMap<>();
    /** The day of each user's last daily bonus and the run of days it continued. */
    private final Map<String, LocalDate> mBonusDays = new ConcurrentHashMap<>();
    private final Map<String, Integer> mBonusRuns = new ConcurrentHashMap<>();

    BonusRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) {
        switch (path) {
            case WEB + "/requestscratchcard":
                return dealCard(query.get("userId"), query.get("cardType"));
            case WEB + "/scratchcardfinished":
                // The app sends the finished card's id as the reward type.
                return finishCard(query.get("userId"), query.get("rewardType"));
            default:
                return null;
        }
    }

    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        ArrayNode graphics = (ArrayNode) data.get("graphics");
        Content.graphic(graphics, "wheel_text_image_2", "bonus/wheel_text");
        Content.graphic(graphics, "daily_bonus_overlay_2", "bonus/overlay");
        Content.graphic(graphics, "scratchcard_gold_max_win", "scratch/gold_max_win");
        Content.graphic(graphics, "scratchcard_silver_max_win", "scratch/silver_max_win");
    }

    /**
     * The first initialize of a day offers the daily bonus: one spin of the wheel, its tokens times
     * the run of days in a row, added to the user at once.
     */
    @Override
    public void addToAnswer(ObjectNode answer, ObjectNode user) {
        String userId = user.get("userid").asText();
        LocalDate today = LocalDate.now();
        LocalDate last = mBonusDays.get(userId);
        if (!mServer.dailyBonus() || today.equals(last)) {
            return;
        }
        int run = today.minusDays(1).equals(last) ? mBonusRuns.get(userId) + 1 : 1;
        mBonusDays.put(userId, today);
        mBonusRuns.put(userId, run);

        int segment = mRandom.nextInt(WHEEL.length);
        long total = (long) WHEEL[segment] * run;
        user.put("tokens", user.get("tokens").asLong() + total);

        ObjectNode bonus = answer.putObject("dailyBonus");
        bonus.putArray("bonusSpins").add(segment);
        bonus.put("bonusSpinValue", WHEEL[segment]);
        bonus.put("dayNumber", run);
        bonus.put("dayNumberString", "Day " + run);
        bonus.put("dayBonus", total);
        bonus.put("friendMultiplier", 0);
        bonus.put("numberFriends", 0);
        bonus.put("totalFriendBonus", 0);
        bonus.put("overallBonusTotal", total);
        mServer.withUser(answer, user);
    }

    /** Takes one card of the type from the user and deals it; with none left the request fails. */
    private JsonNode dealCard(String userId, String cardType) {
        ObjectNode user = mServer.user(userId);
        String counter = "Regular".equals(cardType) ? "scratchesRegular"
                : "Bonus".equals(cardType) ? "scratchesBonus" : null;
        if (user == null || counter == null || user.get(counter).asInt() < 1) {
            return mServer.failure("NO_SCRATCH_CARDS", "You have no scratch cards of this kind.");
        }
        user.put(counter, user.get(counter).asInt() - 1);

        // Regular cards win tokens, bonus cards entries.
        boolean bonus = counter.equals("scratchesBonus");
        int id = mNextCardId.incrementAndGet();
        ObjectNode card = mServer.mapper().createObjectNode();
        card.put("id", id);
        card.put("type", bonus ? "Entries" : "Tokens");
        card.put("argument", bonus ? 5 * (1 + mRandom.nextInt(5)) : 250 * (1 + mRandom.nextInt(4)));
        card.put("argument2", 0);
        String kind = bonus ? "bonus" : "regular";
        card.put("backgroundImage", "scratch/background_" + kind);
        card.put("scratchImage", "scratch/cover_" + kind);
        card.put("scratchBackImage", "scratch/back");

        List<String> symbols = new ArrayList<>(Arrays.asList(SYMBOLS));
        Collections.shuffle(symbols, mRandom);
        String win = symbols.get(0);
        List<String> cells = new ArrayList<>(Arrays.asList(win, win, win, symbols.get(1), symbols.get(2),
                symbols.get(3)));
        Collections.shuffle(cells, mRandom);
        card.put("winElement", win);
        ArrayNode elements = card.putArray("elements");
        for (String cell : cells) {
            elements.addObject().put("id", cell).put("image1", "scratch/symbols/" + cell)
                    .put("image2", "scratch/symbols/" + cell + "_shine");
        }
        mCards.put(id, card.deepCopy().put("userId", userId));
        return card;
    }

    /** Adds the prize of the user's dealt card, once. */
    private JsonNode finishCard(String userId, String cardId) {
        ObjectNode card = mCards.get(Integer.valueOf(cardId));
        if (card == null || !card.get("userId").asText().equals(userId)) {
            return mServer.failure("NO_SCRATCH_CARD", "There is no such scratch card.");
        }
        mCards.remove(card.get("id").asInt());
        ObjectNode user = mServer.user(userId);
        String field = "Entries".equals(card.get("type").asText()) ? "nextDrawingEntries" : "tokens";
        user.put(field, user.get(field).asLong() + card.get("argument").asInt());
        return mServer.withUser(mServer.success(), user);
    }
}

// Stand-in for the app's game server (not the real server): the slot game (game data, game zips, spins, values, bonus).
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in's answers for the slot game: each game's data (reels, paylines, pays), its zip of
 * images and bonus spot layout, and the spins, which it draws at random and pays on the paylines
 * of the data it served. Reel symbols A to D pay on a line, * is wild, three or more + give free
 * spins and three or more $ start the bonus round.
 */
public final class SlotRoutes implements Routes {

    private static final String WEB = "/gameserver/webresources";
    private static final String API = "/server/webresources";
    private static final String ZIPS = "/games2016/";

    private static final String[] REELS = {
            "ABCDA*BC+DAB$CDB",
            "BCDAB+CD*ABC$DAC",
            "CDAB$CDA*BCD+ABD",
            "DABC*DAB$CDA+BCA",
            "ABD+CAB*DCA$BDCA",
    };
    private static final String SYMBOLS = "ABCD*+$";
    /** The row (0 top, 2 bottom) of each reel on each payline, in the order the app draws them. */
    private static final int[][] PAYLINES = {
            {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
            {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 1, 2, 1},
            {0, 2, 2, 0, 1}, {0, 1, 1, 1, 0}, {2, 1, 1, 1, 2}, {0, 1, 0, 1, 0}, {2, 1, 2, 1, 2},
            {1, 1, 0, 1, 1}, {1, 1, 2, 1, 1}, {0, 0, 2, 0, 0}, {2, 2, 0, 2, 2}, {0, 2, 2, 2, 0},
    };
    private static final String[] COMBOS = {
            "AAAAA", "AAAA", "AAA", "BBBBB", "BBBB", "BBB", "CCCCC", "CCCC", "CCC",
            "DDDDD", "DDDD", "DDD", "*****", "****", "***",
    };
    private static final int[] PAYS = {50, 20, 5, 40, 15, 4, 30, 10, 3, 20, 8, 2, 100, 40, 10};
    /** Free spins for 1 to 5 + on the screen. */
    private static final int[] FREE_SPINS = {0, 0, 2, 5, 10};
    private static final int BONUS_THRESHOLD = 3;
    private static final int[] BONUS_PICKS = {0, 2, 5, 10, 20};
    private static final int LEVEL_UP_TOKENS = 500;

    private final GameServer mServer;
    private final Random mRandom = new Random();
    private final Map<String, byte[]> mZips = new ConcurrentHashMap<>();
    /** Each user's points towards the next level (the tokens bet since the last level up). */
    private final Map<String, Long> mLevelPoints = new ConcurrentHashMap<>();
    /** Each user's last spin, which the spin check hands out again when its answer was lost. */
    private final Map<String, ObjectNode> mLastSpins = new ConcurrentHashMap<>();

    /** The games of the initialize data, with the level that opens each. */
    private volatile JsonNode mGames;
    private final Queue<int[]> mNextIndices = new ConcurrentLinkedQueue<>();
    private volatile int mLostAnswers;
    private volatile boolean mDown;

    SlotRoutes(GameServer server) {
        mServer = server;
    }

    /**
     * The next spins, one for each middle row given: the row's symbols show in the middle of the
     * first reels, and on the other reels a plain symbol unlike the last of them; no other feature
     * symbol shows. Later spins are drawn at random again.
     */
    public void nextSpins(String... middleRows) {
        for (String middleRow : middleRows) {
            int[] indices = new int[REELS.length];
            char last = middleRow.isEmpty() ? ' ' : middleRow.charAt(middleRow.length() - 1);
            for (int i = 0; i < REELS.length; i++) {
                String window;
                do {
                    indices[i] = mRandom.nextInt(REELS[i].length());
                    window = window(REELS[i], indices[i]);
                } while (!window.matches("[A-D].[A-D]") || (i < middleRow.length()
                        ? window.charAt(1) != middleRow.charAt(i)
                        : window.charAt(1) == last || !window.matches(".[A-D].")));
            }
            mNextIndices.add(indices);
        }
    }

    /** The next count spins are made, but their answers are lost on the way. */
    public void loseSpinAnswers(int count) {
        mLostAnswers = count;
    }

    /** While down, game data is refused. */
    public void setDown(boolean down) {
        mDown = down;
    }

    /** Sets the user's balance on the server, as a purchase or a spin elsewhere would. */
    public void setTokens(String userId, long tokens) {
        mServer.user(userId).put("tokens", tokens);
    }

    @Override
    public void addTo(ObjectNode data, ObjectNode user) {
        if (!user.has("lastSpinTimestamp")) {
            user.put("lastSpinTimestamp", user.get("dateJoined").asLong());
        }
        // The reels stop as soon as the spin is in, and the machine asks for its interstitials.
        ((ObjectNode) data.get("messages")).put("spinMinimumTimeSeconds", 0);
        data.put("loadingScreenAd", true).put("homeScreenAd", true).put("inGameAd", true);
        ArrayNode graphics = (ArrayNode) data.get("graphics");
        for (String id : new String[]{"level_up_coin_image", "level_up_entries_image",
                "level_up_spins_image", "paytable_rules_image"}) {
            Content.graphic(graphics, id, "slots/" + id);
        }
        for (JsonNode game : data.get("games")) {
            paytable((ObjectNode) game);
        }
        mGames = data.get("games");
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body)
            throws IOException {
        if (path.startsWith(ZIPS) && path.endsWith(".zip")) {
            String gameId = path.substring(ZIPS.length(), path.length() - ".zip".length());
            return mZips.computeIfAbsent(gameId, SlotRoutes::zip);
        }
        switch (path) {
            case WEB + "/gamedata":
                return gameData(query);
            case WEB + "/spindata":
                return spin(query);
            case API + "/spindata/check":
                return check(query);
            default:
                return null;
        }
    }

    private JsonNode gameData(Map<String, String> query) {
        if (mDown) {
            return mServer.failure("MAINTENANCE", "The game is down for maintenance.");
        }
        ObjectNode user = mServer.userFor(query.get("userId"), query.get("deviceId"));
        ObjectNode answer = mServer.withUser(mServer.success(), user);
        ObjectNode data = answer.putObject("data");
        ArrayNode reels = data.putArray("reels");
        for (String reel : REELS) {
            reels.add(reel);
        }
        data.put("linesCount", PAYLINES.length);
        data.put("maxBet", user.get("maxBet").asInt());
        data.set("paylines", mServer.mapper().valueToTree(PAYLINES));
        paytable(data);
        return answer;
    }

    private static void paytable(ObjectNode game) {
        ArrayNode combos = game.putArray("comboList");
        ArrayNode pays = game.putArray("comboPays");
        for (int i = 0; i < COMBOS.length; i++) {
            combos.add(COMBOS[i]);
            pays.add(PAYS[i]);
        }
        ArrayNode freeSpins = game.putArray("freespins");
        for (int spins : FREE_SPINS) {
            freeSpins.add(spins);
        }
        game.put("bonusGameThreshold", BONUS_THRESHOLD);
    }

    /**
     * Takes the bet (none during free spins), draws the reels, pays the lines and the features,
     * and moves the user's level and entries on.
     */
    private JsonNode spin(Map<String, String> query) {
        ObjectNode user = mServer.userFor(query.get("userId"), query.get("deviceId"));
        String userId = user.get("userid").asText();
        int bet = Integer.parseInt(query.get("bet"));
        int lines = Integer.parseInt(query.get("lines"));
        int freeSpins = user.get("freeSpinsCount").asInt();
        if (freeSpins > 0) {
            bet = user.get("freeSpinBet").asInt();
            lines = user.get("freeSpinLines").asInt();
            user.put("freeSpinsCount", freeSpins - 1);
        } else if ((long) bet * lines > user.get("tokens").asLong()) {
            return mServer.failure("DISPLAYMSG", "You do not have enough coins for this bet.");
        } else {
            user.put("tokens", user.get("tokens").asLong() - (long) bet * lines);
        }

        int[] indices = mNextIndices.poll();
        if (indices == null) {
            indices = new int[REELS.length];
            for (int i = 0; i < REELS.length; i++) {
                indices[i] = mRandom.nextInt(REELS[i].length());
            }
        }
        ObjectNode results = mServer.mapper().createObjectNode();
        results.set("reelIndices", mServer.mapper().valueToTree(indices));
        ArrayNode payouts = results.putArray("payouts");
        long total = payLines(payouts, indices, bet, lines);

        int plus = count(indices, '+');
        int wonSpins = plus > 0 ? FREE_SPINS[plus - 1] : 0;
        results.put("freeSpins", wonSpins);
        if (wonSpins > 0) {
            if (user.get("freeSpinsCount").asInt() == 0) {
                user.put("freeSpinBet", bet).put("freeSpinLines", lines);
            }
            user.put("freeSpinsCount", user.get("freeSpinsCount").asInt() + wonSpins);
        }
        if (count(indices, '$') >= BONUS_THRESHOLD) {
            ArrayNode values = results.putArray("bonusValues");
            ArrayNode scratchValues = results.putArray("scratchValues");
            int picked = 0;
            int scratches = 0;
            for (int i = 0; i < 3; i++) {
                int value = BONUS_PICKS[mRandom.nextInt(BONUS_PICKS.length)];
                int scratch = value == 0 ? 1 : 0;
                values.add(value);
                scratchValues.add(scratch);
                picked += value;
                scratches += scratch;
            }
            int multiplier = 2;
            results.put("bonusGameMultiplier", multiplier);
            results.put("scratchCards", scratches);
            user.put("scratchesBonus", user.get("scratchesBonus").asInt() + scratches);
            total += (long) picked * multiplier * bet;
            if (picked > 0) {
                // The round's win is paid as a payout of its own, shown on the first line.
                ObjectNode payout = payouts.addObject();
                payout.put("payline", 0).put("amount", picked * multiplier * bet)
                        .put("comboPattern", "$$$").put("bonus", true);
                ArrayNode rows = payout.putArray("rows");
                for (int reel = 0; reel < REELS.length; reel++) {
                    rows.add(window(REELS[reel], indices[reel]).indexOf('$'));
                }
            }
        }
        results.put("totalPayout", total);

        user.put("tokens", user.get("tokens").asLong() + total);
        user.put("totalSpins", user.get("totalSpins").asInt() + 1);
        user.put("totalTokensWon", user.get("totalTokensWon").asLong() + total);
        user.put("biggestTokenWin", Math.max(user.get("biggestTokenWin").asLong(), total));
        user.put("nextDrawingEntries", user.get("nextDrawingEntries").asLong() + 1);
        user.put("lastSpinTimestamp", System.currentTimeMillis());

        ObjectNode answer = mServer.success();
        ObjectNode levelUp = levelUp(user, userId, (long) bet * lines);
        if (levelUp != null) {
            answer.set("levelUp", levelUp);
        }
        mServer.withUser(answer, user);
        answer.putObject("data").set("results", results);
        mLastSpins.put(userId, answer);
        if (mLostAnswers > 0) {
            mLostAnswers--;
            return null;
        }
        return answer;
    }

    /** Pays each of the played lines, left to right, with wilds standing in for any A to D. */
    private static long payLines(ArrayNode payouts, int[] indices, int bet, int lines) {
        long total = 0;
        for (int line = 0; line < Math.min(lines, PAYLINES.length); line++) {
            char symbol = '*';
            int run = 0;
            for (int reel = 0; reel < REELS.length; reel++) {
                char c = symbolAt(reel, indices[reel] + PAYLINES[line][reel]);
                if (c == '+' || c == '$' || (c != '*' && symbol != '*' && c != symbol)) {
                    break;
                }
                if (c != '*') {
                    symbol = c;
                }
                run++;
            }
            String combo = String.valueOf(symbol).repeat(run);
            for (int i = 0; i < COMBOS.length; i++) {
                if (COMBOS[i].equals(combo)) {
                    ObjectNode payout = payouts.addObject();
                    payout.put("payline", line).put("amount", PAYS[i] * bet).put("comboPattern", combo)
                            .put("bonus", false);
                    ArrayNode rows = payout.putArray("rows");
                    for (int reel = 0; reel < REELS.length; reel++) {
                        rows.add(reel < run ? PAYLINES[line][reel] : -1);
                    }
                    total += (long) PAYS[i] * bet;
                }
            }
        }
        return total;
    }

    /**
     * Every bet counts towards the next level, 200 tokens per level reached; a level up pays a
     * bonus and unlocks the games of the new level.
     */
    private ObjectNode levelUp(ObjectNode user, String userId, long bet) {
        int level = user.get("level").asInt();
        long needed = 200L * level;
        long points = mLevelPoints.getOrDefault(userId, 0L) + bet;
        if (points < needed) {
            mLevelPoints.put(userId, points);
            user.put("percentLevelComplete", (float) points / needed);
            return null;
        }
        level++;
        mLevelPoints.put(userId, 0L);
        user.put("level", level).put("percentLevelComplete", 0f);
        user.put("tokens", user.get("tokens").asLong() + LEVEL_UP_TOKENS);
        String newGame = "";
        String nextGame = "";
        for (JsonNode game : mGames) {
            if (game.get("level").asInt() == level) {
                newGame = game.get("id").asText();
                ((ArrayNode) user.get("unlockedGames")).add(newGame);
            } else if (game.get("level").asInt() == level + 1) {
                nextGame = game.get("id").asText();
            }
        }
        user.putObject("nextLevel").put("newGame", nextGame).put("bonusTokens", LEVEL_UP_TOKENS)
                .put("bonusUnit", "TOKENS");
        ObjectNode levelUp = mServer.mapper().createObjectNode();
        return levelUp.put("level", level).put("bonusTokens", LEVEL_UP_TOKENS).put("bonusUnit", "TOKENS")
                .put("newGame", newGame);
    }

    /** The user's last spin, when it was made after the spin the app knows of. */
    private JsonNode check(Map<String, String> query) {
        ObjectNode user = mServer.userFor(query.get("userid"), query.get("deviceid"));
        ObjectNode last = mLastSpins.get(user.get("userid").asText());
        if (last == null || last.get("user").get("lastSpinTimestamp").asLong()
                <= Long.parseLong(query.get("lastSpinTimestamp"))) {
            return mServer.failure("NOSPIN", "No spin since then.");
        }
        ObjectNode answer = mServer.success();
        ObjectNode data = answer.putObject("data");
        data.set("user", last.get("user"));
        data.set("spinData", last.get("data"));
        return answer;
    }

    private static int count(int[] indices, char symbol) {
        int count = 0;
        for (int reel = 0; reel < REELS.length; reel++) {
            count += window(REELS[reel], indices[reel]).chars().filter(c -> c == symbol).count();
        }
        return count;
    }

    /** The three symbols on screen, top to bottom, for a reel stopped at index. */
    private static String window(String reel, int index) {
        StringBuilder window = new StringBuilder();
        for (int row = 0; row < 3; row++) {
            window.append(reel.charAt((index + row) % reel.length()));
        }
        return window.toString();
    }

    private static char symbolAt(int reel, int position) {
        return REELS[reel].charAt(position % REELS[reel].length());
    }

    /**
     * The game's zip, as the app unpacks it under its files: &lt;id&gt;/icons/&lt;symbol&gt;.png,
     * the machine's art and sounds, and the bonus round's background, spots and their layout.
     */
    private static byte[] zip(String gameId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (char symbol : SYMBOLS.toCharArray()) {
                    add(zip, gameId + "/icons/" + symbol + ".png", png(gameId + symbol, 128, 128, false));
                }
                add(zip, gameId + "/frame.png", png(gameId + "frame", 400, 240, true));
                for (String name : new String[]{"title", "background", "slot_bkg", "slot_animation_icon"}) {
                    add(zip, gameId + "/" + name + ".png", png(gameId + name, 128, 64, false));
                }
                for (String sound : new String[]{"intro", "zero", "one"}) {
                    add(zip, gameId + "/sounds/" + sound + ".aac", tone());
                }
                add(zip, gameId + "/bonus/bg.png", png(gameId + "bg", 800, 480, false));
                add(zip, gameId + "/bonus/win.png", png(gameId + "win", 800, 480, false));
                StringBuilder positions = new StringBuilder("font=24,ffffff\n");
                for (int spot = 1; spot <= 8; spot++) {
                    add(zip, gameId + "/bonus/" + spot + ".png", png("spot" + spot, 64, 64, false));
                    add(zip, gameId + "/bonus/" + spot + "_1.png", png("one" + spot, 64, 64, false));
                    add(zip, gameId + "/bonus/" + spot + "_zero.png", png("zero" + spot, 64, 64, false));
                    int x = 200 + 260 * ((spot - 1) % 4);
                    int y = 260 + 300 * ((spot - 1) / 4);
                    positions.append(spot).append("=160,160,").append(x).append(',').append(y).append(',')
                            .append(x).append(',').append(y).append('\n');
                }
                add(zip, gameId + "/bonus/positions.txt", positions.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A short tone (8-bit mono WAV at 8 kHz, which the player reads whatever the file's name). */
    private static byte[] tone() {
        int samples = 800;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (i / 10 % 2 == 0 ? 0xA0 : 0x60));
        }
        return wav.array();
    }

    /** A solid-colour PNG; a frame is only its border, so the reels show through it. */
    private static byte[] png(String name, int width, int height, boolean frame) throws IOException {
        return GameServer.png(new Color(name.hashCode() * 0x9E3779B1 | 0xFF000000), width, height, frame);
    }
}

// Stand-in for the app's game server (not the real server): a small local HTTP server for tests.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Answers the app's start and lobby requests. The app's hosts are sent here through
 * Client.SERVER_ADDRESS_SETTING; paths and queries stay as the app builds them. Users live in
 * memory for the life of the server.
 */
public final class GameServer {

    /** Path of Root.getServerEndpoint(). */
    private static final String WEB = "/gameserver/webresources";
    /** Path of ApiImpl's HOST. */
    private static final String API = "/server/webresources";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final ObjectMapper mMapper = new ObjectMapper();
    private final Content mContent;

    private final Map<String, ObjectNode> mUsers = new ConcurrentHashMap<>();
    private final Map<String, String> mDeviceUsers = new ConcurrentHashMap<>();
    private final Map<String, String> mAccountUsers = new ConcurrentHashMap<>();
    private final AtomicInteger mNextUserId = new AtomicInteger(1000);

    /** The endpoints of each area beyond the start and the lobby. */
    private final List<Routes> mRoutes;
    private final MessageRoutes mMessages;

    private volatile String mMinimumVersion;
    private volatile boolean mDeviceVerified = true;
    private volatile String mOverLimit;
    private volatile boolean mDailyBonus;

    private GameServer(HttpServer server) {
        mServer = server;
        mContent = new Content(mMapper, address());
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mMessages = new MessageRoutes(this);
        mRoutes = Arrays.asList(new SlotRoutes(this), new BonusRoutes(this), new SocialRoutes(this),
                new AccountRoutes(this), new PrizeRoutes(this), new StoreRoutes(this),
                new HelpRoutes(this), mMessages);
    }

    public static GameServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        GameServer gameServer = new GameServer(server);
        server.start();
        return gameServer;
    }

    ObjectMapper mapper() {
        return mMapper;
    }

    /** The user of the id, or null. */
    ObjectNode user(String userId) {
        return userId == null ? null : mUsers.get(userId);
    }

    /** The notification, promo-code, report and popup area, with what it has received. */
    public MessageRoutes messages() {
        return mMessages;
    }

    /** Every user the server holds. */
    Collection<ObjectNode> users() {
        return mUsers.values();
    }

    /** Sets a count of the user's (e.g. totalSpins), as the user's play would. */
    public void setUserCount(String userId, String name, long value) {
        mUsers.get(userId).put(name, value);
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The slot game's endpoints, for tests that steer its spins. */
    public SlotRoutes slots() {
        return (SlotRoutes) mRoutes.get(0);
    }

    /** Initialize answers FAILURE/BADVERSION to app versions below this one; null accepts all. */
    public void setMinimumVersion(String version) {
        mMinimumVersion = version;
    }

    /** An unverified device gets its users in state UNVERIFIED. */
    public void setDeviceVerified(boolean verified) {
        mDeviceVerified = verified;
    }

    /** OVER_LIMIT_DEVICES or OVER_LIMIT_USERS makes account sign-ins fail with it; null clears it. */
    public void setOverLimit(String errorCode) {
        mOverLimit = errorCode;
    }

    /** With this on, each user's first initialize of a day offers the daily bonus; off by default. */
    public void setDailyBonus(boolean offered) {
        mDailyBonus = offered;
    }

    boolean dailyBonus() {
        return mDailyBonus;
    }

    /** The code the stand-in keeps, instead of texting it, for the number's mobile sign-up or reset. */
    public String verificationCode(String phoneNumber) {
        for (Routes routes : mRoutes) {
            if (routes instanceof AccountRoutes) {
                return ((AccountRoutes) routes).verificationCode(phoneNumber);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path.substring("/images/".length())));
                return;
            }
            JsonNode answer;
            switch (path) {
                case WEB + "/initialize":
                    answer = initialize(query);
                    break;
                case WEB + "/logout":
                    answer = logOut(query);
                    break;
                case API + "/setaccount":
                    answer = setAccount(readBody(exchange));
                    break;
                case API + "/graphicasset/getAssetList":
                    answer = mContent.accountAssets(success(), query.get("type"));
                    break;
                case "/cognito/oauth2/token":
                    // The hosted sign-in's code becomes the account's access token; a request
                    // without one is refused, as an OAuth token endpoint does.
                    String code = parseQuery(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).get("code");
                    if (code == null) {
                        send(exchange, 400, "application/json",
                                "{\"error\":\"invalid_request\"}".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = mMapper.createObjectNode().put("access_token", "token-" + code)
                            .put("id_token", "id-" + code).put("refresh_token", "refresh-" + code);
                    break;
                case API + "/avatars/list":
                    answer = mContent.avatars();
                    break;
                default:
                    Object routed = route(exchange.getRequestMethod(), path, query, exchange);
                    if (routed == null) {
                        System.err.println("gameserver: no answer for " + exchange.getRequestMethod()
                                + " " + exchange.getRequestURI());
                        send(exchange, 404, "text/plain", new byte[0]);
                        return;
                    }
                    if (routed instanceof byte[]) {
                        send(exchange, 200, path.endsWith(".zip") ? "application/zip" : "image/png",
                                (byte[]) routed);
                        return;
                    }
                    if (routed instanceof String) {
                        send(exchange, 200, "text/html", ((String) routed).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = (JsonNode) routed;
            }
            send(exchange, 200, "application/json", mMapper.writeValueAsBytes(answer));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private Object route(String method, String path, Map<String, String> query, HttpExchange exchange)
            throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        for (Routes routes : mRoutes) {
            Object answer = routes.answer(method, path, query, body);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Answers
    // ------------------------------------------------------------------

    private JsonNode initialize(Map<String, String> query) {
        String minimum = mMinimumVersion;
        if (minimum != null && compareVersions(query.get("version"), minimum) < 0) {
            return failure("BADVERSION", "Please update the app to version " + minimum + ".");
        }
        ObjectNode user = userFor(query.get("userId"), query.get("deviceId"));
        ObjectNode answer = withUser(success(), user);
        answer.set("data", initializationData(user));
        for (Routes routes : mRoutes) {
            routes.addToAnswer(answer, user);
        }
        mMessages.addLobbyPopup(answer, user);
        return answer;
    }

    /** The "data" of the initialize answer for the user, with each area's parts. */
    ObjectNode initializationData(ObjectNode user) {
        ObjectNode data = mContent.initializationData(user.get("level").asInt());
        for (Routes routes : mRoutes) {
            routes.addTo(data, user);
        }
        return data;
    }

    /** The device falls back to a new guest user. */
    private JsonNode logOut(Map<String, String> query) {
        ObjectNode user = newGuest();
        mDeviceUsers.put(query.get("deviceId"), user.get("userid").asText());
        return withUser(success(), user);
    }

    /** Signs the device in with the account of the access token; a new token makes the current user registered. */
    private JsonNode setAccount(JsonNode body) {
        String overLimit = mOverLimit;
        if (overLimit != null) {
            return failure(overLimit, "Too many devices or users on this account.");
        }
        String deviceId = body.path("deviceid").asText();
        String token = body.path("token").asText();
        String userId = mAccountUsers.get(token);
        ObjectNode user = userId == null ? null : mUsers.get(userId);
        if (user == null) {
            user = userFor(body.path("userid").asText(null), deviceId);
            user.put("guest", false);
            user.put("username", "Player " + user.get("userid").asText());
            mAccountUsers.put(token, user.get("userid").asText());
        }
        mDeviceUsers.put(deviceId, user.get("userid").asText());
        return withUser(success(), user);
    }

    /** The known user of the id, else the device's user, else a new guest for the device. */
    ObjectNode userFor(String userId, String deviceId) {
        ObjectNode user = userId == null ? null : mUsers.get(userId);
        if (user == null && deviceId != null) {
            String deviceUser = mDeviceUsers.get(deviceId);
            user = deviceUser == null ? null : mUsers.get(deviceUser);
        }
        if (user == null) {
            user = newGuest();
        }
        if (deviceId != null) {
            mDeviceUsers.put(deviceId, user.get("userid").asText());
        }
        return user;
    }

    private ObjectNode newGuest() {
        ObjectNode user = mContent.newUser(String.valueOf(mNextUserId.incrementAndGet()));
        mUsers.put(user.get("userid").asText(), user);
        return user;
    }

    ObjectNode withUser(ObjectNode answer, ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        if (!mDeviceVerified) {
            copy.put("state", "UNVERIFIED");
        }
        answer.set("user", copy);
        return answer;
    }

    ObjectNode success() {
        ObjectNode answer = mMapper.createObjectNode();
        answer.putObject("status").put("statusCode", "SUCCESS");
        return answer;
    }

    ObjectNode failure(String errorCode, String message) {
        ObjectNode answer = mMapper.createObjectNode();
        answer.putObject("status").put("statusCode", "FAILURE")
                .put("errorCode", errorCode).put("errorMessage", message);
        return answer;
    }

    // ------------------------------------------------------------------
    // Plumbing
    // ------------------------------------------------------------------

    /**
     * A solid-colour PNG, the colour taken from the image id's hash; backgrounds, bars and
     * billboards get the shapes that the screens fit them to, other images are square.
     * Backgrounds and the My Entries bundle faces are dark, so the white texts over them read; an
     * overlay, which lies over a whole screen, is only its border.
     */
    private static byte[] image(String id) throws IOException {
        int width = 128;
        int height = 128;
        boolean overlay = id.contains("overlay");
        boolean background = id.contains("background") || id.contains("bkg") || id.contains("grid");
        if (background || overlay) {
            width = 800;
            height = 480;
        } else if (id.contains("footer") || id.contains("bar")) {
            width = 800;
            height = 48;
        } else if (id.startsWith("billboards/")) {
            width = 480;
            height = 320;
        }
        Color color = new Color(id.hashCode() | 0xFF000000);
        if (background || id.startsWith("offers/") && !id.endsWith("_info")) {
            color = new Color(color.getRed() / 3, color.getGreen() / 3, color.getBlue() / 3);
        }
        return png(color, width, height, overlay);
    }

    /** A PNG of one colour; a frame is only its 8 px border, with a transparent middle. */
    static byte[] png(Color color, int width, int height, boolean frame) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int rgb = color.getRGB();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean border = x < 8 || y < 8 || x >= width - 8 || y >= height - 8;
                image.setRGB(x, y, !frame || border ? rgb : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Compares dotted version numbers part by part; a missing version counts as lowest. */
    static int compareVersions(String a, String b) {
        if (a == null) {
            return -1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parsePart(x[i]) : 0;
            int q = i < y.length ? parsePart(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private JsonNode readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            return bytes.length == 0 ? mMapper.createObjectNode() : mMapper.readTree(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

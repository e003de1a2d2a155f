// Stand-in for the app's game server (not the real server): my account and connecting an account.
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's answers for my account and connecting an account. A mobile account is made in
 * two steps: connect keeps the number, the password hash and a 4-digit code for the user, and
 * verify checks the code that was entered. The code goes by no SMS; verificationCode tells it.
 * A password reset takes the same two steps for a number that has an account.
 */
final class AccountRoutes implements Routes {

    private static final String API = "/server/webresources";

    private final GameServer mServer;
    private final SecureRandom mRandom = new SecureRandom();

    /** Mobile accounts by phone number. */
    private final Map<String, Account> mAccounts = new ConcurrentHashMap<>();
    /** Sign-ups and resets waiting for their code, by the id of the user who asked. */
    private final Map<String, Pending> mPending = new ConcurrentHashMap<>();

    AccountRoutes(GameServer server) {
        mServer = server;
    }

    @Override
    public Object answer(String method, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.equals("/cognito/login")) {
            return signInPage(query.get("redirect_uri"));
        }
        if (!path.startsWith(API + "/account/") && !path.equals(API + "/avatars/set")) {
            return null;
        }
        JsonNode json = body.length == 0 ? mServer.mapper().createObjectNode() : mServer.mapper().readTree(body);
        String userId = query.containsKey("userid") ? query.get("userid") : json.path("userid").asText(null);
        String deviceId = query.containsKey("deviceid") ? query.get("deviceid") : json.path("deviceid").asText(null);
        ObjectNode user = mServer.userFor(userId, deviceId);
        switch (path.substring(API.length())) {
            case "/account/updateEmail":
                // The verification link goes to nobody; the address is kept at once.
                user.put("email", query.get("email"));
                return mServer.success().get("status");
            case "/account/unlinkemail":
                user.put("email", "NO_EMAIL");
                return mServer.withUser(mServer.success(), user);
            case "/account/updatePaypal":
                user.put("paypal", query.get("paypal"));
                return mServer.success().get("status");
            case "/account/updateFullname":
                user.put("username", query.get("fullname"));
                return mServer.withUser(mServer.success(), user);
            case "/avatars/set":
                user.put("avatarURL", query.get("avatar"));
                return mServer.withUser(mServer.success(), user);
            case "/account/mobile/connect":
                return connect(user, deviceId, json.path("phonenumber").asText(), json.path("passwordhash").asText());
            case "/account/mobile/verify":
                return verify(user, deviceId, json.path("code").asText());
            case "/account/mobile/resend":
                return resend(user);
            case "/account/mobile/reset":
                return reset(user, json.path("phonenumber").asText(), json.path("passwordhash").asText());
            case "/account/mobile/recent":
                return recent(user);
            default:
                return null;
        }
    }

    /** The code kept for the number's waiting sign-up or reset, or null. */
    String verificationCode(String phoneNumber) {
        for (Pending pending : mPending.values()) {
            if (pending.phoneNumber.equals(phoneNumber)) {
                return pending.code;
            }
        }
        return null;
    }

    /** A known number with its password signs the device in; a new number waits for its code. */
    private JsonNode connect(ObjectNode user, String deviceId, String phoneNumber, String passwordHash) {
        Account account = mAccounts.get(phoneNumber);
        if (account != null) {
            if (!account.passwordHash.equals(passwordHash)) {
                return mServer.failure("WRONG_PASSWORD", "The password does not match this number.");
            }
            return mServer.withUser(mServer.success(), mServer.userFor(account.userId, deviceId));
        }
        mPending.put(user.get("userid").asText(), new Pending(phoneNumber, passwordHash, newCode(), false));
        return mServer.withUser(mServer.success(), user);
    }

    /** The right code makes the user the number's account, or sets a reset password and signs in. */
    private JsonNode verify(ObjectNode user, String deviceId, String code) {
        String userId = user.get("userid").asText();
        Pending pending = mPending.get(userId);
        if (pending == null || !pending.code.equals(code)) {
            return mServer.failure("WRONG_CODE", "The code does not match the one sent.");
        }
        mPending.remove(userId);
        if (pending.reset) {
            Account account = mAccounts.get(pending.phoneNumber);
            account.passwordHash = pending.passwordHash;
            return mServer.withUser(mServer.success(), mServer.userFor(account.userId, deviceId));
        }
        if (user.get("guest").asBoolean()) {
            user.put("username", "Player " + userId);
        }
        user.put("guest", false);
        user.put("state", "VERIFIED");
        mAccounts.put(pending.phoneNumber, new Account(userId, pending.passwordHash));
        return mServer.withUser(mServer.success(), user);
    }

    private JsonNode resend(ObjectNode user) {
        Pending pending = mPending.get(user.get("userid").asText());
        if (pending == null) {
            return mServer.failure("NO_REQUEST", "There is no code to send again.");
        }
        pending.code = newCode();
        return mServer.withUser(mServer.success(), user);
    }

    private JsonNode reset(ObjectNode user, String phoneNumber, String passwordHash) {
        if (!mAccounts.containsKey(phoneNumber)) {
            return mServer.failure("NO_ACCOUNT", "No account has this number.");
        }
        mPending.put(user.get("userid").asText(), new Pending(phoneNumber, passwordHash, newCode(), true));
        return mServer.withUser(mServer.success(), user);
    }

    /** Whether the user has a sign-up waiting for its code, and for which number. */
    private JsonNode recent(ObjectNode user) {
        Pending pending = mPending.get(user.get("userid").asText());
        boolean waiting = pending != null && !pending.reset;
        ObjectNode answer = mServer.success();
        answer.putObject("data").put("result", waiting).put("phoneNumber", waiting ? pending.phoneNumber : "");
        return answer;
    }

    /** The hosted sign-in: the account name entered goes back to the app as the code. */
    private static String signInPage(String redirectUri) {
        return "<html><body><form method=\"get\" action=\"" + redirectUri + "\">"
                + "<input name=\"code\" placeholder=\"Account name\"><button>Sign in</button>"
                + "</form></body></html>";
    }

    private String newCode() {
        return String.format("%04d", mRandom.nextInt(10000));
    }

    private static final class Account {
        final String userId;
        volatile String passwordHash;

        Account(String userId, String passwordHash) {
            this.userId = userId;
            this.passwordHash = passwordHash;
        }
    }

    private static final class Pending {
        final String phoneNumber;
        final String passwordHash;
        final boolean reset;
        volatile String code;

        Pending(String phoneNumber, String passwordHash, String code, boolean reset) {
            this.phoneNumber = phoneNumber;
            this.passwordHash = passwordHash;
            this.code = code;
            this.reset = reset;
        }
    }
}

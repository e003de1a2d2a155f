package net.zalvotix.androidresub.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.LobbyHero;

/** The user's sign-in, other players on other devices, and taps on the social screens. */
final class Players {

    private static final String WEB = "/gameserver/webresources";

    private Players() {
    }

    /** The lobby of a user who has signed in: what the hosted sign-in hands back, then the reload. */
    static LobbyActivity signedIn(AppRule app) throws InterruptedException {
        LobbyActivity lobby = app.lobby();
        lobby.presenter.authCognito("player");
        return app.follow(lobby, LobbyActivity.class);
    }

    /** A player who starts the app on another device; the user id. */
    static String player(AppRule app, String deviceId) throws IOException {
        return get(app, "/initialize?deviceId=" + deviceId).path("user").path("userid").asText();
    }

    /** A gift sent from one player's device to another. */
    static void gift(AppRule app, String from, String to) throws IOException {
        get(app, "/giftfriend?userId=" + from + "&friendId=" + to);
    }

    /** The tokens that wait for a player from one friend. */
    static int waitingGift(AppRule app, String to, String from) throws IOException {
        for (JsonNode friend : get(app, "/social?userId=" + to).path("data")) {
            if (from.equals(friend.path("friendUserId").asText())) {
                return friend.path("giftFrom").asInt();
            }
        }
        return -1;
    }

    private static JsonNode get(AppRule app, String path) throws IOException {
        return new ObjectMapper().readTree(new URL(app.server.address() + WEB + path));
    }

    /** The lobby billboard of the action, once the billboards are built. */
    static View billboard(LobbyActivity lobby, LobbyHero.Actions action) throws InterruptedException {
        return AppRule.waitFor(() -> {
            ViewGroup images = lobby.findViewById(R.id.container_images);
            for (int i = 0; i < images.getChildCount(); i++) {
                Object hero = images.getChildAt(i).getTag();
                if (hero instanceof LobbyHero && ((LobbyHero) hero).getAction() == action) {
                    return images.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** A finger's press and release on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}

package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Supplier;

import gameserver.GameServer;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Runs a test against the game-server stand-in: starts it, points the app at it, and opens
 * screens the way the app does, from the launch on.
 */
public class AppRule extends ExternalResource {

    public GameServer server;

    @Override
    protected void before() throws Throwable {
        server = GameServer.start();
        System.setProperty(Client.SERVER_ADDRESS_SETTING, server.address());
    }

    @Override
    protected void after() {
        System.clearProperty(Client.SERVER_ADDRESS_SETTING);
        server.stop();
    }

    /** Starts the app, follows the launch into the lobby and waits for its games. */
    public LobbyActivity lobby() throws InterruptedException {
        return lobby(null);
    }

    /** As lobby(), with the app started by the given intent (a notification's, say). */
    public LobbyActivity lobby(Intent start) throws InterruptedException {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, start).setup().get();
        Intent next = waitFor(() -> shadowOf(launch).getNextStartedActivity());
        assertNotNull("the launch opened no screen", next);
        assertEquals(LobbyActivity.class.getName(), next.getComponent().getClassName());
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, next).setup().get();
        waitFor(() -> lobby.findViewById(R.id.lobby_games_container) != null
                && ((android.view.ViewGroup) lobby.findViewById(R.id.lobby_games_container)).getChildCount() > 1
                ? true : null);
        return lobby;
    }

    /** Opens the screen that activity started last, as Android would. */
    public <T extends Activity> T follow(Activity activity, Class<T> type) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("no screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper while background work goes on, until value gives non-null (15 s at most). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            settle();
            T result = value.get();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

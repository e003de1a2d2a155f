/*
 * Drives one cold start under Robolectric. It builds LaunchActivity with no intent, polls with
 * AppRule.waitFor until the launch starts another activity, checks that this is LobbyActivity,
 * then builds it from the captured intent and runs the main looper for a fixed while before
 * counting the game views. AppRule starts a fresh GameServer and sets the address property before
 * each test, and clears both afterwards. show() records each screen reached as printed texts and a
 * PNG of its decor view.
 */
package net.zalvotix.androidresub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android would: ZalvoTixApplication, then LaunchActivity as the manifest
 * declares them, on a landscape phone, against the game-server stand-in. Each screen reached is printed (its name and
 * the texts of its visible views) and drawn to target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void startReachesLobby() throws Exception {
        // Built with no intent, as from the launcher; setup() takes the activity through create,
        // start and resume.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Polls the shadow for an activity start; waitFor gives null after its 300 rounds, and the
        // assertions below then report that.
        Intent next = AppRule.waitFor(() -> shadowOf(launch).getNextStartedActivity());
        // Recorded before the assertions so the launch screen is saved even when they fail.
        show(launch);
        assertNotNull("the launch opened no screen", next);
        assertEquals(LobbyActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent so the lobby sees whatever extras the launch put in it.
        Activity lobby = Robolectric.buildActivity(LobbyActivity.class, next).setup().get();
        // A fixed twenty rounds of sleep and idle, about one second, give the game list time to
        // load; unlike AppRule.lobby(), nothing here polls for it.
        for (int i = 0; i < 20; i++) {
            AppRule.settle();
        }
        show(lobby);
        // The stand-in's four games follow the billboard spacer; the locked one has a padlock.
        ViewGroup games = lobby.findViewById(R.id.lobby_games_container);
        // Five children: the spacer at index 0, then one view per game at 1 to 4.
        assertEquals(5, games.getChildCount());
        // Index 4 is the last game; only its child count is checked, so the lock must add a second
        // child to that view.
        assertEquals(2, ((ViewGroup) games.getChildAt(4)).getChildCount());
    }

    /** Prints the screen's visible texts and writes its picture under target/screens. */
    static void show(Activity activity) throws Exception {
        // The decor view holds the whole window, so both the texts and the picture cover
        // everything drawn.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);

        // Bitmap.createBitmap rejects a zero size, so a view with width or height 0 still gets a 1
        // by 1 image instead of an exception.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Its result is ignored: an existing directory is fine, and a failed one shows up when the
        // stream opens.
        dir.mkdirs();
        // One file per class name, so a later run overwrites the screen saved before.
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() is false when this view or any ancestor is hidden, so returning here skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too; empty texts are left out, and parents come
        // before their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

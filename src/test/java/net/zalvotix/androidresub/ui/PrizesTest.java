package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.ui.fragments.MyEntriesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PrizesTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void myEntriesForGuest() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LobbyActivity lobby = app.lobby();
        lobby.findViewById(R.id.lobby_my_entries_button).performClick();
        MyEntriesFragment entries = AppRule.waitFor(() -> (MyEntriesFragment) lobby.getSupportFragmentManager()
                .findFragmentByTag(MyEntriesFragment.TAG));
        assertNotNull(entries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = entries.getView();
        System.out.println("== " + texts(lobby.getWindow().getDecorView()));
    }

    static String texts(View v) {
        if (!v.isShown()) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}

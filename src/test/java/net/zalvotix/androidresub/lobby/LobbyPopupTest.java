/*
 * Sets lobby popups on the server's message routes, opens the lobby and clicks through each popup.
 * It then reads back the requests the server recorded: one click report and one button-press
 * request per popup, and a log request when the button-press answer is slow.
 */
package net.zalvotix.androidresub.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import gameserver.MessageRoutes;
import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.service.ServiceWork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in's lobby popups: shown in turn, each click reported. */
@RunWith(RobolectricTestRunner.class)
public class LobbyPopupTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void popupsShowInTurnAndClicksAreReported() throws Exception {
        MessageRoutes messages = app.server.messages();
        messages.setPopups("spring_sale", "daily_tip");
        app.lobby();
        // null accepts the first popup that shows; passing first makes the next wait skip it while
        // it is still the latest dialog.
        Dialog first = clickPopupAfter(null);
        Dialog second = clickPopupAfter(first);
        // The click reports are read only after both button-press requests have arrived and one
        // more round has run.
        AppRule.waitFor(() -> messages.requests("buttonpressed").size() == 2 ? true : null);
        AppRule.settle();

        List<Map<String, String>> clicks = messages.requests("messages/click");
        assertEquals(2, clicks.size());
        // Reports arrive in popup order, and the first carries the result OK.
        assertEquals("spring_sale", clicks.get(0).get("popupid"));
        assertEquals("OK", clicks.get(0).get("result"));
        assertEquals("daily_tip", clicks.get(1).get("popupid"));
        assertEquals("daily_tip", messages.requests("buttonpressed").get(1).get("popupValue"));
        // The second popup closed on its click, and no dialog was created after it.
        assertFalse(second.isShowing());
        assertEquals(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void slowAnswerIsLogged() throws Exception {
        MessageRoutes messages = app.server.messages();
        messages.setPopups("spring_sale");
        // With a threshold of 1 and a delay of 2100 ms, the answer is late; the expected log line
        // gives its time as 2, in whole seconds.
        messages.setResponseThreshold(1);
        messages.setDelay("buttonpressed", 2100);
        app.lobby();
        clickPopupAfter(null);
        assertNotNull(AppRule.waitFor(() -> {
            try {
                // Runs the app's queued service work in each poll so the log request gets sent;
                // Supplier cannot throw checked exceptions, hence the wrap.
                ServiceWork.run();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return messages.requests("log").stream()
                    .anyMatch(q -> "request buttonPressed response time 2".equals(q.get("msg"))) ? true : null;
        }));
    }

    /** Waits for a popup other than the one given and clicks its hotspot. */
    private static Dialog clickPopupAfter(Dialog previous) throws InterruptedException {
        Dialog popup = AppRule.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != previous && latest.isShowing() ? latest : null;
        });
        assertNotNull("no popup showed", popup);
        // The popup content holds one view, and its second child is clicked.
        ViewGroup holder = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        holder.getChildAt(1).performClick();
        return popup;
    }
}

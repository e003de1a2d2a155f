/*
 * Opens settings and the help pages from the lobby and checks what each shows and where back
 * leads. Most tests go from the lobby to settings through settings(), then follow started
 * activities with app.follow; pages opened from a lobby billboard return to the lobby instead.
 * Views are found by id, by their text through withText's depth-first search, or by the LobbyHero
 * tag a billboard carries. Some buttons are pressed with tap's raw down and up events rather than
 * performClick. User settings are read back through Initialize.get(true) and polled until the
 * server's answer shows.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.model.initialize.Messages;
import net.zalvotix.androidresub.sounds.Sounds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Settings and the help pages, each opened from the lobby against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsAndHelpTest {

    /**
     * A new AppRule per test method, as JUnit makes a new test instance for each.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void soundToggleSilencesSounds() throws Exception {
        SettingsActivity settings = settings();
        View toggle = settings.findViewById(R.id.settings_sound_effects);
        Sounds sounds = Sounds.getInstance(settings.getApplicationContext());
        // The toggle starts on the alert_on drawable, and with sound on tryPlaySound gives a
        // positive value.
        assertEquals(R.drawable.alert_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertTrue(sounds.tryPlaySound(R.raw.all_buttons) > 0);

        toggle.performClick();
        // After one click the toggle shows alert_off and tryPlaySound gives -1, so no sound plays.
        assertEquals(R.drawable.alert_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(-1, sounds.tryPlaySound(R.raw.all_buttons));

        toggle.performClick();
        // A second click turns sound back on.
        assertTrue(sounds.tryPlaySound(R.raw.all_buttons) > 0);
    }

    @Test
    public void notificationOptOutsAreKeptForTheUser() throws Exception {
        SettingsActivity settings = settings();
        // The option is found by its visible text; each click saves an opt-out for the user.
        withText(settings, R.string.settings_notifications).performClick();
        // The wait ends once the account opt-out is set; the daily flag still being false shows
        // one option changed one flag.
        assertNotNull(AppRule.waitFor(() -> user().isAccountNotificationOptOut() ? true : null));
        assertFalse(user().isDailyDrawingNotificationOptOut());

        // The second change keeps the first.
        withText(settings, R.string.settings_daily_prize).performClick();
        // The second option sets the daily flag while the account flag set before stays true.
        assertNotNull(AppRule.waitFor(() -> user().isDailyDrawingNotificationOptOut() ? true : null));
        assertTrue(user().isAccountNotificationOptOut());
        // waitFor gets true only once the dialog no longer shows; a dialog that stays leaves it
        // null and the message names that case.
        assertNotNull("the saving dialog stays",
                AppRule.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true));

        // A new start of the app gets them back from the server.
        String userId = user().getUserid();
        // A new lobby starts the app again, and the flags checked after it come from the server's
        // answer.
        app.lobby();
        assertEquals(userId, user().getUserid());
        assertTrue(user().isAccountNotificationOptOut());
        assertTrue(user().isDailyDrawingNotificationOptOut());
    }

    @Test
    public void savingThatEndsWhileAwayLeavesNoDialogOnReturn() throws Exception {
        LobbyActivity lobby = app.lobby();
        lobby.findViewById(R.id.lobby_settings_button).performClick();
        // Settings is built from the intent the lobby started, so the test holds its controller
        // and can drive each lifecycle step.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class, shadowOf(lobby).getNextStartedActivity()).setup();
        withText(settings.get(), R.string.settings_notifications).performClick();
        // The dialog shown by the click is the saving dialog.
        Dialog saving = ShadowDialog.getLatestDialog();
        // Pause, save state and stop put the screen away before the save can finish.
        settings.pause().saveInstanceState(new Bundle()).stop();

        // The wait runs while the screen is stopped, so the save ends while it is away.
        assertNotNull("the saving dialog stays",
                AppRule.waitFor(() -> saving.isShowing() ? null : true));
        // On restart and resume the finished save leaves no dialog, and its opt-out was kept.
        settings.restart().resume();
        assertFalse(saving.isShowing());
        assertTrue(user().isAccountNotificationOptOut());
    }

    @Test
    public void socialLinksShowOnlyWhereNamed() throws Exception {
        SettingsActivity settings = settings();
        // Of the three social links only the first shows; the other two are gone from the layout.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_twitter_link).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_facebook_link).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_youtube_link).getVisibility());
    }

    @Test
    public void howItWorksPagesForwardAndBack() throws Exception {
        SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.settings_how_it_works_button_background));
        HowItWorksActivity hiw = app.follow(settings, HowItWorksActivity.class);
        // assertPage takes the step, then the visibility of previous and of next: step 1 hides
        // previous and step 3 hides next.
        assertPage(hiw, 1, View.INVISIBLE, View.VISIBLE);
        withText(hiw, R.string.how_it_works_next).performClick();
        assertPage(hiw, 2, View.VISIBLE, View.VISIBLE);
        withText(hiw, R.string.how_it_works_next).performClick();
        assertPage(hiw, 3, View.VISIBLE, View.INVISIBLE);
        withText(hiw, R.string.how_it_works_previous).performClick();
        assertPage(hiw, 2, View.VISIBLE, View.VISIBLE);

        // Opened from settings, back returns to settings.
        hiw.onBackPressed();
        app.follow(hiw, SettingsActivity.class);
    }

    @Test
    public void howItWorksFromTheBillboardGoesBackToTheLobby() throws Exception {
        LobbyActivity lobby = app.lobby();
        // Opened from a lobby billboard, the same screen's back returns to the lobby.
        billboard(lobby, LobbyHero.Actions.HOWITWORKS).performClick();
        HowItWorksActivity hiw = app.follow(lobby, HowItWorksActivity.class);
        hiw.onBackPressed();
        app.follow(hiw, LobbyActivity.class);
    }

    @Test
    public void faqSectionsExpand() throws Exception {
        LobbyActivity lobby = app.lobby();
        billboard(lobby, LobbyHero.Actions.SHOWLEADERBOARDHELPSHIFT).performClick();
        FAQActivity faq = app.follow(lobby, FAQActivity.class);
        ViewGroup list = faq.findViewById(R.id.faq_linear_layout);
        List<String> titles = new ArrayList<>();
        List<ViewGroup> questions = new ArrayList<>();
        // A TextView child is a section title and any other ViewGroup child a question row; other
        // views are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView) {
                titles.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                questions.add((ViewGroup) child);
            }
        }
        // Two sections holding three questions in all.
        assertEquals(List.of("Playing", "Prizes"), titles);
        assertEquals(3, questions.size());

        // In a question row, child 0 is a header whose child 1 is the question text, and child 1
        // is the answer.
        ViewGroup row = questions.get(1);
        TextView question = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        TextView answer = (TextView) row.getChildAt(1);
        assertEquals("When are the drawings?", question.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // Each click on the question toggles the answer: shown after the first, gone again after
        // the second.
        question.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("A drawing is held every day"));
        question.performClick();
        assertEquals(View.GONE, answer.getVisibility());

        ((ViewGroup) faq.findViewById(R.id.faq_top_level_layout)).getChildAt(0).performClick();
        // The click on the top layout's first child leads back to the lobby, where the FAQ was
        // opened.
        app.follow(faq, LobbyActivity.class);
    }

    @Test
    public void legalStuffOpensEachDocument() throws Exception {
        SettingsActivity settings = settings();
        tap(settings.findViewById(R.id.settings_legal_stuff_background));
        LegalStuffActivity legal = app.follow(settings, LegalStuffActivity.class);
        // The expected URLs come from the messages in the initialize data, not from the layout.
        Messages messages = Initialize.get(true).getData().getMessages();
        // The three arrays line up by index: button i should load url i, whose page carries title
        // i.
        int[] buttons = {R.id.legal_sweepstakes_button_background, R.id.legal_terms_button_background,
                R.id.legal_privacy_button_background, R.id.legal_eula_button_background};
        String[] urls = {messages.getRulesURL(), messages.getTermsURL(), messages.getPrivacyURL(),
                messages.getEulaURL()};
        String[] titles = {"Official Sweepstakes Rules", "Terms of Service", "Privacy Policy",
                "End User License Agreement"};
        for (int i = 0; i < buttons.length; i++) {
            tap(legal.findViewById(buttons[i]));
            LegalWebviewActivity page = app.follow(legal, LegalWebviewActivity.class);
            // The WebView's last loaded URL must be the one from the messages.
            String url = shadowOf((WebView) page.findViewById(R.id.legal_web_view)).getLastLoadedUrl();
            assertEquals(urls[i], url);
            // read fetches the page itself, so the check covers what the server serves at that
            // URL.
            assertTrue(read(url).contains("<h1>" + titles[i] + "</h1>"));
            page.onBackPressed();
            // Back leaves the page, and legal is reassigned to the screen app.follow returns so
            // the next button is tapped there.
            legal = app.follow(page, LegalStuffActivity.class);
        }
    }

    @Test
    public void lobbyHotspotOpensItsPageWithTitle() throws Exception {
        LobbyActivity lobby = app.lobby();
        billboard(lobby, LobbyHero.Actions.POPUPBILLBOARD).performClick();
        // Waits for a dialog that is present and showing; it stays null while the billboard's
        // popup has not opened.
        Dialog popup = AppRule.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        });
        assertNotNull("no popup", popup);
        // The popup's image, then the hotspot's area over it.
        ViewGroup holder = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        holder.getChildAt(1).performClick();

        // The hotspot's page is started from the lobby, under the popup.
        HotSpotWebViewActivity page = app.follow(lobby, HotSpotWebViewActivity.class);
        assertEquals("Weekend Tournament",
                ((TextView) page.findViewById(R.id.hotspot_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.hotspot_web_view)).getLastLoadedUrl();
        // The page served at the loaded URL carries the same title the screen shows.
        assertTrue(read(url).contains("<h1>Weekend Tournament</h1>"));
        page.onBackPressed();
        app.follow(page, LobbyActivity.class);
    }

    @Test
    public void contactUsAndFaqGoToTheSupportStandIn() throws Exception {
        SettingsActivity settings = settings();
        // Both taps reach the support layer, which logs under the "Support" tag instead of opening
        // a screen.
        tap(settings.findViewById(R.id.settings_contact_us_background));
        tap(settings.findViewById(R.id.settings_faqs_background));
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Support")) {
            messages.add(item.msg);
        }
        // The list is compared whole and in tap order, so a third Support log or a swapped order
        // fails.
        assertEquals(List.of("showConversation: support is not available",
                "showFAQs: support is not available"), messages);
    }

    // ------------------------------------------------------------------

    /** The lobby's settings button opens the settings screen. */
    private SettingsActivity settings() throws Exception {
        // The lobby's settings button is clicked and the settings screen it starts is returned.
        LobbyActivity lobby = app.lobby();
        lobby.findViewById(R.id.lobby_settings_button).performClick();
        return app.follow(lobby, SettingsActivity.class);
    }

    private static User user() {
        // Each call reads the user again, so a polling lambda sees the server's latest answer.
        return Initialize.get(true).getUser();
    }

    /** The lobby's billboard with the action, once the billboards are built. */
    private static View billboard(LobbyActivity lobby, LobbyHero.Actions action) throws Exception {
        // The lambda gives null while the strip is missing or has no billboard with the action,
        // and the view once one has.
        return AppRule.waitFor(() -> {
            ViewGroup strip = lobby.findViewById(R.id.container_images);
            for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
                Object tag = strip.getChildAt(i).getTag();
                if (tag instanceof LobbyHero && ((LobbyHero) tag).getAction() == action) {
                    return strip.getChildAt(i);
                }
            }
            return null;
        });
    }

    /**
     * Checks the step title together with the previous and next button visibility.
     */
    private static void assertPage(HowItWorksActivity hiw, int page, int previous, int next) {
        assertEquals("How it works, step " + page,
                ((TextView) hiw.findViewById(R.id.hiw_title)).getText().toString());
        assertEquals(previous, hiw.findViewById(R.id.hiw_previous).getVisibility());
        assertEquals(next, hiw.findViewById(R.id.hiw_next).getVisibility());
    }

    /** A press and release on a view that IOUtils.setPressableTintState handles. */
    private static void tap(View view) {
        // Down and up share one time and the point (1, 1), and go in that order so the up ends a
        // press the down began.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Searches the whole window from the decor view for the text of the string resource.
     */
    private static View withText(Activity activity, int text) {
        return withText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Depth-first in child order: the view itself, then each child's subtree; the first match wins
     * and null means none.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the stream; the bytes are read whole and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

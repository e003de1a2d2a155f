/*
 * Drives the account dialog of a lobby opened through AppRule: the profile screen and the
 * fragments it opens for mobile sign-up, log-out, password reset, avatar, name, email and payment
 * email. Results are checked through InitializeUtil's stored user and the texts on screen. The
 * screens are fragments in the MY_ACCOUNT fragment's myAccountBaseContentContainer, and the
 * smaller dialogs hang off child fragment managers by tag. The static helpers wait until such a
 * fragment is resumed, and until its dialog exists when it has one, before touching its views.
 * Verification codes come from the GameServer, looked up by the number that connect() types.
 */
package net.zalvotix.androidresub.lobby.my.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.lobby.my.account.connect.ResetPasswordFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ConnectWithMobileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account screens, opened from the lobby's account button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * The full number the server keys its codes by: connect() types only area code 555 and local
     * number 0101234, so the +1 prefix is added before the number reaches the server.
     */
    private static final String NUMBER = "+15550101234";

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void connectWithMobile() throws Exception {
        // Entering the number opens the SMS screen, whose message names the full number.
        Fragment base = openAccount(app.lobby());
        Fragment sms = enterNumber(base, "secret12");
        assertEquals("We sent a text message to " + NUMBER + " with your verification code.", text(sms, R.id.message));

        String code = app.server.verificationCode(NUMBER);
        // Picks a code that cannot match: 0000, or 1111 when the real code happens to be 0000.
        setText(sms, R.id.otp_view, code.equals("0000") ? "1111" : "0000");
        click(sms, R.id.verify);
        Fragment error = waitShown(sms.getChildFragmentManager(), "ERROR_DIALOG");
        assertEquals("That didn't work. Please check what you entered and try again.", text(error, R.id.message));
        click(error, R.id.button);
        // A rejected code keeps the user a guest.
        assertTrue(InitializeUtil.isUserGuest());

        click(sms, R.id.resendSms);
        // Waits until the resend button is disabled, then checks the note shown with it.
        AppRule.waitFor(() -> sms.getView().findViewById(R.id.resendSms).isEnabled() ? null : true);
        assertTrue(text(sms, R.id.note).startsWith("Note: this can take a few minutes. Resend the code after"));

        // The real code still works on the same screen after a failure and a resend.
        verify(base, sms);
        assertFalse(InitializeUtil.isUserGuest());
        assertTrue(InitializeUtil.isUserMobileAuthorized());
    }

    @Test
    public void showsNameAvatarAndEmail() throws Exception {
        MyAccountDialogFragment account = account(registeredWithEmail());
        String userId = InitializeUtil.getUserId();
        // A new account's default name is Player followed by its user id.
        assertEquals("Name: Player " + userId, text(account, R.id.name));
        assertEquals("Email: pat@example.com", text(account, R.id.emailView));
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.chooseAvatarIcon).getVisibility());
    }

    @Test
    public void pickAvatar() throws Exception {
        MyAccountDialogFragment account = account(registeredWithEmail());
        click(account, R.id.icon);
        // The picker is a child dialog tagged AVATARS; its list is read from the fragment's view.
        RecyclerView avatars = waitShown(account.getChildFragmentManager(), "AVATARS").getView().findViewById(R.id.avatars);
        assertEquals(4, avatars.getAdapter().getItemCount());
        // Position 1 is the second avatar, stored as avatar_2, since names count from 1 and
        // positions from 0.
        avatar(avatars, 1).findViewById(R.id.image).performClick();
        AppRule.waitFor(() -> "avatars/avatar_2".equals(InitializeUtil.getAvatarName()) ? true : null);
        assertEquals("avatars/avatar_2", InitializeUtil.getAvatarName());
        ImageView icon = account.getView().findViewById(R.id.icon);
        // The icon's image is set asynchronously, so the test polls until it has a drawable.
        assertNotNull(AppRule.waitFor(icon::getDrawable));

        click(account, R.id.chooseAvatarIcon);
        avatars = waitShown(account.getChildFragmentManager(), "AVATARS").getView().findViewById(R.id.avatars);
        // A reopened picker marks only the stored avatar.
        assertEquals(View.GONE, avatar(avatars, 0).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.VISIBLE, avatar(avatars, 1).findViewById(R.id.checkMark).getVisibility());
    }

    @Test
    public void changeName() throws Exception {
        MyAccountDialogFragment account = account(registeredWithEmail());
        // Tapping the name opens the rename dialog.
        click(account, R.id.name);
        Fragment update = waitShown(account.getChildFragmentManager(), "UPDATE_NAME_DIALOG_FRAGMENT");
        setText(update, R.id.name, "Pat Smith");
        click(update, R.id.submit);
        // The label changes once the server has taken the new name, and the stored user name
        // follows.
        AppRule.waitFor(() -> text(account, R.id.name).equals("Name: Pat Smith") ? true : null);
        assertEquals("Name: Pat Smith", text(account, R.id.name));
        assertEquals("Pat Smith", InitializeUtil.getUserName());
    }

    @Test
    public void addAndRemoveEmail() throws Exception {
        MyAccountDialogFragment account = account(registeredWithEmail());
        // With an email on the account, the email button offers removal instead of entry.
        click(account, R.id.email_button);
        Fragment remove = waitShown(account.getChildFragmentManager(), "REMOVE_EMAIL_DIALOG_FRAGMENT");
        click(remove, R.id.remove_email);
        // Polls until the stored user has no email, then one more round lets the profile hide its
        // email line.
        AppRule.waitFor(() -> InitializeUtil.hasUserEmail() ? null : true);
        AppRule.settle();
        // Removal stores the NO_EMAIL marker instead of clearing the field.
        assertEquals("NO_EMAIL", InitializeUtil.getEmail());
        assertEquals(View.GONE, account.getView().findViewById(R.id.emailView).getVisibility());
        assertNull(account.getChildFragmentManager().findFragmentByTag("REMOVE_EMAIL_DIALOG_FRAGMENT"));
    }

    @Test
    public void setPayPal() throws Exception {
        Fragment base = openAccount(app.lobby());
        signUp(base);
        MyAccountDialogFragment account = account(base);
        // Reads the stored payment setting through its own instance on the profile's context.
        DataInterface payPal = new DataInterfaceImpl(account.requireContext());
        click(account, R.id.payPalButton);
        Fragment enter = waitShown(account.getChildFragmentManager(), "ENTER_EMAIL_DIALOG_FRAGMENT");
        setText(enter, R.id.email, "pay@example.com");
        click(enter, R.id.submit);
        assertNotNull(AppRule.waitFor(() -> payPal.isPayPalSet() ? true : null));
        // Success closes the entry dialog.
        assertNull(account.getChildFragmentManager().findFragmentByTag("ENTER_EMAIL_DIALOG_FRAGMENT"));

        // Asked again, a saved PayPal address is dropped.
        click(account, R.id.payPalButton);
        // Checked right after the click's single round; no dialog is needed for this.
        assertFalse(payPal.isPayPalSet());
    }

    @Test
    public void logOutComesBackAsGuest() throws Exception {
        Fragment base = openAccount(app.lobby());
        signUp(base);
        // Kept to compare with the guest id issued after logging out.
        String registered = InitializeUtil.getUserId();
        logOut(base);
        assertTrue(InitializeUtil.isUserGuest());
        assertNotEquals(registered, InitializeUtil.getUserId());
        // Guests cannot enter an email, so the button is disabled.
        assertFalse(account(base).getView().findViewById(R.id.email_button).isEnabled());
    }

    @Test
    public void resetPassword() throws Exception {
        Fragment base = openAccount(app.lobby());
        signUp(base);
        String registered = InitializeUtil.getUserId();
        logOut(base);

        // The number's account refuses another password.
        Fragment mobile = connect(base, "other34");
        // Dismissing the error leaves the user a guest.
        click(waitShown(mobile.getChildFragmentManager(), "ERROR_DIALOG"), R.id.button);
        assertTrue(InitializeUtil.isUserGuest());

        click(mobile, R.id.forgotPassword);
        Fragment reset = screen(base, ResetPasswordFragment.class);
        // The reset screen opens with the local number already filled in.
        assertEquals("0101234", text(reset, R.id.phoneNumberInput));
        setText(reset, R.id.passInput, "other34");
        // The same action button id as on the connect screen moves on to the SMS step.
        click(reset, R.id.accountPasswordInputActionB);
        Fragment sms = waitShown(base.getChildFragmentManager(), "SMS_VERIFICATION_FRAGMENT");
        setText(sms, R.id.otp_view, app.server.verificationCode(NUMBER));
        click(sms, R.id.verify);
        Fragment good = waitShown(base.getChildFragmentManager(), "YOU_HAVE_JOINED");
        // A successful reset ends on the joined screen with a reset message instead of a welcome.
        assertEquals("Your password was successfully reset.", text(good, R.id.message));
        click(good, R.id.ok);
        assertNotNull(AppRule.waitFor(() -> account(base)));
        // The reset signs back into the account that signUp made, not into a new one.
        assertEquals(registered, InitializeUtil.getUserId());
        assertTrue(InitializeUtil.isUserMobileAuthorized());
    }

    /** Connect with mobile from the profile: the number and the password, then continue. */
    static Fragment connect(Fragment base, String password) throws InterruptedException {
        // On a guest profile the auth button opens AUTH_FRAGMENT, which offers connecting with
        // mobile.
        click(account(base), R.id.auth_button);
        click(waitShown(account(base).getChildFragmentManager(), "AUTH_FRAGMENT"), R.id.connectWithMobile);
        Fragment mobile = screen(base, ConnectWithMobileFragment.class);
        setText(mobile, R.id.areaCodeInput, "555");
        setText(mobile, R.id.phoneNumberInput, "0101234");
        setText(mobile, R.id.passInput, password);
        // Submits number and password; the server's answer decides what follows, an SMS screen for
        // a new number or an error for a wrong password.
        click(mobile, R.id.accountPasswordInputActionB);
        return mobile;
    }

    static Fragment enterNumber(Fragment base, String password) throws InterruptedException {
        connect(base, password);
        // The SMS screen is a child of the base fragment, not of the connect screen.
        return waitShown(base.getChildFragmentManager(), "SMS_VERIFICATION_FRAGMENT");
    }

    /** Enters the code the stand-in kept and goes through you-have-joined back to the profile. */
    void verify(Fragment base, Fragment sms) throws InterruptedException {
        setText(sms, R.id.otp_view, app.server.verificationCode(NUMBER));
        click(sms, R.id.verify);
        Fragment joined = waitShown(base.getChildFragmentManager(), "YOU_HAVE_JOINED");
        // id 0 takes the first text view of the screen.
        assertEquals("You have joined! Welcome aboard.", text(joined, 0));
        click(joined, R.id.youHaveJoinedB);
        // The profile must be resumed again before the caller goes on.
        assertNotNull(AppRule.waitFor(() -> account(base)));
    }

    @Test
    public void unfinishedSignUpGoesBackToItsCode() throws Exception {
        Fragment base = openAccount(app.lobby());
        // Cancelling the SMS step and closing the entry flow leave the sign-up unfinished.
        click(enterNumber(base, "secret12"), R.id.cancel);
        click(base, R.id.myAccountBaseCloseButton);
        // The auth button now reopens the SMS screen for the pending number instead of the sign-in
        // choices.
        click(screen(base, MyAccountDialogFragment.class), R.id.auth_button);
        verify(base, waitShown(base.getChildFragmentManager(), "SMS_VERIFICATION_FRAGMENT"));
        assertTrue(InitializeUtil.isUserMobileAuthorized());
    }

    @Test
    public void emailSentWhileAwayIsShownOnReturn() throws Exception {
        Fragment base = openAccount(app.lobby());
        signUp(base);
        MyAccountDialogFragment account = account(base);
        click(account, R.id.email_button);
        Fragment enter = waitShown(account.getChildFragmentManager(), "ENTER_EMAIL_DIALOG_FRAGMENT");
        setText(enter, R.id.email, "pat@example.com");
        // Clicked without settling, so the request is still out when the profile is paused.
        enter.getView().findViewById(R.id.submit).performClick();
        // The profile is paused, its presenter detached, before the answer comes.
        base.getChildFragmentManager().beginTransaction().setMaxLifecycle(account, Lifecycle.State.STARTED).commitNow();
        // About a second of rounds lets the answer arrive while the profile is paused.
        for (int i = 0; i < 20; i++) {
            AppRule.settle();
        }
        // The entry dialog closes even though the profile is paused.
        assertNull(account.getChildFragmentManager().findFragmentByTag("ENTER_EMAIL_DIALOG_FRAGMENT"));

        base.getChildFragmentManager().beginTransaction().setMaxLifecycle(account, Lifecycle.State.RESUMED).commitNow();
        // Resuming shows the sent notice the profile held back, under the same tag.
        Fragment sent = waitShown(account.getChildFragmentManager(), "ENTER_EMAIL_DIALOG_FRAGMENT");
        assertTrue(sent instanceof EmailSentDialogFragment);
        assertEquals("We just sent a verification link to pat@example.com. Please check your inbox.",
                text(sent, R.id.message));
    }

    @Test
    public void hostedSignInSetsTheAccount() throws Exception {
        LobbyActivity lobby = app.lobby();
        // What My Entries' log-in button calls.
        lobby.showLogIn();
        // The login page is a WebView somewhere in the newest dialog's window.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(app.server.address() + "/cognito/login?response_type=code&client_id=stand-in-client"
                + "&redirect_uri=zalvotix://cognito", shadowOf(page).getLastLoadedUrl());
        // The redirect with a code returns true, so the app handles it itself and starts a new
        // lobby.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zalvotix://cognito?code=pat"));

        // The started activity must be LobbyActivity, and it is opened so the sign-in can finish.
        app.follow(lobby, LobbyActivity.class);
        assertFalse(InitializeUtil.isUserGuest());
        // A hosted sign-in also gets the default name, Player followed by the id.
        assertEquals("Player " + InitializeUtil.getUserId(), InitializeUtil.getUserName());
    }

    /** A new mobile account through connect with mobile. */
    void signUp(Fragment base) throws InterruptedException {
        verify(base, enterNumber(base, "secret12"));
    }

    /**
     * Signs up, adds an email (an invalid one is refused first) and starts the app again, as after
     * following the mail's link; returns the account dialog opened from the new lobby.
     */
    Fragment registeredWithEmail() throws InterruptedException {
        Fragment base = openAccount(app.lobby());
        signUp(base);
        MyAccountDialogFragment account = account(base);
        click(account, R.id.email_button);
        Fragment enter = waitShown(account.getChildFragmentManager(), "ENTER_EMAIL_DIALOG_FRAGMENT");
        // An address without a domain suffix is refused on the field, and the dialog stays up.
        setText(enter, R.id.email, "pat@example");
        click(enter, R.id.submit);
        assertEquals("Please enter a valid email address.",
                String.valueOf(((TextView) enter.getView().findViewById(R.id.email)).getError()));
        assertTrue(enter.isResumed());
        setText(enter, R.id.email, "pat@example.com");
        click(enter, R.id.submit);
        // The sent notice replaces the entry dialog under the same tag, so the wait checks the
        // fragment's type.
        Fragment sent = AppRule.waitFor(() -> account.getChildFragmentManager()
                .findFragmentByTag("ENTER_EMAIL_DIALOG_FRAGMENT") instanceof EmailSentDialogFragment ? account
                .getChildFragmentManager().findFragmentByTag("ENTER_EMAIL_DIALOG_FRAGMENT") : null);
        assertEquals("We just sent a verification link to pat@example.com. Please check your inbox.",
                text(sent, R.id.message));
        click(sent, R.id.ok);
        // A new launch and lobby load the profile again with its email; the first lobby is not
        // used further.
        return openAccount(app.lobby());
    }

    /** Logs out through the account screen's confirmation. */
    static void logOut(Fragment base) throws InterruptedException {
        click(account(base), R.id.auth_button);
        // A registered profile's auth button asks for confirmation before logging out.
        click(waitShown(account(base).getChildFragmentManager(), "LOG_OUT_DIALOG_FRAGMENT"), R.id.log_out);
        // Polls until the email button turns disabled, which marks the guest state.
        AppRule.waitFor(() -> account(base).getView().findViewById(R.id.email_button).isEnabled() ? null : true);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth first with the view itself first: the first match wins, and null means there is
        // none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View avatar(RecyclerView avatars, int position) {
        // Measured and laid out at a fixed 800 by 480 so the holders of the first rows get bound;
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        avatars.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        avatars.layout(0, 0, 800, 480);
        return avatars.findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment openAccount(LobbyActivity lobby) throws InterruptedException {
        lobby.findViewById(R.id.lobby_account_button).performClick();
        // The account dialog is a fragment tagged MY_ACCOUNT in the lobby's manager; opening
        // counts as done only once its profile screen is resumed.
        Fragment base = waitShown(lobby.getSupportFragmentManager(), "MY_ACCOUNT");
        assertNotNull(AppRule.waitFor(() -> account(base)));
        return base;
    }

    /** The profile, once it is the resumed screen of the account dialog. */
    static MyAccountDialogFragment account(Fragment base) {
        Fragment f = base.getChildFragmentManager().findFragmentById(R.id.myAccountBaseContentContainer);
        // isResumed() filters out a profile that is still being added or replaced.
        return f instanceof MyAccountDialogFragment && f.isResumed() ? (MyAccountDialogFragment) f : null;
    }

    /** Waits for a screen of the type to be the resumed one of the account dialog. */
    static Fragment screen(Fragment base, Class<? extends Fragment> type) throws InterruptedException {
        Fragment screen = AppRule.waitFor(() -> {
            Fragment f = base.getChildFragmentManager().findFragmentById(R.id.myAccountBaseContentContainer);
            // The same test as account(), for any screen type.
            return type.isInstance(f) && f.isResumed() ? f : null;
        });
        assertNotNull(type.getSimpleName() + " is not shown", screen);
        return screen;
    }

    static Fragment waitShown(FragmentManager fm, String tag) throws InterruptedException {
        Fragment shown = AppRule.waitFor(() -> {
            Fragment f = fm.findFragmentByTag(tag);
            // Plain fragments need only be resumed; a DialogFragment also needs its dialog, whose
            // window holds its views.
            return f != null && f.isResumed()
                    && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() != null) ? f : null;
        });
        // Fails with the tag once the wait runs out, after about 15 s.
        assertNotNull(tag + " is not shown", shown);
        return shown;
    }

    static void click(Fragment f, int id) throws InterruptedException {
        f.getView().findViewById(id).performClick();
        // One round of sleep and idle runs the click's main-thread work; slower results need their
        // own waits.
        AppRule.settle();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void setText(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    /** The text of the view, or with id 0 the first text of the screen. */
    static String text(Fragment f, int id) {
        // id 0 reads the first text view, for example the greeting on the joined screen.
        return String.valueOf(((TextView) (id == 0 ? firstText(f.getView()) : f.getView().findViewById(id))).getText());
    }

    private static View firstText(View v) {
        // Buttons count too, being TextViews, so a button can be found ahead of a later label.
        if (v instanceof TextView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package net.zalvotix.androidresub.lobby.my.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screens, opened from the lobby's account button, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private static final String NUMBER = "+15550101234";

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void connectWithMobile() throws Exception {
        Fragment base = openAccount(app.lobby());
        Fragment sms = enterNumber(base, "secret12");
        assertEquals("We sent a text message to " + NUMBER + " with your verification code.", text(sms, R.id.message));

        String code = app.server.verificationCode(NUMBER);
        setText(sms, R.id.otp_view, code.equals("0000") ? "1111" : "0000");
        click(sms, R.id.verify);
        Fragment error = waitShown(sms.getChildFragmentManager(), "ERROR_DIALOG");
        assertEquals("That didn't work. Please check what you entered and try again.", text(error, R.id.message));
        click(error, R.id.button);
        assertTrue(InitializeUtil.isUserGuest());

        click(sms, R.id.resendSms);
        AppRule.waitFor(() -> sms.getView().findViewById(R.id.resendSms).isEnabled() ? null : true);
        assertTrue(text(sms, R.id.note).startsWith("Note: this can take a few minutes. Resend the code after"));

        verify(base, sms);
        assertFalse(InitializeUtil.isUserGuest());
        assertTrue(InitializeUtil.isUserMobileAuthorized());
    }

    static Fragment enterNumber(Fragment base, String password) throws InterruptedException {
        click(account(base), R.id.auth_button);
        click(waitShown(account(base).getChildFragmentManager(), "AUTH_FRAGMENT"), R.id.connectWithMobile);
        setText(base, R.id.areaCodeInput, "555");
        setText(base, R.id.phoneNumberInput, "0101234");
        setText(base, R.id.passInput, password);
        click(base, R.id.accountPasswordInputActionB);
        return waitShown(base.getChildFragmentManager(), "SMS_VERIFICATION_FRAGMENT");
    }

    /** Enters the code the stand-in kept and goes through you-have-joined back to the profile. */
    void verify(Fragment base, Fragment sms) throws InterruptedException {
        setText(sms, R.id.otp_view, app.server.verificationCode(NUMBER));
        click(sms, R.id.verify);
        Fragment joined = waitShown(base.getChildFragmentManager(), "YOU_HAVE_JOINED");
        assertEquals("You have joined! Welcome aboard.", text(joined, 0));
        click(joined, R.id.youHaveJoinedB);
        assertNotNull(AppRule.waitFor(() -> account(base)));
    }

    static Fragment openAccount(LobbyActivity lobby) throws InterruptedException {
        lobby.findViewById(R.id.lobby_account_button).performClick();
        Fragment base = waitShown(lobby.getSupportFragmentManager(), "MY_ACCOUNT");
        assertNotNull(AppRule.waitFor(() -> account(base)));
        return base;
    }

    /** The profile, once it is the resumed screen of the account dialog. */
    static MyAccountDialogFragment account(Fragment base) {
        Fragment f = base.getChildFragmentManager().findFragmentById(R.id.myAccountBaseContentContainer);
        return f instanceof MyAccountDialogFragment && f.isResumed() ? (MyAccountDialogFragment) f : null;
    }

    static Fragment waitShown(FragmentManager fm, String tag) throws InterruptedException {
        Fragment shown = AppRule.waitFor(() -> {
            Fragment f = fm.findFragmentByTag(tag);
            return f != null && f.isResumed()
                    && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() != null) ? f : null;
        });
        assertNotNull(tag + " is not shown", shown);
        return shown;
    }

    static void click(Fragment f, int id) throws InterruptedException {
        f.getView().findViewById(id).performClick();
        AppRule.settle();
    }

    static void setText(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    /** The text of the view, or with id 0 the first text of the screen. */
    static String text(Fragment f, int id) {
        return String.valueOf(((TextView) (id == 0 ? firstText(f.getView()) : f.getView().findViewById(id))).getText());
    }

    private static View firstText(View v) {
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

/*
 * Drives a prize claim through the real screens. Each test has the server award the device's user
 * a prize, then starts the app from the launch screen. Every helper takes the screen it leaves and
 * returns the one app.follow finds it started, so claimScreen, paymentType, ageVerification and
 * checkAge chain in that order. From the payment choice the tests branch into a coin credit, a
 * cash claim through address and confirm, an age refusal, or a refused address form. Balances and
 * prize lists are read back through Initialize.get(true) and polled until the server's change
 * shows.
 */
package net.zalvotix.androidresub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.LocalDate;

import gameserver.PrizeRoutes;
import net.zalvotix.androidresub.AppRule;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A prize the server's drawing gave the user, claimed from the app's start through each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PrizeClaimTest {

    /**
     * JUnit builds a new test instance, and so a new AppRule, for each test method; its server is
     * the one PrizeRoutes.award writes the prize into.
     */
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void prizeTakenAsCoinsIsCreditedAtOnce() throws Exception {
        // The award in claimScreen is 50 and 5000, which the claim screen shows as $50.00 and the
        // coin option as 5,000.
        ClaimPrizeActivity claim = claimScreen();
        assertEquals("$50.00", text(claim, R.id.prize_amount_label));
        PrizePaymentTypeActivity payment = paymentType(claim);
        assertEquals("5,000", text(payment, R.id.payment_check_amount));
        // The balance is taken before the coin choice so the credit can be checked as a
        // difference: a start of 1,000 must end at 6,000.
        long tokens = Initialize.get(true).getUser().getTokens();

        payment.findViewById(R.id.choose_check_lt).performClick();
        // The lambda gives null while the balance lags and true once it equals tokens + 5000; the
        // assert after it fails the test if the wait ended without that credit.
        AppRule.waitFor(() -> Initialize.get(true).getUser().getTokens() == tokens + 5000 ? true : null);
        assertEquals(tokens + 5000, Initialize.get(true).getUser().getTokens());
        // Once credited, the payment screen shows its completion holder and the user has no
        // unclaimed prize left.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.completed_facebook_post_holder).getVisibility());
        assertTrue(Initialize.get(true).getUser().getUnclaimedPrizes().isEmpty());
    }

    @Test
    public void cashClaimGoesThroughAddressAndConfirmAndIsListedInTransactions() throws Exception {
        // A birth date thirty years back is well past the age bar, so the age screen hands on to
        // the address form.
        AgeVerificationActivity age = ageVerification(paymentType(claimScreen()));
        GetAddressActivity address = checkAge(age, LocalDate.now().minusYears(30), GetAddressActivity.class);
        // The values go in fill's field order: name, street, city, state, zip code, email.
        fill(address, "Jo Winner", "1 Main St", "Springfield", "IL", "62701", "jo@example.com");
        // checkAddress is called directly, with a null View, to submit the form.
        address.checkAddress(null);

        // The confirm screen repeats the prize amount and the name and email typed into the form.
        ConfirmPaymentActivity confirm = app.follow(address, ConfirmPaymentActivity.class);
        assertEquals("$50.00", text(confirm, R.id.confirm_payment_prize_amount));
        assertEquals("Jo Winner", text(confirm, R.id.confirm_name));
        assertEquals("jo@example.com", text(confirm, R.id.confirm_email));
        confirm.findViewById(R.id.confirm_payment_submit).performClick();

        // Back from the congratulations screen returns to the lobby, where My entries leads on to
        // the transactions.
        PrizeCongratsActivity congrats = app.follow(confirm, PrizeCongratsActivity.class);
        congrats.onBackPressed();
        LobbyActivity lobby = app.follow(congrats, LobbyActivity.class);
        PrizeScreensTest.openMyEntries(lobby).findViewById(R.id.transition_btn).performClick();
        TransactionsActivity transactions = app.follow(lobby, TransactionsActivity.class);
        LinearLayout table = transactions.findViewById(R.id.transactions_table);
        // Child 0 of the table is not a transaction, so a count above 1 means the claim's row has
        // loaded; cells 1 and 2 of that row hold its description and amount.
        AppRule.waitFor(() -> table.getChildCount() > 1 ? true : null);
        LinearLayout row = (LinearLayout) table.getChildAt(1);
        assertEquals("Prize claimed by PAYPAL", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("50 DOLLARS", ((TextView) row.getChildAt(2)).getText().toString());

        // The day before holds none of them.
        transactions.previousDay(null);
        // A count of 1 means only the table's first child remains, with no transaction rows.
        AppRule.waitFor(() -> table.getChildCount() == 1 ? true : null);
        assertEquals(1, table.getChildCount());
    }

    @Test
    public void underThirteenIsTooYoungAndGoesBackUntilTheThirteenthBirthday() throws Exception {
        PrizePaymentTypeActivity payment = paymentType(claimScreen());
        // thirteen is the date thirteen years ago; a user born one day after it turns 13 tomorrow,
        // so the app sends them to the too-young screen.
        LocalDate thirteen = LocalDate.now().minusYears(13);
        TooYoungActivity tooYoung = checkAge(ageVerification(payment), thirteen.plusDays(1), TooYoungActivity.class);
        // Back from too-young returns to the payment choice as a new screen, so ageVerification
        // starts again from the one app.follow returns.
        tooYoung.onBackPressed();
        payment = app.follow(tooYoung, PrizePaymentTypeActivity.class);
        // Born exactly on that date, the user is 13 today and is let through to the address form.
        checkAge(ageVerification(payment), thirteen, GetAddressActivity.class);
    }

    @Test
    public void addressFormRefusesEmptyAndMalformedFields() throws Exception {
        // The name is left empty and the email has no dot after the at sign, while every other
        // field is filled.
        AgeVerificationActivity age = ageVerification(paymentType(claimScreen()));
        GetAddressActivity address = checkAge(age, LocalDate.now().minusYears(30), GetAddressActivity.class);
        fill(address, "", "1 Main St", "Springfield", "IL", "62701", "jo@example");
        address.checkAddress(null);
        AppRule.settle();
        // Only the fields that fail show their error: name and email do, city does not, and the
        // form's general message shows too.
        assertEquals(View.VISIBLE, address.findViewById(R.id.error_name).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.error_city).getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.error_email).getVisibility());
        assertEquals(View.VISIBLE, address.findViewById(R.id.error_message).getVisibility());
        // No started activity means the refused form stayed on screen.
        assertNull(shadowOf(address).getNextStartedActivity());
    }

    /** The server awards the device's user a prize; the app starts and the lobby announces it. */
    private ClaimPrizeActivity claimScreen() throws InterruptedException {
        // Robolectric plays a sound only when told what the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The prize goes to the device id the app will send, so the launch's initialize finds it;
        // "DAILY", 50 and 5000 give the $50.00 and 5,000 the tests check.
        PrizeRoutes.award(app.server, Initialize.getDeviceId(RuntimeEnvironment.getApplication()), "DAILY", 50, 5000);
        // setup takes the launch screen through create, start and resume; the lobby it opens then
        // opens the claim screen on its own.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return app.follow(app.follow(launch, LobbyActivity.class), ClaimPrizeActivity.class);
    }

    private PrizePaymentTypeActivity paymentType(ClaimPrizeActivity claim) throws InterruptedException {
        claim.findViewById(R.id.claim_prize_button).performClick();
        return app.follow(claim, PrizePaymentTypeActivity.class);
    }

    private AgeVerificationActivity ageVerification(PrizePaymentTypeActivity payment) throws InterruptedException {
        // The cash redemption tile leads to the age check before any address is asked.
        payment.findViewById(R.id.prize_payment_cash_redemption_paypal_tile).performClick();
        return app.follow(payment, AgeVerificationActivity.class);
    }

    /**
     * The class argument lets one helper land on GetAddressActivity or TooYoungActivity;
     * DatePicker months count from 0 and LocalDate's from 1, so March is set as 2.
     */
    private <T extends android.app.Activity> T checkAge(AgeVerificationActivity age, LocalDate born, Class<T> next)
            throws InterruptedException {
        ((DatePicker) age.findViewById(R.id.age_verification_birthdatedw))
                .updateDate(born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth());
        // The click goes to the continue button's holder view.
        age.findViewById(R.id.age_verification_continue_button_holder).performClick();
        return app.follow(age, next);
    }

    /**
     * Reads a TextView's text by id from an activity's layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * values must hold at least six entries, one per field in order; fewer throw
     * ArrayIndexOutOfBoundsException and extras are ignored.
     */
    private static void fill(GetAddressActivity address, String... values) {
        int[] fields = {R.id.form_first_last_name, R.id.form_address, R.id.form_city, R.id.form_state,
                R.id.form_zipcode, R.id.form_email};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) address.findViewById(fields[i])).setText(values[i]);
        }
    }
}

/*
 * Collects a prize winner's name, street address, city, state, zip code and email, shows the
 * amount of the selected unclaimed prize, and adjusts texts and images for PayPal or other payment
 * types. When an ADDRESS extra is present the fields are prefilled from it, and the zip field
 * accepts only letters and digits as they are typed. checkAddress validates every field into a
 * six-slot array and passes it on to ConfirmPaymentActivity along with the payment type, game id
 * and return activity. gameId, returnActivity and shouldShowScratchCardBoard are inherited, and
 * both the forward and the back path carry the scratch-card flag when that check requires it.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Pattern;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class GetAddressActivity extends BaseClaimPrizeActivity {

    private static final String TAG = "GetAddressActivity";
    private EditText zipCodeEt;
    /**
     * Holds the PAYMENTTYPE extra: "PAYPAL" selects the PayPal texts and images, any other value
     * selects the generic ones, and the value is forwarded unchanged to ConfirmPaymentActivity.
     */
    String paymentType;


    /**
     * Returns to the payment type choice with the same game id, adding the scratch-card flag only
     * when the inherited check asks for it.
     */
    @Override
    public void onBackPressed() {
        if (shouldShowScratchCardBoard()) {
            switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId);
        }
    }

    public void onBackPressed(View view) {
        onBackPressed();
    }

    private void initControls() {
        zipCodeEt = (EditText) findViewById(R.id.form_zipcode);
        final InputFilter filter = new InputFilter() {
            // Drops the whole inserted chunk if any of its characters is not a letter or digit,
            // because returning an empty string replaces the insertion and returning null keeps
            // it. For example, pasting "AB 12" inserts nothing because of the space.
            public CharSequence filter(final CharSequence source, final int start,
                                       final int end, final Spanned dest, final int dstart, final int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        zipCodeEt.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);
        initControls();
        Initialize initialize = Initialize.get(true);
        // Without initialize data or a user there is no prize to show, so the screen navigates
        // back straight away.
        if (initialize == null || initialize.getUser() == null) {
            onBackPressed();
        } else {
            try {
                // Starts from the first prize, and each unviewed prize then replaces it, so the
                // last unviewed one is shown. With A viewed, B unviewed and C unviewed it shows C,
                // and with all viewed it shows A. An empty list throws here, and the catch leaves
                // the amount text as it was.
                User.UnclaimedPrize unclaimedPrize = initialize.getUser().getUnclaimedPrizes().get(0);
                for (User.UnclaimedPrize current : initialize.getUser().getUnclaimedPrizes()) {
                    if (!current.viewed) {
                        unclaimedPrize = current;
                    }
                }
                if (unclaimedPrize != null) {
                    String cashValue = "$" + NumberUtils.commaSeparatedNumberWithDecimal(unclaimedPrize.cashValue);
                    ((TextView) findViewById(R.id.get_address_prize_amount)).setText(cashValue);
                }
            } catch (Exception e) {
                IOUtils.log(TAG, "error setting prize amount in get address page, showing nothing instead", e);
            }

            paymentType = getIntent().getStringExtra("PAYMENTTYPE");
            String[] address = getIntent().getStringArrayExtra("ADDRESS");
            // Refills the six entries in the same order checkAddress writes them: name, street,
            // city, state, zip code, email.
            if (address != null) {
                ((TextView) findViewById(R.id.form_first_last_name)).setText(address[0]);
                ((TextView) findViewById(R.id.form_address)).setText(address[1]);
                ((TextView) findViewById(R.id.form_city)).setText(address[2]);
                ((TextView) findViewById(R.id.form_state)).setText(address[3]);
                zipCodeEt.setText(address[4]);
                ((TextView) findViewById(R.id.form_email)).setText(address[5]);
            }
            // PayPal hides the check image and uses a PayPal email hint; every other type hides
            // the PayPal image and disclaimer instead.
            if (paymentType.equals("PAYPAL")) {
                ((TextView) findViewById(R.id.form_payment_time)).setText(R.string.get_address_paypal_delay);
                findViewById(R.id.claim_form_check_image).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.form_email)).setHint("Email address you use for PayPal");
            } else {
                ((TextView) findViewById(R.id.form_payment_time)).setText(R.string.get_address_other_delay);
                findViewById(R.id.claim_form_paypal_image).setVisibility(View.INVISIBLE);
                findViewById(R.id.paypal_disclaimer).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.form_email)).setHint("Email Address");
            }

            final View mainHolder = findViewById(R.id.main_holder);
            // Fitting waits for a layout pass so the holder has measured dimensions.
            mainHolder.post(new Runnable() {
                @Override
                public void run() {
                    LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
                }
            });

            final ImageView getAddressBackground = (ImageView) findViewById(R.id.get_address_background);
            String backgroundUrl = initialize.getData().getBackgroundImages().getBar_background();
            ImageLoader.create(getApplicationContext())
                    .getItemByUrl(getImageUrl(backgroundUrl))
                    .getImage(getAddressBackground);

        }
    }

    public void afterCreate() {

    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * All the check methods follow one pattern: on success the value is stored at address[i] and
     * the field's error marker is hidden; on failure the marker is shown and false is returned.
     * Here an empty field is the only failure.
     */
    boolean checkField(int viewId, int errorId, String[] address, int i) {
        String value = ((TextView) findViewById(viewId)).getText().toString();
        if (value.length() == 0) {
            findViewById(errorId).setVisibility(View.VISIBLE);
            return false;
        } else {
            address[i] = value;
            findViewById(errorId).setVisibility(View.GONE);
            return true;
        }
    }

    boolean checkZipCode(int viewId, int errorId, String[] address, int i) {
        final String value = ((TextView) findViewById(viewId)).getText().toString();
        // The star lets an empty zip code pass, while any character that is not a letter or digit,
        // such as a space or dash, makes it fail.
        if (!value.matches("^[a-zA-Z0-9]*$")) {
            findViewById(errorId).setVisibility(View.VISIBLE);
            return false;
        } else {
            address[i] = value;
            findViewById(errorId).setVisibility(View.GONE);
            return true;
        }
    }

    boolean checkFieldEmail(int viewId, int errorId, String[] address, int i) {
        String value = ((TextView) findViewById(viewId)).getText().toString();
        // An invalid email raises a dialog as well as the inline error marker.
        if (!isValidEmailAddress(value)) {
            showDialogNotCorrectEmail();
            findViewById(errorId).setVisibility(View.VISIBLE);
            return false;
        } else {
            address[i] = value;
            findViewById(errorId).setVisibility(View.GONE);
            return true;
        }
    }

    boolean checkNumbers(int viewId, int errorId, String[] address, int i) {
        String value = ((TextView) findViewById(viewId)).getText().toString();
        // String.matches applies the pattern to the whole value, so it must be one or more digits
        // and nothing else.
        if (!value.matches("^[0-9]+")) {
            findViewById(errorId).setVisibility(View.VISIBLE);
            return false;
        } else {
            address[i] = value;
            findViewById(errorId).setVisibility(View.GONE);
            return true;
        }
    }

    void showDialogNotCorrectEmail() {
        // Uses the inherited currentActivity and shows nothing if it is finishing; the accept
        // button does nothing beyond the dialog's own dismissal.
        final Activity act = currentActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!act.isFinishing()) {
                    new AlertDialog.Builder(act)
                            .setTitle("Error")
                            .setMessage("Incorrect email!")
                            .setNegativeButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                }
            }
        });

    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        return Pattern.compile(ePattern).matcher(email).matches();
    }

    public void checkAddress(View view) {
        String[] address = new String[6];
        // The non-short-circuit & runs every check, so all invalid fields show their markers at
        // once instead of stopping at the first failure. All six slots of address are filled only
        // when every check passes.
        if (checkField(R.id.form_first_last_name, R.id.error_name, address, 0) &
                checkField(R.id.form_address, R.id.error_address, address, 1) &
                checkField(R.id.form_city, R.id.error_city, address, 2) &
                checkField(R.id.form_state, R.id.error_state, address, 3) &
                checkZipCode(R.id.form_zipcode, R.id.error_zipcode, address, 4) &
                checkFieldEmail(R.id.form_email, R.id.error_email, address, 5)
                ) {
            findViewById(R.id.error_message).setVisibility(View.INVISIBLE);
            // Both branches forward the same data; the scratch-card flag is added only when the
            // inherited check requires it.
            if (shouldShowScratchCardBoard()) {
                switchActivity(ConfirmPaymentActivity.class,
                        "PAYMENTTYPE", paymentType,
                        "ADDRESS", address,
                        RETURN_ACTIVITY, returnActivity,
                        "_game_id_", gameId,
                        "SHOW_SCRATCH_CARD_BOARD", true);
            } else {
                switchActivity(ConfirmPaymentActivity.class,
                        "PAYMENTTYPE", paymentType,
                        "ADDRESS", address,
                        RETURN_ACTIVITY, returnActivity,
                        "_game_id_", gameId);
            }

        } else {
            // The general error message appears alongside the per-field markers that the checks
            // have already shown.
            findViewById(R.id.error_message).setVisibility(View.VISIBLE);
        }
    }
}

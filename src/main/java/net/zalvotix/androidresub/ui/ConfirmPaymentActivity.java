package net.zalvotix.androidresub.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.SubmitPrizeInfo;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Shows the six fields collected by GetAddressActivity (0 name, 1 address, 2 city, 3 state, 4 zip,
 * 5 email). Confirming submits them for the prize with PAYMENTTYPE as the prize name and then
 * opens PrizeCongratsActivity; editing goes back to GetAddressActivity with the fields filled in.
 */
public class ConfirmPaymentActivity extends BaseClaimPrizeActivity {
    private static final String TAG = "ConfirmPaymentActivity";

    private String paymentType;
    private String[] address;
    private User.UnclaimedPrize prize;
    /** Set on the first confirm tap so the claim is submitted only once. */
    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        paymentType = getIntent().getStringExtra("PAYMENTTYPE");
        address = getIntent().getStringArrayExtra("ADDRESS");

        findViewById(R.id.confirm_payment_edit).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.confirm_payment_submit).setOnClickListener(view -> confirmPayment());

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    /**
     * Leaves for the lobby when there is no unclaimed prize. Like the other claim screens it takes
     * the last unviewed prize, or the first one if all were viewed.
     */
    public void afterCreate() {
        Initialize initialize = Initialize.get(true);
        if (initialize.getUser().getUnclaimedPrizes().isEmpty()) {
            switchActivity(LobbyActivity.class);
            return;
        }
        prize = initialize.getUser().getUnclaimedPrizes().get(0);
        for (User.UnclaimedPrize current : initialize.getUser().getUnclaimedPrizes()) {
            if (!current.viewed) {
                prize = current;
            }
        }

        ((TextView) findViewById(R.id.confirm_payment_prize_amount)).setText("$" + NumberUtils.commaSeparatedNumberWithDecimal(prize.cashValue));
        ((TextView) findViewById(R.id.confirm_payment_type)).setText(paymentType);
        ((TextView) findViewById(R.id.confirm_name)).setText(address[0]);
        ((TextView) findViewById(R.id.confirm_address)).setText(address[1]);
        ((TextView) findViewById(R.id.confirm_city)).setText(address[2]);
        ((TextView) findViewById(R.id.confirm_state)).setText(address[3]);
        ((TextView) findViewById(R.id.confirm_zipcode)).setText(address[4]);
        ((TextView) findViewById(R.id.confirm_email)).setText(address[5]);

        final ImageView background = (ImageView) findViewById(R.id.confirm_payment_background);
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(initialize.getData().getBackgroundImages().getBar_background()))
                .getImage(background);

        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
    }

    /**
     * The claim runs off the UI thread; the congrats screen opens once it returns, whatever the
     * server answered.
     */
    private void confirmPayment() {
        if (submitted) {
            return;
        }
        submitted = true;
        final String prizeId = prize.prizeId;
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                SubmitPrizeInfo.claimPrize(ConfirmPaymentActivity.this, prizeId, paymentType, address);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (shouldShowScratchCardBoard()) {
                    switchActivity(PrizeCongratsActivity.class, RETURN_ACTIVITY, returnActivity,
                            "_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
                } else {
                    switchActivity(PrizeCongratsActivity.class, RETURN_ACTIVITY, returnActivity,
                            "_game_id_", gameId);
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back to the form with the same values, which GetAddressActivity reads from "ADDRESS".
        if (shouldShowScratchCardBoard()) {
            switchActivity(GetAddressActivity.class, "PAYMENTTYPE", paymentType, "ADDRESS", address,
                    RETURN_ACTIVITY, returnActivity, "_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(GetAddressActivity.class, "PAYMENTTYPE", paymentType, "ADDRESS", address,
                    RETURN_ACTIVITY, returnActivity, "_game_id_", gameId);
        }
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

/*
 * Shows the prize payment choice screen for one of the user's unclaimed prizes, with a token
 * (check) tile and a cash (PayPal) tile. afterCreate picks the prize and fills in images, amounts,
 * the drawing date and the deadline, and hides the cash tile when the client settings allow only
 * coin or token payouts. Taps reach onClick, which calls chooseCheck or choosePaypal. Both are
 * guarded by the shared chosenPaymentMethod flag, so only the first choice takes effect. The token
 * path claims the prize on a worker thread and then calls showFacebookCompletion, while the cash
 * path moves to AgeVerificationActivity with PAYMENTTYPE set to PAYPAL.
 */
package net.zalvotix.androidresub.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.SubmitPrizeInfo;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class PrizePaymentTypeActivity extends BaseClaimPrizeActivity implements View.OnClickListener {
    private static final String TAG = "PrizePaymentTypeActivity";

    public static PrizePaymentTypeActivity In = new PrizePaymentTypeActivity();

    /**
     * Assigned in afterCreate and later read by the claim tasks, the confirmation dialog and the
     * type check in choosePaypal; it stays null if afterCreate returned early.
     */
    User.UnclaimedPrize prize;

    /**
     * Set by the first tap on either tile and reset only when the INSTANT confirmation dialog is
     * cancelled, so any later taps are ignored.
     */
    private boolean chosenPaymentMethod = false;

    /**
     * Request code for the share chooser that shareFacebook starts with startActivityForResult.
     */
    private static final int SHARE_REQUEST_CODE = 18;
    /**
     * Runs only from onCreate, after the layout is set and Initialize.get(true) has been checked
     * as non-null, because every step reads that data.
     */
    public void afterCreate() {
        ImageView imageViewPayBack = (ImageView) findViewById(R.id.payment_type_background);
        String background = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        String backgroundUrl = getImageUrl(background);
        ImageLoader.create(getApplicationContext()).getItemByUrl(backgroundUrl).getImage(imageViewPayBack);

        // With no unclaimed prizes it goes to the lobby and returns before prize is assigned, so
        // nothing below runs on an empty list.
        if (Initialize.get(true).getUser().getUnclaimedPrizes().size() <= 0) {
            switchActivity(LobbyActivity.class);
            return;
        }

        // the last unviewed prize wins; otherwise the first one
        prize = Initialize.get(true).getUser().getUnclaimedPrizes().get(0);
        for (User.UnclaimedPrize p : Initialize.get(true).getUser().getUnclaimedPrizes()) {
            if (!p.viewed) {
                prize = p;
            }
        }

        String paypalImage = Initialize.get(true).getData().getGraphicById("winner_paypal_image");
        String paypalImageurl = getImageUrl(paypalImage);
        ImageLoader.create(getApplicationContext())
                .getItemById(paypalImage, "pr_paypal")
                .getItemByUrl(paypalImageurl)
                .getImage((ImageView) findViewById(R.id.prize_payment_left_image));

        TextView tvCheckAmount = (TextView)findViewById(R.id.payment_check_amount);
        tvCheckAmount.setText(NumberUtils.commaSeparatedNumber(prize.tokenValue));

        TextView tvPayPalAmount = (TextView)findViewById(R.id.payment_paypal_amount);
        // The cash value is inserted into the payment_type_paypal_amount format string, while the
        // check tile shows tokenValue through NumberUtils.commaSeparatedNumber.
        tvPayPalAmount.setText(String.format(getString(R.string.payment_type_paypal_amount), prize.cashValue));

        String rightPrizeImage = Initialize.get(true).getData().getGraphicById("winner_coin_image_android");
        String rightPrizeImageUrl = getImageUrl(rightPrizeImage);
        ImageLoader.create(getApplicationContext())
                .getItemById(rightPrizeImage, "pr_coins_android")
                .getItemByUrl(rightPrizeImageUrl)
                .getImage((ImageView) findViewById(R.id.prize_payment_right_image));

        // If either setting is on, the cash tile and its separator are set to GONE, so only the
        // token choice can be tapped.
        if (Initialize.get(true).getData().getClientSettings().isCoinBasedInstantWin() || Initialize.get(true).getData().getClientSettings().isTokensOnlyPayout()) {
            findViewById(R.id.prize_payment_or_separator).setVisibility(View.GONE);
            findViewById(R.id.prize_payment_cash_redemption_paypal_tile).setVisibility(View.GONE);
        }

        // Locale.US keeps the day and month abbreviations in English whatever the device locale
        // is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM d, yyyy", Locale.US);

        AutoResizeTextView dateLabel = (AutoResizeTextView) findViewById(R.id.payment_date_label);
        if (dateLabel != null)
            dateLabel.setText(getString(R.string.prize_payment_drawing_date, dateFormat.format(new Date(prize.drawingDate * 1000L))) + "    Claim ID: " + prize.claimId);

        AutoResizeTextView deadlineLabel = (AutoResizeTextView) findViewById(R.id.payment_deadline_label);
        // Skipped when the layout has no such view; the count is shown in yellow through the font
        // tag, and the word is "day" only when daysRemaining is exactly 1 (so 0 gives "0 days").
        if (deadlineLabel != null)
            deadlineLabel.setText(Html.fromHtml(String.format("You have <font color='yellow'>%d</font> %s remaining to claim your prize:", prize.daysRemaining, prize.daysRemaining == 1 ? "day" : "days")), TextView.BufferType.SPANNABLE);

        final View holder = findViewById(R.id.main_holder);
        // Posted so the fit runs after layout, when the holder has its measured size.
        holder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_payment_type);

        // Listeners are attached before the Initialize check, so they are set even on the path
        // that switches to LaunchActivity.
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.prize_payment_cash_redemption_paypal_tile).setOnClickListener(this);
        findViewById(R.id.choose_check_lt).setOnClickListener(this);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        }
        else {
            afterCreate();
        }
    }

    @Override
    public void onBackPressed() {
        // When the incoming intent asked for the scratch card board, that flag takes priority;
        // otherwise the FORCE_BACK_TO_LOBBY_FLAG value (false by default) is passed back to
        // ClaimPrizeActivity.
        boolean showScratchCardBoard = getIntent().getBooleanExtra("SHOW_SCRATCH_CARD_BOARD", false);

        if(showScratchCardBoard){
            switchActivity(ClaimPrizeActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
        }
        else {
            switchActivity(ClaimPrizeActivity.class, "FORCE_BACK_TO_LOBBY_FLAG", getIntent().getBooleanExtra("FORCE_BACK_TO_LOBBY_FLAG", false));
        }
    }

    @Override
    public void logPageView() {
        // Sends one screen-view hit under this screen name through the app tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("PrizePaymentTypeActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Acts only on the first choice and never clears the flag, so a second tap cannot start a
     * second claim.
     */
    private void chooseCheck() {
        if (!chosenPaymentMethod) {
            chosenPaymentMethod = true;
            showShareFacebook();
        }
    }

    /**
     * Claims the prize as TOKENS with seven empty address fields on a background thread, then
     * calls showFacebookCompletion on the UI thread once the request returns.
     */
    public void showShareFacebook(){
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {
                String[] address = new String[] {"", "", "", "", "", "", ""};

                SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", address);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showFacebookCompletion();
            }
        }.execute();
        }

    /**
     * INSTANT prizes get a confirmation dialog that offers coins or cash, while other prize types
     * go straight to age verification for the cash payout.
     */
    private void choosePaypal() {
        if (!chosenPaymentMethod) {
            chosenPaymentMethod = true;

            if (prize.type.equals("INSTANT")) {
                new AlertDialog.Builder(PrizePaymentTypeActivity.this)
                        .setTitle("Are you sure?")
                        .setMessage(Initialize.get(true).getData().getMessages().getTakeCoinsWinMessage().replace("%@", NumberUtils.commaSeparatedNumber(prize.tokenValue)))
                        .setPositiveButton("Take Coins", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same token claim and follow-up as showShareFacebook.
                                new AsyncTask<Object, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Object... params) {
                                        String[] address = new String[] {"", "", "", "", "", "", ""};

                                        SubmitPrizeInfo.claimPrize(PrizePaymentTypeActivity.this, prize.prizeId, "TOKENS", address);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        showFacebookCompletion();
                                    }
                                }.execute();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or an outside tap cancels the dialog and clears the flag,
                                // so the user can pick again; both buttons leave it set.
                                chosenPaymentMethod = false;
                            }
                        })
                        .setNeutralButton("Take Cash", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The SHOW_SCRATCH_CARD_BOARD extra is added only when
                                // shouldShowScratchCardBoard() returns true; PAYMENTTYPE is always
                                // PAYPAL.
                                if(shouldShowScratchCardBoard()) {
                                    switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL", "SHOW_SCRATCH_CARD_BOARD", true);
                                }
                                else {
                                    switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
                                }
                            }
                        }).create().show();
            } else {
                // Same routing as the dialog's Take Cash button, without asking first.
                if(shouldShowScratchCardBoard()) {
                    switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL", "SHOW_SCRATCH_CARD_BOARD", true);
                }
                else {
                    switchActivity(AgeVerificationActivity.class, "PAYMENTTYPE", "PAYPAL");
                }
            }
        }
    }


    /**
     * Click handler that leaves the share step for the lobby.
     */
    public void endFacebookShare(View view) {
        returnToLobby(view);
    }


    /**
     * Reports a WINNERFB/SHARE click with the share image id, then opens a system share chooser
     * with the cash share text.
     */
    public void shareFacebook(View view) {
        OneShotIntentService.sendActionToService(this, new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE", Initialize.get(true).getData().getGraphicById("facebook_share_win_image")));

        String shareString = InitializeUtil.getCashShareText();

        // With empty share text no chooser opens, but the completion panel below is still hidden.
        if(!TextUtils.isEmpty(shareString)) {
            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType("text/plain");
            shareInt.putExtra(Intent.EXTRA_TEXT, shareString);
            Intent shareIntent = Intent.createChooser(shareInt, "Share via");
            startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        }

        findViewById(R.id.completed_facebook_post_holder).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The close button and any other unmatched view fall to the default case and return to the
        // lobby.
        switch (v.getId()) {
            case R.id.prize_payment_cash_redemption_paypal_tile:
                choosePaypal();
                break;
            case R.id.choose_check_lt:
                chooseCheck();
                break;
            default:
                returnToLobby(v);
        }
    }
}

/*
 * Shows the won prize with falling confetti and a fireworks sound, and leads on to payment.
 * onCreate may go straight to the lobby on the scratch-card or force-back flag. Otherwise it
 * inflates the layout, and afterCreate picks an unviewed prize, labels it in coins or dollars and
 * starts the sound. onResume schedules confettiAnimation on the shared handler, which reposts
 * itself every 50 ms until the activity is finishing. onPause removes it and onStop releases the
 * player.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class ClaimPrizeActivity extends BaseClaimPrizeActivity {

    public static final String FORCE_BACK_TO_LOBBY_FLAG = "FORCE_BACK_TO_LOBBY_FLAG";

    private static final String TAG = "ClaimPrizeActivity";
    /**
     * Created in afterCreate, then released and set to null in onStop.
     */
    MediaPlayer fireworksMusicPlayer;
    private Handler handler = new Handler();
    /**
     * Self-rescheduling runnable that adds one confetti piece per run; init stores the activity
     * and returns the runnable so it can be chained on the field initializer.
     */
    private Runnable confettiAnimation = new Runnable() {

        ClaimPrizeActivity activity;

        public Runnable init(ClaimPrizeActivity activity) {
            this.activity = activity;
            return this;
        }

        @Override
        public void run() {
            final RelativeLayout frame = (RelativeLayout) activity
                    .findViewById(R.id.claim_prize_animation_frame);

            // Picks winner_confetti1 to winner_confetti10: Math.random()*10 is below 10, so
            // truncating after +1 gives 1 to 10.
            int confettiFrame = (int) ((Math.random() * 10) + 1);

            int idx = getResources().getIdentifier("winner_confetti" + confettiFrame,
                    "drawable", activity.getPackageName());

            final ImageView small = new ImageView(activity);

            ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(idx).getImage(small);

            DisplayMetrics dis = DisplayUtils.getMetrics(activity);

            // Each piece is a square a fifth of the screen width, for example 216 px on a 1080 px
            // wide screen.
            final RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(dis.widthPixels / 5,
                    dis.widthPixels / 5);
            small.setLayoutParams(par);

            // We want a hole for the prize button

            LinearLayout prizeButton = ((LinearLayout) activity.findViewById(R.id.claim_prize_button));

            int[] buttonPos = new int[2];

            prizeButton.getLocationInWindow(buttonPos);

            int copy_width = (int) (activity.getPixelsInDPs(32.0f));

            int left = 0;
            int right = 0;
            // Re-rolls the start and end x until neither lies within copy_width of the prize
            // button's horizontal span, leaving a gap over the button. The end drifts up to 20
            // units either side of the start.
            do {
                left = activity.getPixelsInDPs((int) (Math.random() * dis.widthPixels));
                right = left + activity.getPixelsInDPs((int) ((Math.random() * 40) - 20));
            } while ((left + copy_width > buttonPos[0] && left - copy_width < buttonPos[0]
                    + prizeButton.getWidth())
                    || (right + copy_width > buttonPos[0] && right - copy_width < buttonPos[0]
                    + prizeButton.getWidth()));

            // A negative top margin of one piece height starts the piece just above the frame.
            par.setMargins(0, -dis.widthPixels / 5, 0, 0);
            small.setLayoutParams(par);

            frame.addView(small);

            ObjectAnimator trans_x_prop = ObjectAnimator.ofFloat(small,
                    ImageView.TRANSLATION_X, left, right);

            ObjectAnimator trans_y_prop = ObjectAnimator.ofFloat(small,
                    ImageView.TRANSLATION_Y, activity.getPixelsInDPs(-80.0f),
                    activity.getPixelsInDPs(dis.heightPixels));

            ObjectAnimator rotation_prop = ObjectAnimator.ofFloat(small,
                    ImageView.ROTATION, 0, (float) (Math.random() * 90) - 45);

            AnimatorSet s = new AnimatorSet();

            // Each piece falls for 2 to 5 seconds.
            s.setDuration((long) (2000 + Math.random() * 3000));
            s.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    // ignore

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each piece removes itself when its fall ends, so the frame does not keep
                    // collecting views.
                    frame.removeView(small);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    //ignore

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    //ignore

                }
            });
            s.playTogether(trans_x_prop, trans_y_prop, rotation_prop);

            s.start();

            // Stops reposting once the activity is finishing; onPause also clears any pending run.
            if (!isFinishing()) {
                handler.postDelayed(this, 50);
            }

        }
    }.init(ClaimPrizeActivity.this);

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.zalvotix.androidresub.ui.BaseClaimPrizeActivity#logPageView()
     */
    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication())
                .getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // The redirect flags are checked before setContentView, so a redirect never inflates the
        // layout.
        if (getIntent().getBooleanExtra("SHOW_SCRATCH_CARD_BOARD", false)) {
            switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
            return;
        }

        if (getIntent().getBooleanExtra(FORCE_BACK_TO_LOBBY_FLAG, false)) {
            switchActivity(LobbyActivity.class);
            return;
        }

        setContentView(R.layout.activity_claim_prize);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }

    }

    public void afterCreate() {
        // With no unclaimed prizes there is nothing to show, so it goes to the lobby.
        if (Initialize.get(true).getUser().getUnclaimedPrizes().size() <= 0) {
            switchActivity(LobbyActivity.class);
            return;
        }

        // TODO: Return the correct unclaimed prize
        User.UnclaimedPrize prize = null;
        // The loop never breaks, so it keeps the last unviewed prize rather than the first.
        for (User.UnclaimedPrize u : Initialize.get(true).getUser().getUnclaimedPrizes()) {
            if (!u.viewed) {
                prize = u;
            }
        }
        if (prize == null) {
            switchActivity(LobbyActivity.class);
            return;
        }

        // Shown in coins when an INSTANT prize is coin-based or every payout is in tokens,
        // otherwise in dollars with decimals.
        if ((prize.type.equals("INSTANT") && Initialize.get(true).getData().getClientSettings().isCoinBasedInstantWin()) ||
                Initialize.get(true).getData().getClientSettings().isTokensOnlyPayout()) {
            ((TextView) findViewById(R.id.prize_amount_label)).setText(""
                    + NumberUtils.commaSeparatedNumber(prize.tokenValue) + " Coins");
        } else {
            ((TextView) findViewById(R.id.prize_amount_label)).setText("$"
                    + NumberUtils.commaSeparatedNumberWithDecimal(prize.cashValue));
        }

        final View holder = findViewById(R.id.claim_prize_animation_frame);
        holder.post(new Runnable() {

            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);

            }
        });

        // Started at once when sound effects are on; the prepared listener set below also calls
        // start.
        fireworksMusicPlayer = MediaPlayer.create(ClaimPrizeActivity.this, R.raw.fireworks);

        fireworksMusicPlayer.setLooping(false);
        fireworksMusicPlayer.setVolume(0.5f, 0.5f);
        if (Initialize.get(true).isSoundEffectsEnabled()) {
            fireworksMusicPlayer.start();
        }

        fireworksMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();

            }
        });

    }

    /**
     * Back always goes to the lobby, ignoring the return destination.
     */
    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(confettiAnimation);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (fireworksMusicPlayer != null) {
            fireworksMusicPlayer.release();
            fireworksMusicPlayer = null;
        }

        super.onStop();
    }

    /**
     * Passes the return destination and game ID on; unlike returnToPaymentType it never adds the
     * scratch card flag.
     */
    public void goToPayment(View view) {

        switchActivity(PrizePaymentTypeActivity.class, RETURN_ACTIVITY, returnActivity,
                "_game_id_", gameId);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The first confetti run starts 250 ms after each resume.
        handler.postDelayed(confettiAnimation, 250l);
    }

}

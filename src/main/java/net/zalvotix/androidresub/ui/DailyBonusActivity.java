/*
 * Runs the daily bonus screen. It lays out the prize wheel and may show a new-user bonus popup. It
 * then plays a claim explosion for any extra bonus, slides the wheel in and spins it once for each
 * entry in the bonus's spin list. At the end it records the claim and opens the rewards dialog.
 * Control moves through onCreate and afterCreate (layout), onStart and onResume (popup),
 * completePopup, displaySpin, repeated doSpin calls and doFinal, all sharing the DailyBonus read
 * from the launching intent. The isStart and isComplete flags keep early stages from running
 * twice, while spinIndex and spinCurrentPosition keep the wheel's place between spins.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.dialogs.DailyBonusRewardsDialog;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

import org.joda.time.LocalDateTime;

/**
 * Also serves as the rewards dialog's callback, receiving buySpinAgain and endBonus from it.
 */
public class DailyBonusActivity extends SlotsActivity implements DailyBonusRewardsDialog.DailyBonusRewardsDialogCallback {
    /**
     * Intent key of the Parcelable DailyBonus read in onStart; if the extra is absent the screen
     * backs out.
     */
    public static final String DAILY_BONUS_PARAM = "DAILY_BONUS_PARAM";
    /**
     * Passed to the popup display and dismissal calls, and used as the wait in milliseconds after
     * a claim explosion before displaySpin runs.
     */
    public static final int EXPLOSION_ANIMATION_DURATION = 1000;
    private static final String TAG = "DailyBonusActivity";

    private AnalyticsProvider analyticsProvider;
    private DailyBonus mBonusData;
    /**
     * Spin value the wheel last stopped on; the next spin animates from this value times 20, so
     * the wheel continues from where it rests.
     */
    private int spinCurrentPosition;
    /**
     * Position in getBonusSpins of the spin to run next; it advances only after a spin ends and
     * another entry remains.
     */
    private int spinIndex;

    public DailyBonusActivity() {
    }

    /**
     * Sends open-screen analytics, loads the wheel's value image, then sizes the wheel through
     * nested post calls. Each post waits until the earlier view has been laid out, so getHeight
     * and getWidth return measured sizes rather than zero.
     */
    public void afterCreate() {
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("openDlyBns", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

        InstrumentedUtil.trackLeanplum("Wheel Spin");

        InitializationData id = Initialize.get(true).getData();

        String wheelTextImageName = id.getGraphicById("wheel_text_image_2");
        String wheelTextImageUrl = getImageUrl(id.getBonusWheelValuesImage());

        final ImageView wheelText = (ImageView) findViewById(R.id.bonus_wheel_text);
        // If loading the wheel image throws, the error is logged and the player is sent to the
        // lobby instead of seeing a wheel without values.
        try {
            ImageLoader.create(getApplicationContext()).getItemById(Client.removeFolders(wheelTextImageName), "bonus_wheel_text")
                    .getItemByUrl(wheelTextImageUrl).getImage(wheelText);
        } catch (Throwable t) {
            Log.e(TAG, t.toString());
            switchActivity(LobbyActivity.class);
        }

        final ImageView wheelBackground = (ImageView) findViewById(R.id.bonus_wheel_background);

        final FrameLayout wheelHolder = (FrameLayout) findViewById(R.id.wheel_holder);
        final RelativeLayout bonusSlider = (RelativeLayout) findViewById(R.id.bonus_slider);

        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(() -> {
            LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            bonusSlider.post(() -> wheelText.post(() -> {
                // The slider keeps a width-to-height ratio of 2.0723: a slider 300 px tall becomes
                // 621 px wide after the int cast.
                float wheelSliderRatio = 2.0723F;
                bonusSlider.getLayoutParams().width = (int) ((float) findViewById(R.id.bonus_slider).getHeight() * wheelSliderRatio);
                bonusSlider.requestLayout();

                // Posted again so the wheel views are measured after the slider's new width has
                // been applied.
                bonusSlider.post(() -> {
                    wheelText.post(() -> {
                        // Makes the text image and the background square by giving each a height
                        // equal to its width.
                        wheelText.getLayoutParams().height = wheelText.getWidth();
                        wheelBackground.getLayoutParams().height = wheelBackground.getWidth();

                        wheelText.requestLayout();
                    });

                    // The top margin is 13% of the wheel holder's grandparent height, for example
                    // 130 px for a 1000 px container.
                    float topMargin = 0.13f;
                    ((LinearLayout.LayoutParams) wheelHolder.getLayoutParams()).topMargin = (int) ((float) ((RelativeLayout) wheelHolder.getParent().getParent()).getHeight() * topMargin);

                    wheelHolder.requestLayout();
                    ((FrameLayout.LayoutParams) bonusSlider.getLayoutParams()).leftMargin = ((FrameLayout) bonusSlider.getParent()).getWidth();
                    ((FrameLayout) bonusSlider.getParent()).setVisibility(View.VISIBLE);
                });
            }));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bonus);
        this.analyticsProvider = AnalyticsProvider.get((Application) this.getApplicationContext());

        // Resets the run-once guards used by onStart and completePopup for this instance.
        isStart = false;
        isComplete = false;

        // Without initialization data the wheel cannot be built, so the screen falls back to the
        // launch screen.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }


    @Override
    public void logPageView() {
        // Reports a screen view named after this screen to the app tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("DailyBonusActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground; the guard makes the intent read and the
        // first step happen only once.
        if (isStart) return;
        isStart = true;
        mBonusData = getIntent().getParcelableExtra(DAILY_BONUS_PARAM);

        // No bonus data means nothing to show, so the screen backs out. With no new-user image
        // there is no popup and the flow goes straight to completePopup; otherwise onResume shows
        // the popup.
        if (mBonusData == null) {
            onBackPressed();
        } else if (mBonusData.getNewUserBonusImageName() == null) {
            completePopup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("dlBnsRsm", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        // Shows the new-user popup, whose dismissal leads to completePopup. Clearing the image
        // name afterwards stops later resumes from showing it again.
        if (mBonusData.getNewUserBonusImageName() != null) {
            LobbyPopup lobbyPopup = new LobbyPopup();
            lobbyPopup.setImageName(mBonusData.getNewUserBonusImageName());
            lobbyPopup.setAnimations(mBonusData.getNewUserAnimations());
            lobbyPopup.setCampaignName("dailyBonus");
            displayPopUp(lobbyPopup, this::completePopup, EXPLOSION_ANIMATION_DURATION);
            mBonusData.setNewUserBonusImageName(null);
        }
    }

    @Override
    protected void onPause() {
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("dlBnsPause", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending auto-spin and final-step callbacks so they do not run after the activity
        // is destroyed.
        tempHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Click handler for the popup's close control; the dismissal continues to completePopup.
     */
    public void closeDailyBonusPopup(View v) {
        dismissNewsPopup(this::completePopup, EXPLOSION_ANIMATION_DURATION);
    }

    // After popup is dismissed/continue if no popup options
    boolean isStart = false;
    /**
     * isComplete makes completePopup act once, even though it can be reached from onStart, the
     * popup callback and the close handler.
     */
    boolean isComplete = false;

    @Override
    protected void animateExplosion(ExplosionType kind, final FrameLayout holderFrame) {
        // The explosion area is 750 dp converted to pixels for this screen.
        int size = WindowsUtils.getPixelsInDPs(this, 750);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the explosion's views when it ends so repeated explosions do not pile up
                // in the shared holder frame.
                holderFrame.removeAllViews();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        StWAnimationsUtils.animateExplosion(kind, holderFrame, animatorListener, size);
    }

    /**
     * If the bonus carries new-user entries, tokens, scratch or free spins, plays the claim sound
     * and one explosion for the first positive kind, in that order. It then waits
     * EXPLOSION_ANIMATION_DURATION before displaySpin; with none of them, the wheel shows at once.
     * Example: entries 0 and tokens 500 give a TOKENS explosion only.
     */
    private void completePopup() {
        if (isComplete) return;
        isComplete = true;
        if ((mBonusData.getNewUserBonusEntries() > 0)
                || (mBonusData.getNewUserBonusTokens() > 0)
                || (mBonusData.getScratchBonus() > 0)
                || (mBonusData.getFreeSpinsBonus() > 0)) {
            Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.claimbonus);
            if (mBonusData.getNewUserBonusEntries() > 0) {
                animateExplosion(ExplosionType.ENTRIES, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getNewUserBonusTokens() > 0) {
                animateExplosion(ExplosionType.TOKENS, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getScratchBonus() > 0) {
                animateExplosion(ExplosionType.SCRATCH, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getFreeSpinsBonus() > 0) {
                animateExplosion(ExplosionType.FREE_SPINS, (FrameLayout) findViewById(R.id.frame_holder_popup));
            }
            onlyHandler.postDelayed(this::displaySpin, EXPLOSION_ANIMATION_DURATION);
        } else {
            displaySpin();
        }
    }

    /**
     * Holds the delayed auto-spin and doFinal callbacks. doSpin and onDestroy clear its queue,
     * which is how a manual tap cancels a pending auto-spin.
     */
    Handler tempHandler = new Handler();

    // Spin methods
    protected void displaySpin() {
        // Slides the wheel in and wires the spin button to doSpin; if the player does not tap, a
        // spin starts by itself 3 seconds after the slide ends.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("dspSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator wheelSlider = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.wheel_slide);
        // The slide values run from 0 to minus the screen width, one full screen leftward,
        // matching the offscreen start set in afterCreate.
        wheelSlider.setFloatValues(0, -DisplayUtils.getMetrics(this).widthPixels);
        wheelSlider.setTarget(findViewById(R.id.bonus_slider));
        findViewById(R.id.daily_spin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSpin();
            }
        });
        animatorSet.play(wheelSlider);
        // The slide begins 1 second after start is called.
        int SLIDE_DELAY = 1000;
        animatorSet.setStartDelay(SLIDE_DELAY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                //play sound
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel sound plays 1.2 seconds after the slide begins. It is posted
                        // on onlyHandler, so clearing tempHandler does not cancel it.
                        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonuswheel);
                    }
                }, 1200);

                if (Initialize.trackAndroid()) {
                    FirebaseWrapper.get(DailyBonusActivity.this).track("dspSpnsAnimStrt", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (Initialize.trackAndroid()) {
                    FirebaseWrapper.get(DailyBonusActivity.this).track("dspSpnsAnimEnd", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
                Runnable spinRunner = new Runnable() {
                    @Override
                    public void run() {
                        doSpin();
                    }
                };
                // The button stays clickable until doSpin disables it, so a player tap during the
                // slide prevents this auto-spin from being queued.
                if (findViewById(R.id.daily_spin_button).isClickable()) {
                    tempHandler.postDelayed(spinRunner, 3000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    protected void doSpin() {
        // Spins the wheel to the entry at spinIndex in getBonusSpins. Clearing tempHandler first
        // drops any queued auto-spin, and disabling the button blocks a second spin while this one
        // runs.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(DailyBonusActivity.this).track("doSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

        tempHandler.removeCallbacksAndMessages(null);
        findViewById(R.id.daily_spin_button).setClickable(false);

        final int currentSpin = mBonusData.getBonusSpins().get(spinIndex);
        Log.d("SPIN", "Spinning to " + currentSpin);

        ObjectAnimator wheelSlider = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.wheel_spin);
        // Each spin value is 20 animation units, and 3600 extra units are added for the spin
        // itself. Example: resting at 5 and spinning to 3 runs from 100 to 3660.
        int SPIN_DISTANCE = 180 * 20;
        wheelSlider.setFloatValues(spinCurrentPosition * 20, SPIN_DISTANCE + (currentSpin * 20));
        wheelSlider.setTarget(findViewById(R.id.wheel_spinner));

        wheelSlider.addListener(new Animator.AnimatorListener() {

            // Stream id of the repeating click sound, kept so onAnimationEnd stops that exact
            // stream.
            int clickSoundStream = 0;

            @Override
            public void onAnimationStart(Animator animator) {
                clickSoundStream = Sounds.getInstance(getApplicationContext()).tryRepeatSound(R.raw.wheelclick);

                if (Initialize.trackAndroid()) {
                    FirebaseWrapper.get(DailyBonusActivity.this).track("doSpinsStrt", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
                tempHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (Initialize.trackAndroid()) {
                    FirebaseWrapper.get(DailyBonusActivity.this).track("doSpinsEnd", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }

                Sounds.getInstance(getApplicationContext()).tryStopStream(clickSoundStream);
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonustokens);

                animateExplosion(ExplosionType.SPARKLE, (FrameLayout) findViewById(R.id.frame_holder_popup));
                String prizeWheelResult;
                // The label shows the scratch bonus if it is nonzero, else the free-spins bonus if
                // that is nonzero, else the spin value formatted by commaSeparatedNumber.
                if (mBonusData.getScratchBonus() == 0) {
                    if (mBonusData.getFreeSpinsBonus() == 0) {
                        prizeWheelResult = NumberUtils.commaSeparatedNumber(mBonusData.getBonusSpinValue());
                    } else {
                        prizeWheelResult = Long.toString(mBonusData.getFreeSpinsBonus());
                    }
                } else {
                    prizeWheelResult = Integer.toString(mBonusData.getScratchBonus());
                }

                ((AutoResizeTextView) findViewById(R.id.prizewheel_result)).setText(prizeWheelResult);
                findViewById(R.id.prizewheel_result).requestLayout();
                findViewById(R.id.prizewheel_result).invalidate();
                // The result fades in over half a second.
                Animation prizeWheelAppearAnim = new AlphaAnimation(0.0f, 1.0f);
                prizeWheelAppearAnim.setDuration(500);
                findViewById(R.id.prizewheel_result).setAnimation(prizeWheelAppearAnim);

                // Spin again only while unspun entries remain
                if(mBonusData.getBonusSpins().size() > spinIndex + 1) {
                    // While entries remain, the code stores where the wheel stopped, moves to the
                    // next entry, re-enables the button and auto-spins after 3 seconds; after the
                    // last entry, doFinal runs 1 second later. Example: with two entries, the
                    // first spin's end sets spinIndex to 1, and the second spin's end schedules
                    // doFinal.
                    spinCurrentPosition = currentSpin;
                    spinIndex++;
                    findViewById(R.id.daily_spin_button).setClickable(true);
                    Runnable spinRunner = () -> doSpin();
                    tempHandler.postDelayed(spinRunner, 3000);
                } else {
                    tempHandler.postDelayed(() -> {
                        doFinal();
                    }, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        wheelSlider.start();
    }

    public void doFinal() {
        // Plays the sparkle sound and reports the claim with the user id and the current time,
        // formatted in the America/New_York zone. It stores the same time as a user attribute,
        // then opens the rewards dialog.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(DailyBonusActivity.this).track("doFnl", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.sparkle);

        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String currentTime = sdf.format(currentDate);
        Map<String, String> properties = new HashMap<>();
        properties.put("Date", currentTime);
        properties.put("userId", Initialize.get(true).getUser().getUserid());
        analyticsProvider.track("Last_Daily_Bonus_Claimed", properties);
        analyticsProvider.setCustomUserAttribute("Last Daily Bonus Claimed Date", currentTime);

        // The tag check keeps a second rewards dialog from stacking. isStateSaved skips showing it
        // once the activity's state has been saved, when fragment transactions may no longer be
        // committed.
        if (getSupportFragmentManager().findFragmentByTag("DailyBonusRewardsDialog") == null) {
            if (!isStateSaved()) {
                DailyBonusRewardsDialog.showDailyBonusRewardsDialog(getSupportFragmentManager(), mBonusData);
            }
        }
    }

    @Override
    public void buySpinAgain() {
        // Starts a store purchase for the first in-app item typed EXTRASPIN, using its code
        // lowercased as the SKU; if no item has that type, nothing happens.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper.get(this).track("buySpnAgain", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        List<InAppPurchaseItem> list = Initialize.get(true).getData().getInAppPurchaseItems();

        for (InAppPurchaseItem item : list) {
            if (item.getItemType().equals("EXTRASPIN")) {
                final String sku = item.getITunesCode().toLowerCase();
                billingBridge.initiatePurchaseFlow(sku, new DeveloperPayload(PurchaseSource.STORE));
                break;
            }
        }
    }

    @Override
    public void endBonus() {
        // Reports success to the calling screen before closing.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void doUpdateValues(Constants.UpdateValuesEvents updateValuesEvent) {
        // noop
    }

    /**
     * Selects the explosion style: SPARKLE follows each spin, and the other kinds mark which bonus
     * was claimed.
     */
    public enum ExplosionType{SPARKLE, TOKENS, ENTRIES, SCRATCH, FREE_SPINS}
}

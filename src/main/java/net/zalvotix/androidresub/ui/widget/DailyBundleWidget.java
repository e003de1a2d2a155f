/*
 * Shows a daily prize tile: a ViewFlipper whose frames hold server-provided images, an entries
 * count and two countdown lines, one for the daily draw and one for prime time. The constructor
 * inflates the layout and starts the default image loads. setPrizeBundle must then be called with
 * both prize entities; it swaps images, shows or hides the info views and restarts one countdown
 * timer per draw. Clicking either frame runs a 400 ms white flash through the splashAlpha
 * property, and when the flash ends the tile flips to the other frame if a prize allows turning.
 * Timers are cancelled on detach.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.graphics.ColorUtils;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Date;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.util.NextPrizeCountdownTimer;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.TimeUtils;

public class DailyBundleWidget extends PercentFrameLayout {

    /**
     * Image ids looked up through getImageUrlById. The plain pair is used for the daily prize, and
     * the primetime pair replaces it when the prime-time prize is enabled. Each *_INFO id is the
     * image for the second frame.
     */
    public final static String DAILY_ID = "daily_100";
    public final static String DAILY_PRIME_TIME = "daily_100_primetime";
    public final static String DAILY_INFO_ID = "daily_100_info";
    public final static String DAILY_PRIME_TIME_INFO = "daily_100_primetime_info";

    /**
     * Fetched once in the constructor and used for every image URL lookup afterwards.
     */
    private final InitializationData data;
    private PrizeEntity mDailyEntity;
    private PrizeEntity mPrimeEntity;
    private boolean isLocked;
    private ViewFlipper mFlipper;
    private View mainFrame;
    private TextView mPrimeTimeLabel;
    private TextView mPrimeTimeValue;
    private ImageView mainFrameBackground;
    private ImageView secondFrame;
    private TextView mEntries;
    private ImageView mLockIcon;
    /**
     * Original text color read at init, so the flash can fade the entries text and restore it
     * exactly when alpha returns to 0.
     */
    private int mCurrentTextColor;
    private ImageView mCommingSoonIcon;
    private ImageView mIcon;
    private TextView mDailyTimeValue;
    private NextPrizeCountdownTimer mNextDailyTimeCountdownTimer;
    private NextPrizeCountdownTimer mNextPrimeTimeCountdownTimer;
    /**
     * Kept so that setPrizeBundle can clear the init-time info load before loading prime-time
     * images into the same frame.
     */
    private SimpleTarget<GlideDrawable> mInfoTarget;
    private NextPrizeCountdownTimer.Listener mPrimeTimeListener = new NextPrizeCountdownTimer.Listener() {

        @Override
        public void onTick(long millisecondsLeft) {
            // Integer division truncates, so 61999 ms left shows as 61 seconds.
            updateLabel(mPrimeTimeValue, millisecondsLeft / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mPrimeTimeValue, 0);
        }
    };
    private NextPrizeCountdownTimer.Listener mDailyTimeListener = new NextPrizeCountdownTimer.Listener() {

        @Override
        public void onTick(long millisecondsLeft) {
            updateLabel(mDailyTimeValue, millisecondsLeft / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mDailyTimeValue, 0);
        }
    };
    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Both entities stay null until setPrizeBundle runs, so a flash before then never
            // flips; after that, the tile flips only if at least one prize is turnable.
            if (mDailyEntity != null && mPrimeEntity != null
                    && (mDailyEntity.isTurnable() || mPrimeEntity.isTurnable())) {
                mFlipper.showNext();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A locked widget ignores clicks entirely: no flash, no sound and no flip.
            if (isLocked) {
                return;
            }
            // The name must match the public setSplashAlpha(int), which ObjectAnimator finds by
            // reflection. Values run 0 to 255 and back to 0, so the tint peaks fully white halfway
            // through and ends invisible.
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(DailyBundleWidget.this, pvhAlpha);
            animator.setDuration(400);
            // The flip happens in onAnimationEnd, after the flash has faded out.
            animator.addListener(mListener);
            animator.start();
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }
    };

    public DailyBundleWidget(Context context) {
        this(context, null);
    }

    public DailyBundleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        data = Initialize.get(false).getData();
        init(context, attrs);
    }

    private void updateLabel(TextView textView, long secondsLeft) {
        // The countdown string is inserted into a format resource and parsed as HTML, so markup in
        // that resource is rendered rather than shown literally.
        String temp = String.format(getResources().getString(R.string.bonus_bucket_format), TimeUtils
                .getCountDownString(secondsLeft));
        textView.setText(Html.fromHtml(temp));
    }

    /**
     * Initialize the basic functionality of the widget: inflates the layout,
     * looks up the child views and loads the default images.
     */
    private void init(Context context, AttributeSet attrs) {

        // Inflate view
        inflate(context, R.layout.daily_bundle_widget, this);
        mFlipper = (ViewFlipper) findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);
        mainFrameBackground = (ImageView) findViewById(R.id.main_frame_background);
        mLockIcon = (ImageView) findViewById(R.id.lock_image);
        mPrimeTimeLabel = (TextView) findViewById(R.id.primetime_line_title);
        mPrimeTimeValue = (TextView) findViewById(R.id.primetime_line_value);
        mDailyTimeValue = (TextView) findViewById(R.id.daily_line_value);
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = (ImageView) findViewById(R.id.second_frame);
        secondFrame.setOnClickListener(mOnClickListener);
        mEntries = (TextView) findViewById(R.id.entries);
        mCurrentTextColor = mEntries.getCurrentTextColor();
        mCommingSoonIcon = (ImageView) findViewById(R.id.comming_soon);
        mIcon = (ImageView) findViewById(R.id.ticket_icon);

        // Daily images load as defaults before any prize data arrives.
        Glide.with(context)
                .load(data.getImageUrlById(getContext(), DAILY_ID))
                .into(mainFrameBackground);

        // Uses a custom target that shows the drawable's current frame via getCurrent(). The
        // memory cache is skipped while the source stays cached on disk.
        Glide.with(context)
                .load(data.getImageUrlById(getContext(), DAILY_INFO_ID))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mInfoTarget = new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource != null) {
                            secondFrame.setImageDrawable(resource.getCurrent());
                            secondFrame.invalidate();
                        }
                    }
                });
    }

    /**
     * Applies the lock state and the daily and prime-time prizes to the widget.
     */
    public void setPrizeBundle(boolean locked, PrizeEntity daily, PrizeEntity prime) {
        isLocked = locked;
        mDailyEntity = daily;
        mPrimeEntity = prime;
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        mLockIcon.setVisibility(locked ? VISIBLE : INVISIBLE);
        if (mDailyEntity.isEnabled()) {
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_ID))
                    .into(mainFrameBackground);
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_INFO_ID))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(secondFrame);
        }
        if (mDailyEntity.isShowInfo()) {
            mEntries.setText(NumberUtils.commaSeparatedNumber(mDailyEntity.getEntries()));
        }
        // Checked after the daily block, so prime-time images win when both prizes are enabled.
        if (mPrimeEntity.isEnabled()) {
            // Cancels the pending info load from init; otherwise it could finish later and
            // overwrite the prime-time image in the second frame.
            Glide.clear(mInfoTarget);
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_PRIME_TIME))
                    .into(mainFrameBackground);
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_PRIME_TIME_INFO))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(secondFrame);
            mPrimeTimeLabel.setVisibility(VISIBLE);
            mPrimeTimeValue.setVisibility(VISIBLE);
        }
        // When neither prize shows info, no timers start, the entries and ticket icon are hidden,
        // and a coming-soon icon is shown instead.
        if (!mDailyEntity.isShowInfo() && !mPrimeEntity.isShowInfo()) {
            mEntries.setVisibility(View.INVISIBLE);
            mIcon.setVisibility(View.INVISIBLE);
            mCommingSoonIcon.setVisibility(View.VISIBLE);
        } else {
            if (mDailyEntity.isShowInfo()) {
                // The deadline is now plus the remaining time; for example, a getTimeLeft() of
                // 90000 ms puts it 90 s ahead.
                Date nextTime = new Date(System.currentTimeMillis() + mDailyEntity.getTimeLeft());
                // Cancelling the previous timer stops repeated calls from leaving two timers
                // writing to the same label.
                if (mNextDailyTimeCountdownTimer != null) {
                    mNextDailyTimeCountdownTimer.cancel();
                }
                mNextDailyTimeCountdownTimer = new NextPrizeCountdownTimer(nextTime, mDailyTimeListener);
                mNextDailyTimeCountdownTimer.start();
            }
            if (mPrimeEntity.isShowInfo()) {
                Date nextTime = new Date(System.currentTimeMillis() + mPrimeEntity.getTimeLeft());
                if (mNextPrimeTimeCountdownTimer != null) {
                    mNextPrimeTimeCountdownTimer.cancel();
                }
                mNextPrimeTimeCountdownTimer = new NextPrizeCountdownTimer(nextTime, mPrimeTimeListener);
                mNextPrimeTimeCountdownTimer.start();
            }
            mEntries.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            // GONE here, unlike the INVISIBLE in the other branch, frees the icon's layout space.
            mCommingSoonIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timers are stopped and dropped so they stop updating views of a detached widget; a
        // later setPrizeBundle creates fresh ones.
        if (mNextPrimeTimeCountdownTimer != null) {
            mNextPrimeTimeCountdownTimer.cancel();
            mNextPrimeTimeCountdownTimer = null;
        }
        if (mNextDailyTimeCountdownTimer != null) {
            mNextDailyTimeCountdownTimer.cancel();
            mNextDailyTimeCountdownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Setter for the "splashAlpha" property animated on click.
     */
    public void setSplashAlpha(int alpha) {
        // Puts alpha in the top byte over white. For example, 128 gives 0x80FFFFFF, a
        // half-strength white tint, and 255 gives 0xFFFFFFFF, which is -1 as an int but still a
        // valid ARGB color.
        int color = 0x00FFFFFF;
        color = (alpha << 24) + color;
        // SRC_ATOP tints only pixels already drawn, so each image keeps its shape while turning
        // white.
        mEntries.getBackground().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The text fades opposite to the tint: at alpha 128 the text keeps alpha 127.
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 255 - alpha));
        mLockIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        // Image drawables may still be loading, so null is checked before tinting.
        if (mainFrameBackground.getDrawable() != null) {
            mainFrameBackground.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        if (secondFrame.getDrawable() != null) {
            secondFrame.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        mCommingSoonIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        // Forces a redraw so each animation step becomes visible.
        invalidate();
    }
}

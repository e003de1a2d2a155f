/*
 * Shows the weekly prize card. The card is a ViewFlipper with two faces: a remote background image
 * and a remote info image. On top of these sit an entry count, a countdown label, a lock icon and
 * a coming-soon icon. The constructor inflates the layout and starts both image loads.
 * setPrizeBundle then supplies the lock state and the PrizeEntity, and when info is shown it
 * restarts the countdown that feeds the label through mWeeklyTimeListener. Unless the card is
 * locked, a click on either face animates splashAlpha up to 255 and back to 0, which makes
 * setSplashAlpha flash a white tint; when the animation ends, the face flips if the entity is
 * turnable.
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

/**
 * weekly prize bundle
 * */
public class WeeklyBundleWidget extends PercentFrameLayout {

    /**
     * Keys passed to InitializationData.getImageUrlById to look up the URLs of the front
     * background and of the info image.
     */
    public static final String WEEKLY_ID = "weekly_1000";
    public static final String WEEKLY_INFO_ID = "weekly_1000_info";

    /**
     * Set by setPrizeBundle and read when the flash animation ends. While it is still null, no
     * flip happens.
     */
    private PrizeEntity mWeeklyEntity;
    private boolean isLocked;

    private ViewFlipper mFlipper;
    private View mainFrame;
    private ImageView mainFrameBackground;
    private ImageView secondFrame;
    private TextView mEntries;
    private TextView mWeeklyTimeValue;
    private ImageView mLockIcon;
    private ImageView mIcon;
    /**
     * Original text color of mEntries, captured once at inflation. setSplashAlpha fades from this
     * color rather than from a color it has already faded.
     */
    private int mCurrentTextColor;
    private ImageView mCommingSoonIcon;

    private NextPrizeCountdownTimer mNextWeeklyTimeCountdownTimer;

    private NextPrizeCountdownTimer.Listener mWeeklyTimeListener = new NextPrizeCountdownTimer.Listener() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Converts the remaining milliseconds to whole seconds by truncation, so 90500 ms
            // shows as 90.
            updateLabel(mWeeklyTimeValue, millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mWeeklyTimeValue, 0);
        }

    };

    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
                // Runs after the 0→255→0 flash, so the tint is already back at alpha 0 when the
                // face changes. With no bundle set, or a non-turnable entity, the same face stays.
                if (mWeeklyEntity != null && mWeeklyEntity.isTurnable())
                    mFlipper.showNext();
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {

        }

    };

    private void updateLabel(TextView view, long seconds) {
        // The formatted result is parsed as HTML, so markup inside bonus_bucket_format styles the
        // countdown text.
        view.setText(Html.fromHtml(String.format(getResources().getString(R.string.bonus_bucket_format), TimeUtils.getCountDownString(seconds))));
    }

    private final InitializationData data;

    public WeeklyBundleWidget(final Context context) {
        this(context, null);
    }

    public WeeklyBundleWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Init data is fetched before init runs, because init reads the image URLs from it.
        data = Initialize.get(false).getData();
        init(context, attrs);

    }

    private void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.weekly_bundle_widget, this);
        mFlipper = (ViewFlipper) findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);
        mainFrameBackground = (ImageView)findViewById(R.id.main_frame_background);
        mLockIcon = (ImageView) findViewById(R.id.lock_image);
        mWeeklyTimeValue = (TextView) findViewById(R.id.drawing_line_value);
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = (ImageView) findViewById(R.id.second_frame);
        secondFrame.setOnClickListener(mOnClickListener);
        mEntries = (TextView) findViewById(R.id.entries);
        mIcon = (ImageView) findViewById(R.id.ticket_icon);
        mCurrentTextColor = mEntries.getCurrentTextColor();
        mCommingSoonIcon = (ImageView) findViewById(R.id.comming_soon);

        Glide.with(getContext())
                .load(data.getImageUrlById(getContext(), WEEKLY_ID))
                .into(mainFrameBackground);

        // The info image skips the memory cache and keeps only its source on disk. It is delivered
        // to a SimpleTarget, which sets resource.getCurrent() on secondFrame by hand instead of
        // loading straight into the view.
        Glide.with(context)
                .load(data.getImageUrlById(getContext(), WEEKLY_INFO_ID))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if(resource != null) {
                            secondFrame.setImageDrawable(resource.getCurrent());
                            secondFrame.invalidate();
                        }
                    }
                });

    }

    /**
     * e must not be null, because its time left is read unconditionally. The method can be called
     * again: any running countdown is cancelled before a new one starts.
     */
    public void setPrizeBundle(boolean isLocked, PrizeEntity e) {
        this.isLocked = isLocked;
        this.mWeeklyEntity = e;
        mLockIcon.setVisibility(isLocked? VISIBLE : INVISIBLE);

        // The end moment is now plus the entity's time left in ms; 3600000 left gives an end one
        // hour ahead. The timer receives it as an absolute moment.
        final Date endTime = new Date(System.currentTimeMillis() + mWeeklyEntity.getTimeLeft());

        if(e.isShowInfo()) {
            mIcon.setVisibility(VISIBLE);
            mEntries.setVisibility(VISIBLE);
            mWeeklyTimeValue.setVisibility(VISIBLE);
            mEntries.setText(NumberUtils.commaSeparatedNumber(mWeeklyEntity.getEntries()));
            mCommingSoonIcon.setVisibility(GONE);

            // Cancelling the previous timer keeps two timers from writing to the same label.
            if(mNextWeeklyTimeCountdownTimer != null) {
                mNextWeeklyTimeCountdownTimer.cancel();
            }

            mNextWeeklyTimeCountdownTimer = new NextPrizeCountdownTimer(endTime, mWeeklyTimeListener);
            mNextWeeklyTimeCountdownTimer.start();

        } else {
            // The ticket icon goes INVISIBLE and keeps its space, while the entries and time views
            // go GONE and collapse.
            mIcon.setVisibility(INVISIBLE);
            mEntries.setVisibility(GONE);
            mWeeklyTimeValue.setVisibility(GONE);
            mCommingSoonIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown so it no longer updates the label once the view leaves the window;
        // the next setPrizeBundle call creates a fresh one.
        if (mNextWeeklyTimeCountdownTimer != null) {
            mNextWeeklyTimeCountdownTimer.cancel();
            mNextWeeklyTimeCountdownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The ObjectAnimator calls this by reflection for the property name splashAlpha, so the name
     * and the int parameter must stay as they are. alpha is expected in 0..255, as the animator
     * supplies, and it fills the top byte of white: 0x80 gives 0x80FFFFFF and 0xFF gives
     * 0xFFFFFFFF. SRC_ATOP paints that white only over each drawable's non-transparent pixels. The
     * entry text fades the other way, reaching fully transparent at alpha 255.
     */
    public void setSplashAlpha(int alpha) {
        int tintColor = (alpha << 24) + 0x00FFFFFF;
        mEntries.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 255 - alpha));
        mLockIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        // Image drawables stay null until Glide delivers them, so they are checked before tinting.
        if (mainFrameBackground.getDrawable() != null)
            mainFrameBackground.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        if (secondFrame.getDrawable() != null)
            secondFrame.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mCommingSoonIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // A locked bundle neither flashes, plays the sound, nor flips.
            if (isLocked) {
                return;
            }

            // Keyframes 0, 0xFF, 0x00 over 400 ms: the tint rises to opaque white by the midpoint
            // and fades back out in the second half.
            PropertyValuesHolder colorHolder1 = PropertyValuesHolder.ofInt("splashAlpha", 0,
                    0xFF, 0x00);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(WeeklyBundleWidget.this, colorHolder1);
            animator.setDuration(400);
            animator.addListener(mListener);
            animator.start();
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }
    };

}

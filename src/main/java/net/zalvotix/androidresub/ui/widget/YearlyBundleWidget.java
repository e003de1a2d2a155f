/*
 * Shows a prize bundle card built on a ViewFlipper, with a remote front background and a remote
 * info face. It also carries an entry count, a countdown label, a lock icon and a coming-soon
 * icon. The constructor inflates the layout and starts both image loads. setPrizeBundle then
 * applies the lock state and the PrizeEntity, reloads the front image, and forces the lock when
 * the entity is disabled. It also restarts the countdown that feeds the label when info is shown.
 * Unless the card is locked, clicking either face animates splashAlpha 0→255→0 through
 * setSplashAlpha to flash a white tint, and flips the face at the end if the entity is turnable.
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

public class YearlyBundleWidget extends PercentFrameLayout {

    /**
     * Image keys for getImageUrlById: the front image when the entity is enabled, the front image
     * when it is disabled, and the info face.
     */
    public static final String SUPER_ID = "super_10000";
    public static final String SUPER_COMING_SOON_ID = "super_coming_soon";
    public static final String SUPER_INFO_ID = "super_10000_info";
    private boolean isLocked;
    private ImageView mainFrameBackground;
    private View mainFrame;
    private ViewFlipper mFlipper;
    private ImageView secondFrame;
    private ImageView mLockIcon;
    private TextView mWeeklyTimeValue;
    private TextView mEntries;
    private int mCurrentTextColor;
    private ImageView mCommingSoonIcon;
    /**
     * At most one countdown exists at a time. setPrizeBundle cancels the old one before replacing
     * it, and detaching cancels and clears it.
     */
    private NextPrizeCountdownTimer mNextWeeklyTimeCountdownTimer;
    /**
     * Stays null until setPrizeBundle runs; the animation end listener checks it before flipping.
     */
    private PrizeEntity mSupremeEntity;

    private NextPrizeCountdownTimer.Listener mWeeklyTimeListener = new NextPrizeCountdownTimer.Listener() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, truncated, so 59999 ms shows as 59.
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
            // Runs once the flash has returned to alpha 0. It flips only when a bundle is set and
            // its entity is turnable.
            if(mSupremeEntity != null && mSupremeEntity.isTurnable())
                mFlipper.showNext();
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {

        }

    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // isLocked also becomes true for a disabled entity, so disabled bundles ignore clicks
            // as well.
            if (isLocked) {
                return;
            }

            // Keyframes 0, 0xFF, 0x00 across 400 ms raise the white tint to opaque at the midpoint
            // and clear it again by the end.
            PropertyValuesHolder colorHolder1 = PropertyValuesHolder.ofInt("splashAlpha", 0,
                    0xFF, 0x00);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(YearlyBundleWidget.this, colorHolder1);
            animator.setDuration(400);
            animator.addListener(mListener);
            animator.start();
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }
    };

    private void updateLabel(TextView view, long seconds) {
        // Formats the countdown into bonus_bucket_format and parses the result as HTML, so the
        // text can carry styling.
        view.setText(Html.fromHtml(String.format(getResources().getString(R.string.bonus_bucket_format), TimeUtils.getCountDownString(seconds))));
    }

    private final InitializationData data;

    public YearlyBundleWidget(final Context context) {
        this(context, null);
    }

    public YearlyBundleWidget(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Init data must be available before init runs, because init reads the image URLs from it.
        data = Initialize.get(false).getData();
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.yearly_bundle_widget, this);
        mFlipper = (ViewFlipper) findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);
        mainFrameBackground = (ImageView) findViewById(R.id.main_frame_background);
        mLockIcon = (ImageView) findViewById(R.id.lock_image);
        mWeeklyTimeValue = (TextView) findViewById(R.id.drawing_line_value);
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = (ImageView) findViewById(R.id.second_frame);
        secondFrame.setOnClickListener(mOnClickListener);
        mEntries = (TextView) findViewById(R.id.entries);
        mCommingSoonIcon = (ImageView) findViewById(R.id.comming_soon);
        // The original text color is captured once, so every fade starts from it rather than from
        // an already faded value.
        mCurrentTextColor = mEntries.getCurrentTextColor();
        mIcon = (ImageView) findViewById(R.id.ticket_icon);

        Glide.with(getContext())
                .load(data.getImageUrlById(getContext(), SUPER_ID))
                .into(mainFrameBackground);

        // The info face is loaded into a SimpleTarget, skipping the memory cache and keeping only
        // the source on disk. Once it is ready, its current drawable is set on secondFrame.
        Glide.with(context)
                .load(data.getImageUrlById(getContext(), SUPER_INFO_ID))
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
     * Ticket icon, assigned in init; it is made INVISIBLE when info is not shown.
     */
    private ImageView mIcon;

    /**
     * mSupremeEntity must not be null. When isShowInfo is true, the entries, time and ticket icon
     * are shown and coming-soon is hidden. When it is false the reverse applies, with the ticket
     * icon INVISIBLE so it keeps its space.
     */
    public void setPrizeBundle(boolean isLocked, PrizeEntity mSupremeEntity) {
        this.isLocked = isLocked;
        this.mSupremeEntity = mSupremeEntity;
        mCommingSoonIcon.setVisibility(mSupremeEntity.isShowInfo()? GONE : VISIBLE);
        mEntries.setVisibility(mSupremeEntity.isShowInfo()? VISIBLE : GONE);
        mWeeklyTimeValue.setVisibility(mSupremeEntity.isShowInfo()? VISIBLE : GONE);
        mIcon.setVisibility(mSupremeEntity.isShowInfo()? VISIBLE : INVISIBLE);
        // The lock icon follows the flag that was passed in. The forced lock applied below for a
        // disabled entity does not change it.
        mLockIcon.setVisibility(isLocked? VISIBLE : INVISIBLE);

        // Reloads the front image on every call, choosing between the normal key and the
        // coming-soon key by isEnabled.
        if(mSupremeEntity.isEnabled()) {
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), SUPER_ID))
                    .into(mainFrameBackground);
        } else {
            // A disabled entity blocks clicks whatever isLocked argument was given.
            this.isLocked = true;

            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), SUPER_COMING_SOON_ID))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mainFrameBackground);
        }

        if(this.mSupremeEntity.isShowInfo()) {
            // The end moment is now plus the time left in ms; 120000 left puts it two minutes
            // ahead.
            final Date endTime = new Date(System.currentTimeMillis() + this.mSupremeEntity.getTimeLeft());
            // Cancelling first stops an older timer from writing to the label.
            if (mNextWeeklyTimeCountdownTimer != null) {
                mNextWeeklyTimeCountdownTimer.cancel();
            }

            mNextWeeklyTimeCountdownTimer = new NextPrizeCountdownTimer(endTime, mWeeklyTimeListener);
            mNextWeeklyTimeCountdownTimer.start();
        }

        // The entry count text is set whether or not the entries view is visible, formatted by
        // NumberUtils.commaSeparatedNumber.
        mEntries.setText(NumberUtils.commaSeparatedNumber(this.mSupremeEntity.getEntries()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops and drops the countdown when the view leaves the window; a later setPrizeBundle
        // call starts a fresh one.
        if (mNextWeeklyTimeCountdownTimer != null) {
            mNextWeeklyTimeCountdownTimer.cancel();
            mNextWeeklyTimeCountdownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The ObjectAnimator finds this setter by name for splashAlpha, so keep its name and int
     * parameter. alpha fills the top byte of white: 0x40 gives 0x40FFFFFF. SRC_ATOP tints only
     * drawn pixels, and the entry text alpha becomes 255 minus alpha, so at the peak the text is
     * invisible under opaque white.
     */
    public void setSplashAlpha(int alpha) {
        int tintColor = (alpha << 24) + 0x00FFFFFF;
        mEntries.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mLockIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mCommingSoonIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 255 - alpha));
        // Glide may not have delivered the images yet, so null drawables are skipped.
        if (mainFrameBackground.getDrawable() != null)
            mainFrameBackground.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        if (secondFrame.getDrawable() != null)
            secondFrame.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

}

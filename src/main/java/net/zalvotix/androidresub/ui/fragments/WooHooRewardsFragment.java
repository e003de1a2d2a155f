/*
 * Shows a full-screen, non-cancellable coin reward: a scale-in intro reveals the amount, a lights
 * animation, a pulsing prize background and the button flipper. Pressing claim_prize_id marks the
 * prize as claimed. It then flies ten coin images along a curved path, and when they finish it
 * shrinks the view and dismisses. Cancel and dismiss both route to claimPrize. claimPrize runs
 * once per claim: it plays a sound and asks the host IValuesUpdater to refresh tokens and show the
 * get-coins dialog. valueCard is read in onActivityCreated but first used only when the 1000 ms
 * intro ends.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;

public class WooHooRewardsFragment extends DialogFragment {
    public static final String TAG = "WooHooRewardsFragment";
    private static final String KEY_VALUE = "KEY_VALUE";
    private static final String SHOULD_DO_UPDATED_VALUES_PARAM = "SHOULD_DO_UPDATED_VALUES";
    private FrameLayout mAnimationHolder;
    private ImageView mPrizeBackground;
    private TextView mValue;
    private View mLights;
    private View mValueHolder;
    private ViewFlipper mFlipper;
    private ViewGroup mRootView;
    private Drawable mIcon;
    /**
     * Vertical travel of each pulse, 10% of the coins_bg height; a 300 px drawable gives a 30 px
     * dip.
     */
    private float mTopShift;
    private int valueCard;
    /**
     * Stays null when the host is not an IValuesUpdater, and then claimPrize only plays its sound.
     */
    private IValuesUpdater mValuesUpdater;
    private boolean shouldDoUpdatedValues;
    /**
     * Kept so onDismiss can stop the infinitely repeating pulse.
     */
    private ObjectAnimator mAccordionAnimator;
    /**
     * Set by the claim click and reset by claimPrize, so the host update happens once even though
     * onCancel and onDismiss both call it.
     */
    private boolean mPrizeClaimed;

    public static WooHooRewardsFragment showRewardsConfirmationFragment(int valueCard, boolean shouldDoUpdatedValues) {
        WooHooRewardsFragment f = new WooHooRewardsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_VALUE, valueCard);
        args.putBoolean(SHOULD_DO_UPDATED_VALUES_PARAM, shouldDoUpdatedValues);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof IValuesUpdater) {
            mValuesUpdater = (IValuesUpdater) getActivity();
        }
        Bundle args = getArguments();
        valueCard = args.getInt(KEY_VALUE);
        shouldDoUpdatedValues = args.getBoolean(SHOULD_DO_UPDATED_VALUES_PARAM);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window itself is translucent, and the three-quarters-black background supplies the
        // dim behind the layout.
        Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WindowsUtils.setupWindowImmersiveFlags(d.getWindow());
        d.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
        // Both the dialog and the fragment are made non-cancellable, so back or outside taps do
        // not close it; goBack's dismiss is the normal exit.
        d.setCancelable(false);
        setCancelable(false);

        mRootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirmation_rewards, null, false);
        d.addContentView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mAnimationHolder = (FrameLayout) mRootView.findViewById(R.id.animation_holder);
        mValueHolder = mRootView.findViewById(R.id.amount_layout);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.button_state_flipper);
        mPrizeBackground = (ImageView) mRootView.findViewById(R.id.background_type_id);
        mLights = mRootView.findViewById(R.id.lights);
        mValue = (TextView) mRootView.findViewById(R.id.text_reward_id);
        mIcon = getResources().getDrawable(R.drawable.hud_icon_fly_coins);
        mTopShift = getResources().getDrawable(R.drawable.coins_bg).getIntrinsicHeight() * 0.1f;

        // The lights view's background in the layout must be an AnimationDrawable, or this cast
        // throws.
        final AnimationDrawable lightsAnimation = (AnimationDrawable) mLights.getBackground();
        lightsAnimation.start();

        mRootView.findViewById(R.id.claim_prize_id).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.next).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.back).setOnClickListener(mOnClickListener);

        // Scales from nothing to 120% and settles at 100%; the same holders drive both views so
        // they pop in together.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f);

        ObjectAnimator animAnimated = ObjectAnimator.ofPropertyValuesHolder(mAnimationHolder, scaleX, scaleY);
        ObjectAnimator animValue = ObjectAnimator.ofPropertyValuesHolder(mValueHolder, scaleX, scaleY);

        AnimatorSet showSet = new AnimatorSet();
        showSet.playTogether(animAnimated, animValue);
        showSet.setDuration(1000)
                .addListener(mInputAnimatorListener);

        showSet.start();

        return d;
    }

    private Animator.AnimatorListener mInputAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // The intro can end after the fragment was detached or its state saved, and then
            // nothing is shown or animated.
            if (isAvailable()) {
                mFlipper.setVisibility(View.VISIBLE);
                // Sizes the coin icon to half the text height, keeping its aspect ratio: text 80
                // px high and icon 64x48 give areaHeight 40, a ratio of 40/48≈0.83 and bounds of
                // about 53x40. setCompoundDrawables needs these explicit bounds.
                final float areaHeight = 0.5f * mValue.getMeasuredHeight();
                final float desiredHeight = areaHeight / mIcon.getIntrinsicHeight();
                final float desiredWidth = mIcon.getIntrinsicWidth() * desiredHeight;
                mIcon.setBounds(0, 0, (int) (desiredWidth), (int) (desiredHeight * mIcon.getIntrinsicHeight()));
                mLights.setVisibility(View.VISIBLE);
                mValue.setCompoundDrawables(mIcon, null, null, null);
                setRewardText();
                mPrizeBackground.setVisibility(View.VISIBLE);

                // Each 1000 ms cycle shrinks the background to 90% and drops it by mTopShift, then
                // restores it, repeating until onDismiss cancels it.
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f);
                PropertyValuesHolder moveByY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, mTopShift, 0f);

                ObjectAnimator animAccordion = ObjectAnimator.ofPropertyValuesHolder(mPrizeBackground, scaleX, scaleY, moveByY);

                animAccordion.setDuration(1000).setRepeatCount(ObjectAnimator.INFINITE);
                animAccordion.start();
                mAccordionAnimator = animAccordion;
                Sounds.getInstance(getContext()).tryPlaySound(R.raw.dailybonustokens);
            }
        }
    };

    private View.OnClickListener mOnClickListener = (view) -> {
        // Every button gets the click sound and press animation, but only the claim button awards
        // anything; it is disabled so it cannot be claimed twice.
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
        if (view.getId() == R.id.claim_prize_id) {
            mPrizeClaimed = true;
            animateBonus(R.drawable.hud_icon_fly_coins);
            view.setEnabled(false);
        }
        StWAnimationsUtils.animateButtonClick(view, null);
    };

    /**
     * Builds a curve from a third of the way into the flipper up to the background's left x, just
     * above the window's top edge, then flies ten copies of res along it and calls goBack when all
     * finish.
     */
    protected void animateBonus(int res) {
        final AnimatorPath path = new AnimatorPath();
        int[] position = new int[2];
        mFlipper.getLocationInWindow(position);
        int value_start_X = position[0] + mFlipper.getMeasuredWidth() / 3;
        int value_start_Y = position[1] + mFlipper.getMeasuredHeight() / 3;

        Drawable animationBlock = getResources().getDrawable(res);
        mPrizeBackground.getLocationInWindow(position);
        int value_end_X = position[0];
        // A negative y equal to the drawable's minimum height ends the path above the window, so
        // the coins leave the screen.
        int value_end_Y = -animationBlock.getMinimumHeight();

        path.moveTo(value_start_X, value_start_Y);
        // With start (300, 900) and end (60, -100): first_bend_X = 300 - 240/5.5 ≈ 256,
        // first_bend_Y = 900 - 1000/3 ≈ 566, second_bend_Y = 900 - 1000/1.5 ≈ 233. Both control
        // points use second_bend_X, which is first_bend_X shifted left by the flipper width.
        int first_bend_X = (int) (value_start_X - ((value_start_X - value_end_X) / 5.5f));
        int first_bend_Y = (int) (value_start_Y - ((value_start_Y - value_end_Y) / 3f));
        int second_bend_X = first_bend_X - mFlipper.getMeasuredWidth();
        int second_bend_Y = (int) (value_start_Y - ((value_start_Y - value_end_Y) / 1.5f));
        path.curveTo(second_bend_X,
                first_bend_Y, second_bend_X,
                second_bend_Y, value_end_X, value_end_Y);

        // Convert path to point array:
        Object[] mObjPoints = path.getPoints().toArray();

        // Create new LayoutParams:
        FrameLayout.LayoutParams coinsParams = new FrameLayout.LayoutParams(
                (int) (animationBlock.getIntrinsicWidth() * 0.8f),
                (int) (animationBlock.getIntrinsicHeight() * 0.8f));

        final List<View> viewsArray = new ArrayList<>();
        final List<Animator> animatorList = new ArrayList<>();
        AnimatorSet icons = new AnimatorSet();
        // Each coin starts invisible and gets its index and the shared point array; it is inserted
        // at child index 2 with the shared 80%-size params.
        for (int i = 0; i < 10; i++) {
            AnimatableImageView mAnimationImage = new AnimatableImageView(getContext(), i, mObjPoints, 1f, 1f);
            viewsArray.add(mAnimationImage);
            mAnimationImage.setAlpha(0f);
            mAnimationImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mAnimationImage.setImageResource(res);
            mRootView.addView(mAnimationImage, 2, coinsParams);
            animatorList.add(mAnimationImage.getAnimator());
        }
        icons.playTogether(animatorList);
        icons.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Removes the ten coin views from the root once the whole set ends, then starts
                // the closing animation.
                for (final View v : viewsArray) {
                    mRootView.removeView(v);
                }

                animatorList.clear();
                viewsArray.clear();
                goBack();
            }
        });
        icons.start();
    }

    public boolean isAvailable() {
        // True only while attached and before onSaveInstanceState, the window in which UI changes
        // and dismissal are allowed.
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private void setRewardText() {
        final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        String value = numberFormat.format(valueCard);
        mValue.setText(getResources().getString(R.string.popup_cs_bonus_format_tokens, value).toLowerCase());
        float y = mValue.getY();
        float areaHeight = mValue.getMeasuredHeight();
        final PropertyValuesHolder properties = PropertyValuesHolder.ofFloat(View.ROTATION_X, 90, 0);
        final ObjectAnimator flip = ObjectAnimator.ofPropertyValuesHolder(mValue, properties);
        flip.setDuration(500);

        // The text starts 20% of its height higher and slides back down over 500 ms while rotating
        // from 90° to 0° about the X axis, so it flips into place.
        mValue.setY(y - areaHeight * 0.2f);
        mValue.animate().translationYBy(areaHeight * 0.2f).setDuration(500).start();
        flip.start();
    }

    private void goBack() {
        mLights.setVisibility(View.GONE);
        mPrizeBackground.setVisibility(View.GONE);
        mValue.setVisibility(View.GONE);
        mFlipper.setVisibility(View.GONE);
        // The end action checks through a weak reference that the fragment is still added and
        // resumed before dismissing.
        final WeakReference<WooHooRewardsFragment> wr = new WeakReference<>(this);
        mAnimationHolder.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(500)
                .withEndAction(() -> {
                    WooHooRewardsFragment me = wr.get();
                    if (me != null && me.isAdded() && me.isResumed())
                        dismiss();
                }).start();

        // The value block shrinks alongside the holder; only the holder's animation ends in
        // dismissal.
        mValueHolder.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(500)
                .start();
    }

    /**
     * Cancel and dismiss both lead to claimPrize, which acts once and only after a claim. The host
     * refresh and coins dialog happen on close, not on the claim click.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        claimPrize();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAccordionAnimator != null) {
            mAccordionAnimator.cancel();
        }
        claimPrize();
    }

    private void claimPrize() {
        // Does nothing unless a claim is pending and the fragment is still usable; the flag is
        // cleared before the effects run, so a second call from the other close callback is a
        // no-op.
        if (!mPrizeClaimed || !isAvailable()) {
            return;
        }
        mPrizeClaimed = false;
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);
        if (mValuesUpdater != null) {
            mValuesUpdater.updateTokensValue();
            mValuesUpdater.showGetCoinsDialog(shouldDoUpdatedValues);
        }
    }

}

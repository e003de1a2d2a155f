/*
 * Shows a full-screen, non-cancelable dialog that plays a staged reveal of a daily bonus passed in
 * as a Parcelable argument. onCreateDialog inflates the layout, caches its views and starts a
 * pop-in scale of the root view; when that ends, mAnimatorListener counts up the spin, return and
 * friend values one after another and then pops the total. The listener reads mBonusData, which
 * onActivityCreated sets after onCreateDialog has started the pop-in. Not-now flies coins from its
 * button, shrinks the root and reports endBonus through the callback; spin-again reports
 * buySpinAgain and dismisses.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.util.NumberUtils;

public class DailyBonusRewardsDialog extends DialogFragment {

    /**
     * Bundle key under which the factory stores the bonus and onActivityCreated reads it back.
     */
    private static final String KEY_DAILY_BONUS = "KEY_DAILY_BONUS";
    public static final String TAG = "DailyBonusRewardsDialog";

    /**
     * Set only when the hosting activity implements the callback interface, so every use checks it
     * for null.
     */
    private DailyBonusRewardsDialogCallback mCallback;
    private View mLightAnimation;
    private ViewGroup mRootView;
    private TextView mDailyBonusSpin, mDailyReturnBonus, mDailyFriendBonus, mDailyTotalBonus;
    private ImageView mPrizeTypeIcon;
    private View mNotNowBtn, mSpinAgainBtn;
    /**
     * Null until onActivityCreated unpacks the arguments.
     */
    private DailyBonus mBonusData;
    private ViewGroup mAnimationLayout;
    private ImageView mBackground;

    /**
     * Creating the dialog through this factory puts the bonus into the fragment arguments, which
     * Android restores when it recreates the fragment, rather than passing it to a constructor.
     */
    public static void showDailyBonusRewardsDialog(FragmentManager fragmentManager, DailyBonus bonus) {
        DailyBonusRewardsDialog dialog = new DailyBonusRewardsDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_DAILY_BONUS, bonus);
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, TAG);
    }

    /**
     * Attached to the root pop-in animation in onCreateDialog; only onAnimationEnd does work, and
     * it schedules the counters with start delays rather than chaining them.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ((AnimationDrawable) mLightAnimation.getBackground()).start();
            long finalTotalResult;
            // A scratch bonus wins over free spins, and the total is that prize times the day
            // number; for example, 3 scratch cards on day 4 show a total of 12.
            if (mBonusData.getScratchBonus() > 0) {
                mPrizeTypeIcon.setImageResource(R.drawable.scratch_card_icon);
                animateUpdateValue(mDailyBonusSpin, mBonusData.getScratchBonus()).start();
                finalTotalResult = mBonusData.getScratchBonus() * mBonusData.getDayNumber();
            } else if (mBonusData.getFreeSpinsBonus() > 0) {
                mPrizeTypeIcon.setImageResource(R.drawable.free_spins_icon);
                animateUpdateValue(mDailyBonusSpin, mBonusData.getFreeSpinsBonus()).start();
                finalTotalResult = mBonusData.getFreeSpinsBonus() * mBonusData.getDayNumber();
            } else {
                // Without scratch or free spins, the total and the spin value come straight from
                // the model, cast to int, which drops any fraction.
                finalTotalResult = (int) mBonusData.getOverallBonusTotal();
                animateUpdateValue(mDailyBonusSpin, (int) mBonusData.getBonusSpinValue()).start();
            }

            int delay;
            Animator returnBonusAnimator = null;

            // Timing: a day count starts at 800 ms and runs 800 ms, so the next step waits until
            // 1600. With no days the label only pulses at 800, and the next step waits until 1000.
            if (mBonusData.getDayNumber() > 0) {
                returnBonusAnimator = animateUpdateValue(mDailyReturnBonus, mBonusData.getDayNumber());
                returnBonusAnimator.setStartDelay(800);
                returnBonusAnimator.start();
                delay = 1600;
            } else {
                scaleUpLabel(mDailyReturnBonus, 800);
                delay = 800 + 200;
            }

            Animator mDailyFriendBonusAnimator;
            int friendBonus = (int) mBonusData.getTotalFriendBonus();
            // The delay set here is replaced at the later setStartDelay by the advanced value; for
            // example, day 2 with a friend bonus sets 1600 here but starts at 2400.
            if (friendBonus > 0) {
                if (returnBonusAnimator != null) {
                    mDailyFriendBonusAnimator = animateUpdateValue(mDailyFriendBonus, friendBonus);
                    mDailyFriendBonusAnimator.setStartDelay(delay);
                    delay += 800;
                } else {
                    mDailyFriendBonusAnimator = animateUpdateValue(mDailyFriendBonus, friendBonus);
                    mDailyFriendBonusAnimator.setStartDelay(delay);
                    delay += 200;
                }
            } else {
                mDailyFriendBonusAnimator = scaleUpLabel(mDailyFriendBonus, delay);
                delay += 200;
            }


            // The total appears, pulses and sparkles as soon as the friend step starts, not after
            // it finishes, so finalTotalResult must already hold its value.
            mDailyFriendBonusAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mDailyTotalBonus.setText(NumberUtils.commaSeparatedNumber(finalTotalResult));
                    scaleUpLabel(mDailyTotalBonus, 0);
                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.sparkle);
                }

                @Override
                public void end() {

                }

            });

            mDailyFriendBonusAnimator.setStartDelay(delay);
            mDailyFriendBonusAnimator.start();

            // Plays at once when the pop-in ends, before any of the delayed counters.
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.popup);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Returns an unstarted 800 ms animator that counts the text from 0 to finalValue with comma
     * formatting on every frame, plays a count sound at its start and pulses the label at its end;
     * callers set any delay and call start. Values beyond int range are truncated by the cast.
     */
    private Animator animateUpdateValue(final TextView text, long finalValue) {
        ValueAnimator mValueAnimator = ValueAnimator.ofInt(0, (int) finalValue);
        mValueAnimator.setDuration(800);
        mValueAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Sounds.getInstance(getContext()).tryPlaySound(R.raw.score_count);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scaleUpLabel(text, 0);
            }

            @Override
            public void end() {

            }
        });
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                text.setText(NumberUtils.commaSeparatedNumber((int) animation.getAnimatedValue()));
            }
        });
        return mValueAnimator;
    }

    /**
     * Pulses the label to 1.2 times size and back over the platform's medium animation time.
     * Unlike animateUpdateValue it starts itself, and returns the animator so callers can attach
     * listeners.
     */
    private Animator scaleUpLabel(TextView text, int startDelay) {
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                text,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f)
        );
        int time = text.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        mObjectAnimator.setDuration(time);
        mObjectAnimator.setStartDelay(startDelay);
        mObjectAnimator.start();

        return mObjectAnimator;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mBackground was already found in onCreateDialog, which runs before this callback, so the
        // overlay image can be loaded into it here.
        String bgId = Initialize.get(true).getData().getGraphicById("daily_bonus_overlay_2");
        ImageLoader.create(getContext()).getItemById(Client.removeFolders(bgId), "bg").getImage(mBackground);

        mBonusData = getArguments().getParcelable(KEY_DAILY_BONUS);
        if (getActivity() instanceof DailyBonusRewardsDialogCallback) {
            mCallback = (DailyBonusRewardsDialogCallback) getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A translucent fullscreen theme plus a three-quarters black window background gives a
        // dimmed overlay over the activity.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        WindowsUtils.setupWindowImmersiveFlags(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.threeQuartersBlack)));
        // Keeps the back button and outside touches from closing the dialog, so it closes through
        // the buttons.
        setCancelable(false);
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, so the root's own layout params are not applied; addContentView
        // supplies MATCH_PARENT params instead.
        mRootView = (ViewGroup) mLayoutInflater.inflate(R.layout.daily_bonus_rewards_dialog, null, false);
        dialog.addContentView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAnimationLayout = (ViewGroup) mRootView.findViewById(R.id.animation_layout);
        mLightAnimation = mRootView.findViewById(R.id.daily_bonus_rewards_animation);
        mBackground = (ImageView) mRootView.findViewById(R.id.background_type_id);

        mNotNowBtn = mRootView.findViewById(R.id.not_now_btn);
        mSpinAgainBtn = mRootView.findViewById(R.id.spin_again_btn);
        mNotNowBtn.setOnClickListener(mOnClickListener);
        mSpinAgainBtn.setOnClickListener(mOnClickListener);

        mDailyBonusSpin = (TextView) mRootView.findViewById(R.id.daily_bonus_spin_bonus);
        mDailyReturnBonus = (TextView) mRootView.findViewById(R.id.daily_bonus_return_bonus);
        mDailyFriendBonus = (TextView)  mRootView.findViewById(R.id.daily_bonus_friend_bonus);
        mPrizeTypeIcon = (ImageView) mRootView.findViewById(R.id.prize_type_icon);
        mDailyTotalBonus = (TextView)  mRootView.findViewById(R.id.daily_bonus_final_total);

        // The root grows from 0 past 1.2 back to 1 over 1000 ms, and its end starts the counting
        // sequence in mAnimatorListener.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1.2f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1.2f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView, pvhX, pvhY);
        objectAnimator.setDuration(1000).addListener(mAnimatorListener);
        objectAnimator.start();

        return dialog;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.not_now_btn :
                    // Disabled before the coins fly so a second tap cannot start another coin
                    // flight and a second close.
                    mNotNowBtn.setEnabled(false);
                    animateBonus(R.drawable.hud_icon_fly_coins);
                break;
                case R.id.spin_again_btn :
                    if (mCallback != null) {
                        mCallback.buySpinAgain();
                    }

                    // Dismissing a fragment that is already detached or being removed is skipped,
                    // since the callback may already have changed the fragment state.
                    if (!isDetached() && !isRemoving()) {
                        dismiss();
                    }
                break;
            }
        }
    };

    /**
     * Cancellation also reports endBonus so the host can finish the bonus flow.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.endBonus();
        }
        super.onCancel(dialog);
    }

    //Animation
    protected void animateBonus(int mCoinResource) {
        // Number of coin images that follow the same path together.
        int amount = 5;
        AnimatorPath path = new AnimatorPath();

        int[] btnAt= new int[2];
        mNotNowBtn.getLocationInWindow(btnAt);

        final Drawable res = getResources().getDrawable(mCoinResource);

        float scale = 0.75f;
        final FrameLayout.LayoutParams paramsCoin = new FrameLayout.LayoutParams((int)(res.getIntrinsicWidth()*scale), (int)(res.getIntrinsicHeight()*scale));

        // Target x is half the animation layout's width minus the button width; target y sits one
        // coin height above the top edge, so the coins leave the visible area.
        final int toPointX = mAnimationLayout.getMeasuredWidth() / 2 - mNotNowBtn.getMeasuredWidth();
        final int toPointY = -res.getIntrinsicHeight();

        // Centers a coin over the button: a button at x 100 with width 200 and a coin 60 wide
        // gives 100 + 100 - 30 = 170, starting at the button's top edge.
        final int notNowX = (int)((btnAt[0]+mNotNowBtn.getMeasuredWidth()/2f)-res.getIntrinsicWidth()/2f);
        final int notNowY = btnAt[1];

        path.moveTo(notNowX, notNowY);
        // The cubic curve's control points lie one third and two thirds of the way to the target,
        // each shifted left by the button width, bending the flight leftward before it reaches the
        // target.
        path.curveTo(
                (int) (notNowX - (notNowX - toPointX) / 3f) - mNotNowBtn.getMeasuredWidth(),
                (int) (notNowY - (notNowY - toPointY) / 3f),
                (int) (notNowX - (notNowX - toPointX) / 1.5f) - mNotNowBtn.getMeasuredWidth(),
                (int) (notNowY - (notNowY - toPointY) / 1.5f),
                toPointX,
                toPointY
        );

        //set the locations
        Object[] locations = path.getPoints().toArray();

        final List<View> mImages = new ArrayList<View>();
        List<Animator> mAnimators = new ArrayList<Animator>();
        AnimatorSet mAnimatorSet = new AnimatorSet();
        //create our views and animations
        for(int a = 0; a < amount; a++) {
            // Each coin gets its index and the shared path points, and supplies the animator
            // collected below.
            AnimatableImageView image = new AnimatableImageView(getContext(), a, locations, 1f, 1f);
            mImages.add(image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(mCoinResource);
            // All coins share one params object sized at 75 percent of the drawable's intrinsic
            // size.
            mAnimationLayout.addView(image, paramsCoin);
            mAnimators.add(image.getAnimator());
        }
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);

        // The coins animate together, and the set ends only after every coin animator has ended.
        mAnimatorSet.playTogether(mAnimators);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On Jelly Bean and later the root shrinks to nothing over 500 ms before closing;
                // older versions close at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.animate().scaleX(0).scaleY(0).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                        }
                    }).start();
                } else {
                    closeDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        //start
        mAnimatorSet.start();
    }

    /**
     * Reports endBonus first, then dismisses only when state is not saved, because committing the
     * dismiss transaction after onSaveInstanceState throws IllegalStateException.
     */
    private void closeDialog() {
        if (mCallback != null) {
            mCallback.endBonus();
        }

        if (!isStateSaved()) {
            this.dismiss();
        }
    }

    /**
     * Implemented by the hosting activity to learn when the player buys another spin or the bonus
     * screen ends.
     */
    public interface DailyBonusRewardsDialogCallback {
        void buySpinAgain();
        void endBonus();
    }
}

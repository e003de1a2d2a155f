/*
 * Shows the prize won from a scratch card and drives the steps that follow. Prize type and amount
 * come from the arguments and are read when the view is created. When the enter animator ends, the
 * icon, the amount text and two pulsing backgrounds are revealed. Claiming flies ten icons toward
 * a view the host supplies, or hands cash to the claim-prize flow. "Next" requests another card or
 * asks the parent to scratch again. The host must implement three interfaces, and the parent
 * fragment must be a ScratchCardMainFragment. The flags isFlipped and isPlayAgain decide whether a
 * button-click animation ends by leaving the screen.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentFrameLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.animation.AnimatorPath;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.widget.AnimatableImageView;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.ui.widget.DropAnimationView;

public class ConfirmationScratchCardFragment extends Fragment {

    private static final String KEY_TYPE = "KEY_TYPE";

    private static final String KEY_VALUE_CARD = "KEY_VALUE_CARD";

    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";

    public static final String TAG = "fragment_confirmation_scratch_card";

    /**
     * These prize-type strings are compared with the KEY_TYPE argument. The switches and equals
     * calls are case-sensitive, while some checks use equalsIgnoreCase. A type matching no case
     * leaves the chosen drawable id at 0.
     */
    public static final String TYPE_CASH = "Cash";
    public static final String TYPE_ENTRIES = "Entries";
    public static final String TYPE_TOKENS = "Tokens";
    public static final String TYPE_FREE_SPINS = "FreeSpins";

    private ViewFlipper mFlipper;

    private ImageView mPrizeBackground;

    private AutoResizeTextView mValue;

    private ViewGroup mRootView;

    private View mLights;

    private DropAnimationView cashAnimationView;

    private ImageView backgroundView;

    private FrameLayout mAnimationHolder;

    /**
     * Set the first time the flipper is advanced, so showNext runs at most once. goBack is allowed
     * only once this is true.
     */
    private boolean isFlipped;

    /**
     * Set by the "next" button. The exit then uses the transition animator, and goBack is no
     * longer triggered.
     */
    private boolean isPlayAgain;

    private int valueCard;

    private String typeCard;

    private IScratchCardListener mScratchCardListener;

    private IValuesUpdater mValuesUpdater;

    /**
     * Kept so onDestroyView can cancel a card request that is still running.
     */
    private GetScratchCardAsyncTask asyncTask;

    /**
     * Holds the two endlessly repeating pulse animators, so they can be cancelled when the view is
     * destroyed.
     */
    private AnimatorSet mPulseAnimatorSet;

    /**
     * Guards the animation and async callbacks, which can fire after the fragment has detached or
     * its state has been saved.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }


    /**
     * The ScratchCardType is stored as a Serializable. The "next" button reads it back to decide
     * whether to fetch a new card.
     */
    public static ConfirmationScratchCardFragment newInstance(String prizeType, int prizeValue,
                                                              ScratchCardType scratchCardType) {
        ConfirmationScratchCardFragment fragment = new ConfirmationScratchCardFragment();
        Bundle extras = new Bundle();
        extras.putString(KEY_TYPE, prizeType);
        extras.putInt(KEY_VALUE_CARD, prizeValue);
        extras.putSerializable(KEY_SCRATCH_TYPE, scratchCardType);
        fragment.setArguments(extras);
        return fragment;
    }

    private AnimationListener listener;

    /**
     * getDestinationView and onCoinBound receive the destination position passed to animateBonus:
     * 0 for entries, 1 for tokens, 2 for free spins.
     */
    public interface AnimationListener {
        void onCoinBound(int type);

        View getDestinationView(int type);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listeners are assigned here only below API level 23 (M); from M on, the Context
        // overload alone assigns them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    /**
     * The host must implement all three interfaces. The first failing cast is rethrown with a
     * message that names all of them.
     */
    private void attachListener(Context context) {
        try {
            listener = (AnimationListener) context;
            mScratchCardListener = (IScratchCardListener) context;
            mValuesUpdater = (IValuesUpdater) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + AnimationListener.class.getSimpleName() +
                    ", " + IScratchCardListener.class.getSimpleName() +
                    ", " + IValuesUpdater.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout parameters declared on the layout root are not applied.
        // The container argument is not used.
        mRootView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_confirmation_scratch_card, null, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The controls must be looked up first, because mLights and cashAnimationView are used
        // just below.
        initControls();

        Bundle extras = getArguments();
        // typeCard and valueCard are filled only here. The enter-animation listener,
        // selectImageBackground and setRewardText all read them afterwards.
        if (extras != null) {
            typeCard = extras.getString(KEY_TYPE);
            valueCard = extras.getInt(KEY_VALUE_CARD);
            ((AnimationDrawable) mLights.getBackground()).start();
            if (TYPE_CASH.equals(typeCard)) {
                // For cash only, the falling-bills animation starts as soon as the view exists,
                // without waiting for the enter animator.
                cashAnimationView.startAnimation();
            }
        }
    }

    /**
     * Added to the enter animator in onCreateAnimator, so this reveal runs once the fragment's
     * entry transition finishes.
     */
    private Animator.AnimatorListener mInputAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isAvailable()) {
                return;
            }
            mFlipper.setVisibility(View.VISIBLE);
            int resId = 0;
            switch (typeCard) {
                case TYPE_CASH:
                    resId = R.drawable.hud_icon_fly_cash;
                    break;

                case TYPE_TOKENS:
                    resId = R.drawable.hud_icon_fly_coins;
                    break;

                case TYPE_ENTRIES:
                    resId = R.drawable.hud_icon_fly_entries;
                    break;

                case TYPE_FREE_SPINS:
                    resId = R.drawable.free_spins_icon;
                    break;

            }
            Drawable drawable = getResources().getDrawable(resId);
            // The icon bounds come from half the text view's height. Example: view 400x200 and
            // icon intrinsic height 50 give scale 100 and curScale 0.5, so the bounds are 200x50.
            float scale = mValue.getMeasuredHeight() * 0.5f;
            float curScale = (float) drawable.getIntrinsicHeight() / scale;
            drawable.setBounds(0, 0, (int) (mValue.getMeasuredWidth() * curScale), (int) (scale * curScale));
            mLights.setVisibility(View.VISIBLE);

            mValue.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            setRewardText();
            // selectImageBackground also sets the background image, so it runs before that view is
            // shown. The pulse dips by 10% of the background's intrinsic height; for example, 600
            // px gives a 60 px dip.
            float translate = (float) selectImageBackground() * 0.1f;
            mPrizeBackground.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            // Each cycle shrinks the view to 90% while shifting it down by translate, then returns
            // to the start. One cycle takes 1750 ms, repeats forever and runs linearly. Each of
            // the two targets gets its own set of holders.
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f);
            PropertyValuesHolder valueYHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, translate, 0f);
            ObjectAnimator alphaFlipAnimator = ObjectAnimator.ofPropertyValuesHolder(mPrizeBackground, scaleXHolder,
                    scaleYHolder, valueYHolder);
            alphaFlipAnimator.setDuration(1750)
                    .setRepeatCount(ValueAnimator.INFINITE);
            alphaFlipAnimator.setInterpolator(new LinearInterpolator());

            PropertyValuesHolder scaleXHolderS = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f);
            PropertyValuesHolder scaleYHolderS = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f);
            PropertyValuesHolder valueYHolderS = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, translate, 0f);
            ObjectAnimator alphaFlipAnimator2 = ObjectAnimator.ofPropertyValuesHolder(backgroundView,
                    scaleXHolderS,
                    scaleYHolderS,
                    valueYHolderS);
            alphaFlipAnimator2.setDuration(1750).setRepeatCount(ValueAnimator.INFINITE);
            alphaFlipAnimator2.setInterpolator(new LinearInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            // Kept so onDestroyView can stop the infinite repeat.
            mPulseAnimatorSet = animatorSet;
            animatorSet.playTogether(alphaFlipAnimator, alphaFlipAnimator2);
            animatorSet.start();
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.dailybonustokens);
        }
    };

    @Override
    public void onDestroyView() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            // Passing true also interrupts the task if it is already running.
            asyncTask.cancel(true);
        }
        if (mPulseAnimatorSet != null) {
            mPulseAnimatorSet.cancel();
            mPulseAnimatorSet = null;
        }
        super.onDestroyView();
    }

    /**
     * On enter, the animation holder's animator carries the reveal listener. On exit, "next"
     * selects the transition animator; otherwise the end animator is used.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            Animator animator = AnimationUtil.createEnterAnimator(mAnimationHolder);
            animator.addListener(mInputAnimatorListener);
            return animator;
        } else if (isPlayAgain) {
            return AnimationUtil.createTransitionAnimator(mRootView);
        } else {
            return AnimationUtil.createEndAnimator(mRootView);
        }
    }

    /**
     * The claim, next and back buttons share one click listener that branches on the view id. The
     * drop view gets five cash drawables.
     */
    private void initControls() {
        mAnimationHolder = (FrameLayout) mRootView.findViewById(R.id.animation_holder);
        mFlipper = (ViewFlipper) mRootView.findViewById(R.id.button_state_flipper);
        mPrizeBackground = (ImageView) mRootView.findViewById(R.id.sunrise_id);
        backgroundView = (ImageView) mRootView.findViewById(R.id.background_id);
        mLights = mRootView.findViewById(R.id.lights);
        mValue = (AutoResizeTextView) mRootView.findViewById(R.id.text_reward_id);
        mRootView.findViewById(R.id.claim_prize_id).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.next).setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.back).setOnClickListener(mOnClickListener);
        cashAnimationView = (DropAnimationView) mRootView.findViewById(R.id.drop_animation_view);
        cashAnimationView.setDrawables(
                R.drawable.cash_21,
                R.drawable.cash_22,
                R.drawable.cash_23,
                R.drawable.cash_24,
                R.drawable.cash_25
        );
    }

    /**
     * Starts at one third into the flipper and ends one third across the destination, half its
     * height above it. Example: start (300,900), end (100,60) and flipper width 150 give control
     * points (83,620) and (16,340).
     */
    protected void animateBonus(int type, int destinationPosition) {
        AnimatorPath path = new AnimatorPath();
        int startX, startY, endX, endY, pos[] = new int[2];
        final List<View> viewsArray = new ArrayList<>();
        final List<Animator> animatorList = new ArrayList<>();
        final AnimatorSet animatorSet = new AnimatorSet();

        mFlipper.getLocationInWindow(pos);
        startX = pos[0] + mFlipper.getMeasuredWidth() / 3;
        startY = pos[1] + mFlipper.getMeasuredHeight() / 3;

        final View destinationView = listener.getDestinationView(destinationPosition);
        int countView;

        destinationView.getLocationInWindow(pos);
        endX = pos[0] + ((int) (destinationView.getMeasuredWidth() / 3f));
        endY = pos[1] - (int) (destinationView.getMeasuredHeight() * 0.5f);

        path.moveTo(startX, startY);
        int moveX = (startX - endX);
        int moveY = (startY - endY);

        // Ten icons share the same path points and differ only by the index passed to each view.
        int coinsView = 10;
        countView = 0;

        path.curveTo(
                (int) (startX - moveX / 3f) - mFlipper.getMeasuredWidth(),
                (int) (startY - moveY / 3f),
                (int) (startX - moveX / 1.5f) - mFlipper.getMeasuredWidth(),
                (int) (startY - moveY / 1.5f),
                endX,
                endY);

        final Object[] points = path.getPoints().toArray();
        Drawable drawable = getResources().getDrawable(type);

        // Each flying icon is sized to 80% of the drawable's intrinsic width and height.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                ((int) (drawable.getIntrinsicWidth() * 0.8f),
                        (int) (drawable.getIntrinsicHeight() * 0.8f));
        while (countView < coinsView) {
            @SuppressLint("ViewConstructor") AnimatableImageView imageView = new AnimatableImageView(getContext(), countView,
                    points, 1f, 0.1f);

            viewsArray.add(imageView);
            imageView.setAlpha(0.0f);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(type);
            mRootView.addView(imageView, 2, params);
            // bringToFront moves the icon to the end of the child list, so it draws above the
            // other children.
            imageView.bringToFront();
            animatorList.add(imageView.getAnimator());
            // Each icon's end reports to the host, so a single claim produces ten onCoinBound
            // calls.
            imageView.getAnimator().addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isAvailable()) {
                        listener.onCoinBound(destinationPosition);
                    }
                }
            });
            countView++;
        }

        animatorSet.playTogether(animatorList);

        // Once all icons finish, they are removed. Cash then opens the claim-prize flow; any other
        // type advances the flipper once.
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAvailable()) {
                    return;
                }
                for (View view : viewsArray) {
                    mRootView.removeView(view);
                }
                animatorList.clear();
                viewsArray.clear();

                if (typeCard.equalsIgnoreCase(TYPE_CASH)
                        && mScratchCardListener != null) {
                    mScratchCardListener.openClaimPrize();
                } else {
                    if (!isFlipped) {
                        isFlipped = true;
                        mFlipper.showNext();
                    }
                }
            }
        });
        animatorSet.start();
    }


    /**
     * Sets the background image for the prize type and returns that drawable's intrinsic height.
     * An unmatched type leaves the id at 0.
     */
    private int selectImageBackground() {

        int resId = 0;
        switch (typeCard) {
            case TYPE_CASH:
                resId = R.drawable.cash_bg;
                break;

            case TYPE_TOKENS:
                resId = R.drawable.coins_bg;
                break;

            case TYPE_ENTRIES:
                resId = R.drawable.entries_bg;
                break;

            case TYPE_FREE_SPINS:
                resId = R.drawable.top;
                break;
        }

        backgroundView.setImageResource(resId);

        return getResources().getDrawable(resId).getIntrinsicHeight();
    }

    private void setRewardText() {
        // The integer format uses the default locale's grouping; for example, 1500 becomes "1,500"
        // in a US locale.
        String stringValueCard = NumberFormat.getIntegerInstance().format(valueCard);

        // Cash shows " $" plus the amount, at 60% width centred, and its text size is divided by
        // 1.5; for example, 48 px becomes 32 px. Tokens use the formatted coins string. Other
        // types read as "1,500 Entries".
        if (typeCard.equalsIgnoreCase(TYPE_CASH)) {
            mValue.setText(" $" + stringValueCard + " ");
            PercentFrameLayout.LayoutParams layoutParams = new PercentFrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.getPercentLayoutInfo().widthPercent = 0.6f;
            mValue.setLayoutParams(layoutParams);
            float textSize = (float) (mValue.getTextSize() / 1.5);
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mValue.resetTextSize();
            mValue.invalidate();
        } else {
            String text = TYPE_TOKENS.equals(typeCard)
                    ? String.format(getString(R.string.coins), stringValueCard)
                    : stringValueCard + " " + typeCard;
            mValue.setText(text);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mValue.setLayoutParams(layoutParams);
        }
        // The text starts 20% of its height higher and slides down by the same amount while
        // rotating from 90 to 0 degrees, both over 500 ms. For a 100 px height, it starts 20 px
        // up.
        float startY = mValue.getY();
        float height = mValue.getMeasuredHeight();
        PropertyValuesHolder rotateX = PropertyValuesHolder.ofFloat(View.ROTATION_X, 90, 0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mValue, rotateX);

        objectAnimator.setDuration(500);
        mValue.setY(startY - 0.2f * height);
        mValue.animate()
                .translationYBy(0.2f * height)
                .setDuration(500)
                .start();
        objectAnimator.start();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click sound plays for every button. The user fetched here is used only by the
            // scratch-again branch.
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
            User user = Initialize.get(true).getUser();
            switch (v.getId()) {
                case R.id.claim_prize_id:
                    Sounds.getInstance(getContext()).tryPlaySound(R.raw.claimbonus);
                    // Non-cash prizes fly their icon to destination 1 for tokens, 0 for entries or
                    // 2 for free spins. The matching counter update is requested at once, and free
                    // spins also call updateEntriesValue.
                    if (!typeCard.equals(TYPE_CASH)) {
                        if (typeCard.equals(TYPE_TOKENS)) {
                            animateBonus(R.drawable.hud_icon_fly_coins, 1);
                            if (mValuesUpdater != null) {
                                mValuesUpdater.updateTokensValue();
                            }
                        } else if (typeCard.equals(TYPE_ENTRIES)) {
                            animateBonus(R.drawable.hud_icon_fly_entries, 0);
                            if (mValuesUpdater != null) {
                                mValuesUpdater.updateEntriesValue();
                            }
                        } else if (typeCard.equals(TYPE_FREE_SPINS)) {
                            animateBonus(R.drawable.free_spins_icon, 2);
                            if (mValuesUpdater != null) {
                                mValuesUpdater.updateEntriesValue();
                            }
                        }
                    } else if (mValuesUpdater != null) {
                        // Cash with a claim listener returns here, which skips disabling the
                        // button and the click animation.
                        if (typeCard.equalsIgnoreCase(TYPE_CASH) && mScratchCardListener != null) {
                            mScratchCardListener.openClaimPrize();
                            return;
                        }
                        if (!isFlipped) {
                            isFlipped = true;
                            mFlipper.showNext();
                        }
                        mValuesUpdater.showClaimPrizeDialog();
                    }
                    // The claim button is disabled so the prize cannot be claimed twice.
                    v.setEnabled(false);
                    break;

                case R.id.next:
                    // Setting this first makes the exit use the transition animator and keeps
                    // mAnimatorListener from calling goBack.
                    isPlayAgain = true;
                    Bundle extras = getArguments();
                    ScratchCardType type = (ScratchCardType) extras.getSerializable(KEY_SCRATCH_TYPE);
                    // REGULAR and BONUS cards request a new card from the server; every other type
                    // asks the parent fragment to scratch again for the current user.
                    switch (type) {
                        case REGULAR:
                        case BONUS:
                            Context context = getActivity();
                            if (context != null) {
                                asyncTask = new GetScratchCardAsyncTask(
                                        context,
                                        Initialize.get(true).getUser(),
                                        type,
                                        new GetScratchCardAsyncTask.Listener() {
                                            @Override
                                            public void onPostExecute(final GetScratchCardAsyncTask.Result result) {
                                                // The error dialog and the parent update are
                                                // independent checks. The card is shown whenever the
                                                // result carries a positive id.
                                                if (result.error != null && isAvailable()) {
                                                    new AlertDialog.Builder(context)
                                                            .setTitle(R.string.more_space_needed)
                                                            .setMessage(R.string.there_isnt_enough_room_on_you)
                                                            .setNeutralButton(
                                                                    R.string.ok,
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    }
                                                            )
                                                            .show();
                                                }
                                                RequestScratchCardResponseEntity result2 = result.result;
                                                if (result2 != null && result2.getId() > 0) {
                                                    // The parent must be a ScratchCardMainFragment, or
                                                    // this cast throws.
                                                    ScratchCardMainFragment fragment = (ScratchCardMainFragment) getParentFragment();
                                                    if (fragment != null && fragment.isAvailable()) {
                                                        fragment.showScratchCard(
                                                                type,
                                                                result2);
                                                    }
                                                }
                                            }
                                        });
                                asyncTask.execute();
                            }
                            break;

                        default:
                            ScratchCardMainFragment fragment = (ScratchCardMainFragment) getParentFragment();
                            if (fragment != null && fragment.isAvailable()) {
                                fragment.scratchAgain(user);
                            }
                            break;
                    }
                    break;

                // Back has no action of its own; its click animation leads to goBack once the
                // flipper has advanced.
                case R.id.back:
                    break;
            }
            // Every path except the early cash return animates the clicked button, and
            // mAnimatorListener runs when that animation ends.
            StWAnimationsUtils.animateButtonClick(v, mAnimatorListener);
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // The screen is left only after the flipper has advanced and "next" was not pressed.
            if (isAvailable() && isFlipped && !isPlayAgain) {
                goBack();
            }
        }
    };

    /**
     * The prize views are hidden, the holder shrinks to zero over 500 ms, and then the activity's
     * back handling runs if the fragment is still attached.
     */
    private void goBack() {
        mLights.setVisibility(View.GONE);
        mPrizeBackground.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        mValue.setVisibility(View.GONE);
        if (mFlipper != null) {
            mFlipper.setVisibility(View.GONE);
        }

        mAnimationHolder
                .animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                })
                .start();
    }
}

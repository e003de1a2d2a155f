/*
 * Runs a board of six scratch cells built from the card data passed in the arguments, and reports
 * a finished card to the parent fragment and to the host activity. Touches on the root and on the
 * grid both reach processTouchEvent, which offers each one to the cells in slot order. When a cell
 * reports that it has been scratched, the callback plays a reveal effect and tryFinishCard counts
 * the cells whose id equals the win element. On the third match the remaining cells are opened,
 * all cells pulse together, and FinishScratchCardAsyncTask is run with the card id. When that task
 * completes, the parent ScratchCardMainFragment shows the reward and the host, as
 * IScratchCardListener, receives the new scratch total. onViewCreated must map the cells before
 * initScratchBoard indexes them.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.apis.ScratchCardElement;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

import org.joda.time.LocalDateTime;

public class ScratchCardsFragment extends Fragment {

    public static final String TAG = "ScratchCardsDialog";
    private static final String KEY_SCRATCH_CARD_INFO = "KEY_SCRATCH_CARD_INFO";
    private static final String KEY_TYPE_ID = "KEY_TYPE_ID";
    /**
     * Slots 0..5 are filled from the grid children tagged "1".."6". Every slot must be filled,
     * because processTouchEvent and the win loop read all six, and initScratchBoard needs no more
     * than six elements.
     */
    private ScratchView[] mScratchViews = new ScratchView[6];
    private IScratchCardListener mListener;
    private RequestScratchCardResponseEntity mScratchCardEntity;
    /**
     * Counts the scratched cells whose id matches the win element. initScratchBoard resets it to
     * zero.
     */
    private int counterWin = 0;
    private View mBaseView;
    /**
     * Holds the matching cells as they are scratched, then the cells forced open at the win. It
     * keeps cells from being opened twice and is the set of cells that pulse.
     */
    private List<View> mScratchedList = new ArrayList<>();
    private View mRootView;
    private ScratchCardType cardType;
    /**
     * Kept so that onDestroyView can cancel a finish request that is still pending.
     */
    private FinishScratchCardAsyncTask task;
    private GridLayout gridView;

    /**
     * Puts the card data in as a Parcelable and the type as a Serializable, and onViewCreated
     * reads both back under the same keys. Arguments survive re-creation of the fragment.
     */
    public static final ScratchCardsFragment showScratchCardFragment(ScratchCardType scratchCardType, RequestScratchCardResponseEntity scratchCardInfo) {
        ScratchCardsFragment fragment = new ScratchCardsFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_SCRATCH_CARD_INFO, scratchCardInfo);
        args.putSerializable(KEY_TYPE_ID, scratchCardType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Checked before any late callback touches the activity, because an animation or task can end
     * after the fragment is detached or its state is saved.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    /**
     * ScratchView calls this once a cell counts as scratched. The "splashAlpha" channel rises
     * 0→255→0 while the scale dips to 0.9 and overshoots to 1.1 over 400 ms. ObjectAnimator
     * reaches that channel through a setSplashAlpha(int) setter found by name.
     */
    private ScratchView.Callback mScratchCardCallback = new ScratchView.Callback() {

        @Override
        public void scratched(View v) {
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.andoird_scratch_icon_reveal);
            PropertyValuesHolder scaleX =
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1.1f, 1f);
            PropertyValuesHolder scaleY =
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1.1f, 1f);
            ObjectAnimator scaleCard = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0), scaleX, scaleY);
            scaleCard.setDuration(400);
            scaleCard.start();
            ScratchCardsFragment.this.tryFinishCard(v);
        }
    };

    /**
     * Cells whose id differs from the win element are ignored. For a win element "7", the first
     * two "7" cells scratched take counterWin to 1 and 2, and the third reaches 3 and starts the
     * finish sequence.
     */
    private void tryFinishCard(View v) {

        ScratchView scratchView = (ScratchView) v;
        scratchView.stopScratchSounds();
        String cellIndex = scratchView.getIdView();

        // The win element and the cell id are both strings and are compared without regard to
        // case.
        if (mScratchCardEntity.getWinElement().equalsIgnoreCase(cellIndex)) {
            counterWin++;
            mScratchedList.add(v);

            if (counterWin >= 3) {
                for (ScratchView scratchView1 : mScratchViews) {
                    // contains() stops a cell that was already scratched from being forced open or
                    // added a second time.
                    if (!mScratchedList.contains(scratchView1)) {
                        scratchView1.forceOpeningCard();
                        mScratchedList.add(scratchView1);
                    }
                }

                // Each cell gets its own 400 ms pulse, and playTogether runs them all at once. The
                // end listener therefore runs once, after the whole set has finished.
                AnimatorSet animatorSet = new AnimatorSet();
                List<Animator> animatorList = new ArrayList<>();

                for (View view : mScratchedList) {
                    PropertyValuesHolder scaleX =
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1.1f, 1f);
                    PropertyValuesHolder scaleY =
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1.1f, 1f);
                    ObjectAnimator scaleCard = ObjectAnimator.ofPropertyValuesHolder(view,
                            scaleX, scaleY);
                    scaleCard.setDuration(400);
                    animatorList.add(scaleCard);
                }

                animatorSet.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The pulse can end after the user has left, so nothing runs unless the
                        // fragment is still usable.
                        if (isAvailable()) {
                            if (Initialize.trackAndroid()) {
                                FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf(
                                        "time", String.valueOf(LocalDateTime.now())
                                ));
                            }
                            // Once the task completes, the listener reads a fresh User from
                            // Initialize.get(true) rather than any copy held earlier.
                            task = new FinishScratchCardAsyncTask(getActivity(), new FinishScratchCardAsyncTask.Listener() {
                                @Override
                                public void onPostExecute() {

                                    ScratchCardMainFragment controller = (ScratchCardMainFragment) getParentFragment();

                                    User user = Initialize.get(true).getUser();

                                    if (user != null && Initialize.trackAndroid()) {
                                        FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf(
                                                "balance", String.valueOf(user.getTokens()),
                                                "time", String.valueOf(LocalDateTime.now())
                                        ));
                                    }

                                    if (controller != null && controller.isAvailable()) {

                                        // The host receives the combined count of bonus and
                                        // regular scratches left.
                                        if (user != null)
                                            mListener.updateScratchCardValue(user.getScratchesBonus() + user.getScratchesRegular());

                                        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);

                                        // Chooses the type offered for the next card. It stays on
                                        // the type just played only if the user still has
                                        // scratches of that type. Example: a REGULAR card played
                                        // with 0 regular and 2 bonus left gives NONE.
                                        ScratchCardType cardTypeHolder = ScratchCardType.NONE;
                                        if (user != null && cardType == ScratchCardType.REGULAR && user.getScratchesRegular() > 0)
                                            cardTypeHolder = ScratchCardType.REGULAR;
                                        else if (user != null && cardType == ScratchCardType.BONUS && user.getScratchesBonus() > 0)
                                            cardTypeHolder = ScratchCardType.BONUS;

                                        // Hands the reward type and argument to the parent, then
                                        // shrinks this board out of view.
                                        controller.showRewardsConfirmation(mScratchCardEntity.getType(), mScratchCardEntity.getArgument(), cardTypeHolder);
                                        AnimationUtil.createEndAnimator(mRootView).start();
                                    }
                                }
                            });
                            task.execute(mScratchCardEntity.getId());
                        }
                    }
                });

                animatorSet.playTogether(animatorList);
                animatorSet.start();
            }
        }
    }

    /**
     * The host context must implement IScratchCardListener. Otherwise the cast failure is rethrown
     * with the name of the context.
     */
    private void attachListener(Context context) {
        try {
            mListener = (IScratchCardListener) context;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(context.toString() + " must implement " + IScratchCardListener.class.getSimpleName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    /**
     * Below API 23 the listener is bound here as well. A second binding only assigns the same host
     * to the field again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scratch_cards, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Swaps in mRootView, the same view that onCreateView returned.
        view = mRootView;
        view.findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);
        mBaseView = view.findViewById(R.id.base_view);
        gridView = (GridLayout) view.findViewById(R.id.scratch_grid);
        // A touch on the root is shifted into grid coordinates by subtracting the left and top of
        // the grid and of the base view. Example: with the base view at 30 and the grid at 20
        // inside it, x=100 on the root becomes 50. This assumes the grid sits directly in the base
        // view, and the base view directly in the root.
        view.setOnTouchListener((v, event) -> {
            event.offsetLocation(- gridView.getLeft() - mBaseView.getLeft(), - gridView.getTop() - mBaseView.getTop());
            return processTouchEvent(event);
        });
        // The grid already receives coordinates relative to the grid, so no offset is needed here.
        gridView.setOnTouchListener(((v, event) -> processTouchEvent(event)));

        // prepare scratch holders
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            // Children without a tag are skipped. A tag that is not a number throws
            // NumberFormatException, and a number outside 1..6 overflows the array. The tag is
            // cleared once it has been used.
            final String scratchNumber = (String) child.getTag();
            if (scratchNumber != null) {
                int number = Integer.parseInt(scratchNumber);
                mScratchViews[number - 1] = (ScratchView) child;
                child.setTag(null);
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            cardType = (ScratchCardType) args.getSerializable(KEY_TYPE_ID);
            mScratchCardEntity = args.getParcelable(KEY_SCRATCH_CARD_INFO);

            initScratchBoard();
        }
    }

    @Override
    public void onDestroyView() {
        // A pending finish request is cancelled when the view goes away.
        if (task != null && !task.isCancelled())
            task.cancel(true);
        super.onDestroyView();
    }

    /**
     * Runs after the close button's click animation and pops back only if the fragment is still
     * usable.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isAvailable())
                getActivity().onBackPressed();
        }
    };

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtil.createRotateAndScaleAnimator(mRootView);
        } else {
            return AnimationUtil.createEndAnimator(mRootView);
        }
    }

    /**
     * Each cell is layered from the shared back image and the element's two images, with the
     * scratch image as its cover. The String constructor of BitmapDrawable decodes these values as
     * file paths. Element i goes to slot i, so a list shorter than six leaves the later slots
     * without images or a callback.
     */
    private void initScratchBoard() {

        List<ScratchCardElement> elementList = mScratchCardEntity.getElements();

        String scratchImage = mScratchCardEntity.getScratchImage();
        String scratchBackImage = mScratchCardEntity.getScratchBackImage();
        String backgroundImage = mScratchCardEntity.getBackgroundImage();

        counterWin = 0;

        for (int i = 0; i < elementList.size(); i++) {

            final ScratchCardElement scratchCardElement = elementList.get(i);
            Drawable backScratchImage = new BitmapDrawable(getResources(), scratchBackImage);
            Drawable image1 = new BitmapDrawable(getResources(), scratchCardElement.getImage1());
            Drawable image2 = new BitmapDrawable(getResources(), scratchCardElement.getImage2());

            Drawable[] layers = new Drawable[3];
            layers[0] = backScratchImage;
            layers[1] = image1;
            layers[2] = image2;

            LayerDrawable layerDrawable = new LayerDrawable(layers);

            mScratchViews[i].setImageDrawable(layerDrawable);
            mScratchViews[i].setIdView(scratchCardElement.getId());
            mScratchViews[i].reInitScratch(new BitmapDrawable(getResources(), scratchImage));

            mScratchViews[i].setCallback(mScratchCardCallback);
        }

        mBaseView.setBackground(new BitmapDrawable(getResources(), backgroundImage));
    }

    /**
     * Only the close button is handled, and it closes the board after its click animation.
     */
    private View.OnClickListener mOnClickListener = view -> {

        int id = view.getId();

        switch (id) {
            case R.id.close_btn:
                StWAnimationsUtils.animateButtonClick(view, mAnimatorListener);
                break;
        }
    };

    /**
     * The loop stops at the first cell whose tryScrap accepts the event, and the cells after that
     * one are not touched. The method always returns true so that later events of the same gesture
     * keep arriving.
     */
    private boolean processTouchEvent(MotionEvent event) {

        // the first view that takes the touch ends the search; the ones before it stop their sounds
        for (ScratchView mScratchView : mScratchViews) {
            if (mScratchView.tryScrap(event)) {
                break;
            }
            mScratchView.stopScratchSounds();
        }
        return true;
    }
}

/*
 * Shows the scratch-card inventory, where the user picks a regular or a bonus card, and fetches
 * the chosen card. newInstance stores the user and the type NONE. onViewCreated binds the views
 * and reads those arguments, then fills in images and counters from Initialize, or asks the host,
 * as RelaunchListener, to relaunch when Initialize is not available. Each pick starts
 * GetScratchCardAsyncTask, cancelling any request still running. onPostExecute either hands the
 * card to the parent ScratchCardMainFragment's showScratchCard or shows an error.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

public class ScratchCardsInitFragment extends Fragment implements GetScratchCardAsyncTask.Listener {

    public static final String TAG = "ScratchCardsInitFragment";
    private static final String KEY_USER = "KEY_USER";
    private static final String KEY_SCRATCH_TYPE = "KEY_SCRATCH_TYPE";
    /**
     * Read from the arguments, this user supplies the counters and the enabled state of the
     * buttons. The guest check in init reads the user held by Initialize instead.
     */
    private User mUser;
    /**
     * Holds at most one pending request, which is cancelled before a new one starts and in
     * onDestroyView.
     */
    private GetScratchCardAsyncTask getScratchCardTask;
    private ImageView mSilverCard;
    private ImageView mGoldCard;
    private ProgressBar mProgress;
    private View mBonusScratchBtn;
    private View mRegularScratchBtn;
    private View mBonusCloseBtn;
    private TextView mRegularScratch;
    private TextView mBonusScratch;
    /**
     * Starts as NONE and is set on each pick, and onPostExecute forwards it with the fetched card.
     */
    private ScratchCardType cardType;
    private RelaunchListener listener;
    private View mRoot;
    private ImageView mBackgroundImage;

    /**
     * The type is always stored as NONE here, so with these arguments init starts no fetch.
     */
    public static ScratchCardsInitFragment newInstance(User user) {

        ScratchCardsInitFragment fragment = new ScratchCardsInitFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);
        args.putSerializable(KEY_SCRATCH_TYPE, ScratchCardType.NONE);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host context must implement RelaunchListener. Otherwise the cast failure is rethrown
     * with the name of the context.
     */
    private void attachListener(Context context) {
        try {
            listener = (RelaunchListener) context;
        } catch (ClassCastException ignored) {
            throw new ClassCastException(context.toString() + " must implement " + RelaunchListener.class.getSimpleName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    /**
     * Looks up the graphic registered under cardTag in the initialization data, turns it into a
     * URL with SlotMachineActivity.getImageUrl, and has ImageLoader put it into the given view.
     */
    private void initScImages(InitializationData initializationData, String cardTag, ImageView image) {
        String imageUrl = SlotMachineActivity.getImageUrl(initializationData.getGraphicById(cardTag));
        ImageLoader.create(getContext()).getItemByUrl(imageUrl).getImage(image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scratch_cards_init_dialog, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before init, which writes to every view field bound here.
        initControls();
        Bundle args = getArguments();
        if (args != null) {
            cardType = (ScratchCardType) args.getSerializable(KEY_SCRATCH_TYPE);
            mUser = args.getParcelable(KEY_USER);
        }

        // When this returns null, the host is asked to relaunch and no view is filled in.
        Initialize initialize = Initialize.get(true);

        if (initialize != null) {
            init(initialize);
        } else {
            listener.onRelaunch();
        }
    }

    @Override
    public void onDestroyView() {
        if (getScratchCardTask != null && !getScratchCardTask.isCancelled()) {
            getScratchCardTask.cancel(true);
        }

        super.onDestroyView();
    }

    /**
     * The second closing stage, which pops back once the end animation has finished.
     */
    private Animator.AnimatorListener mSimpleCloseAnimationAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isAvailable())
                getActivity().onBackPressed();
        }
    };

    /**
     * The first closing stage: after the button click animation, the root plays its end animation
     * and then chains to the back-press listener.
     */
    private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isAvailable()) {
                Animator endAnimation = AnimationUtil.createEndAnimator(mRoot);
                endAnimation.addListener(mSimpleCloseAnimationAnimatorListener);
                endAnimation.start();
            }
        }
    };

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        if (enter) {
            return AnimationUtil.createEnterAnimator(mRoot);
        } else {
            return AnimationUtil.createEndAnimator(mRoot);
        }
    }

    private void initControls() {

        mBackgroundImage = (ImageView) mRoot.findViewById(R.id.sc_bg);
        mSilverCard = (ImageView) mRoot.findViewById(R.id.silver_sc_image);
        mGoldCard = (ImageView) mRoot.findViewById(R.id.gold_sc_image);

        View crossCloseBtn = mRoot.findViewById(R.id.cross_close_btn);
        crossCloseBtn.setOnClickListener(mOnClickListener);

        mBonusCloseBtn = mRoot.findViewById(R.id.close_btn);
        mBonusScratchBtn = mRoot.findViewById(R.id.bonus_scratch_btn);
        mBonusScratchBtn.setOnClickListener(mOnClickListener);
        mBonusCloseBtn.setOnClickListener(mOnClickListener);

        mRegularScratchBtn = mRoot.findViewById(R.id.regular_scratch_btn);
        mRegularScratchBtn.setOnClickListener(mOnClickListener);

        mRegularScratch = (TextView) mRoot.findViewById(R.id.regular_counter);
        mBonusScratch = (TextView) mRoot.findViewById(R.id.bonus_counter);

        mProgress = (ProgressBar) mRoot.findViewById(R.id.progress_bar);

    }

    /**
     * A guest first gets a bundled background drawable, and then the graphic named for guests is
     * loaded into the same ImageView. Other users get only the loaded graphic. The two max-win
     * card images are loaded in the same way.
     */
    private void init(Initialize initialize) {

        String scBgName;

        if (initialize.getUser().isGuest()) {
            scBgName = "scratch_card_inventory_guest_bg";
            mBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.scratch_card_inverntory_bg));
        } else {
            scBgName = "scratchcard_inverntory_bg";
        }

        InitializationData initializationData = initialize.getData();
        initScImages(initializationData, scBgName, mBackgroundImage);
        initScImages(initializationData, "scratchcard_gold_max_win", mGoldCard);
        initScImages(initializationData, "scratchcard_silver_max_win", mSilverCard);

        mRegularScratch.setText(String.valueOf(mUser.getScratchesRegular()));
        mBonusScratch.setText(String.valueOf(mUser.getScratchesBonus()));
        // A button is enabled only when at least one scratch of its type is left.
        mRegularScratchBtn.setEnabled(mUser.getScratchesRegular() >= 1 ? true : false);
        mBonusScratchBtn.setEnabled(mUser.getScratchesBonus() >= 1 ? true : false);

        // The extra close button appears only when neither type has a scratch left. Example:
        // regular 0 and bonus 2 hides it, while 0 and 0 shows it.
        boolean isCloseVisible = mUser.getScratchesRegular() < 1 && mUser.getScratchesBonus() < 1 ? true : false;

        mBonusCloseBtn.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);

        // A fetch starts at once only when the arguments carry a real type and an activity exists
        // to run it.
        if (!ScratchCardType.NONE.equals(cardType) && getActivity() != null) {
            mProgress.setVisibility(View.VISIBLE);
            getScratchCardTask = new GetScratchCardAsyncTask(getActivity(), mUser, cardType, this);
            getScratchCardTask.execute();
        }
    }

    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    /**
     * The error dialog appears only while a fragment manager is available.
     */
    private void showCantConnectToServerError() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            AlertDialogFragment.newInstance(R.string.title_dialog_cant_connect, R.string.dialog_message_cant_connect)
                    .show(fragmentManager, "ALERT");

        }
    }


    /**
     * Work happens only while the parent controller is usable. A result error shows the "more
     * space" dialog, and the entity is still checked afterwards. So an error that comes with no
     * valid card also leads to the connection-error dialog.
     */
    @Override
    public void onPostExecute(GetScratchCardAsyncTask.Result result) {
        RequestScratchCardResponseEntity responseEntity = result.result;

        ScratchCardMainFragment controller = (ScratchCardMainFragment) getParentFragment();

        if (controller != null && controller.isAvailable()) {

            if (result.error != null) {
                Context context = getContext();
                if (context != null && isAvailable()) {
                    new AlertDialog.Builder(context)
                        .setTitle(R.string.more_space_needed)
                        .setMessage(R.string.there_isnt_enough_room_on_you)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                    }
                }

            // An entity with an id above 0 counts as a valid card. Null or an id of 0 or less, for
            // example 0, falls through to the connection error.
            if (responseEntity != null && responseEntity.getId() > 0) {
                controller.showScratchCard(cardType, responseEntity);
                AnimationUtil.createEndAnimator(mRoot).start();
            } else {
                showCantConnectToServerError();
            }
            // The spinner is hidden here only when the controller was usable. Otherwise it stays
            // visible.
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host activity, which is asked to relaunch when Initialize is not
     * available.
     */
    public interface RelaunchListener {

        void onRelaunch();
    }

    /**
     * Both close buttons play the closing animation and return without tracking or fetching. The
     * regular and bonus buttons record the chosen type, show the spinner, cancel any running
     * fetch, and start a new one for that type. An unhandled id would fetch with NONE.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ScratchCardType scratchType = ScratchCardType.NONE;
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);

            switch (view.getId()) {
                case R.id.close_btn:
                case R.id.cross_close_btn:
                    StWAnimationsUtils.animateButtonClick(view, mAnimatorListener);
                    return;
                case R.id.regular_scratch_btn:
                    scratchType = ScratchCardType.REGULAR;
                    break;
                case R.id.bonus_scratch_btn:
                    scratchType = ScratchCardType.BONUS;
                    break;
            }

            InstrumentedUtil.trackLeanplum("Scratches", "ScratchType",
                String.valueOf(scratchType));

            StWAnimationsUtils.animateButtonClick(view, null);
            mProgress.setVisibility(View.VISIBLE);

            if (getScratchCardTask != null && !getScratchCardTask.isCancelled())
                getScratchCardTask.cancel(true);

            // Stored before the request starts, so that onPostExecute forwards the type this
            // request was made for.
            cardType = scratchType;
            getScratchCardTask = new GetScratchCardAsyncTask(getActivity(), mUser, scratchType, ScratchCardsInitFragment.this);
            getScratchCardTask.execute();
        }
    };


}

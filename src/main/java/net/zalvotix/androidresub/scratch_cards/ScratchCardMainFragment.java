/*
 * Hosts the scratch card flow as a container fragment that shows one child fragment at a time in
 * the base layout: an init screen, the scratch card itself, or a rewards confirmation. Each public
 * show method plays a sound, records the new state and replaces the current child. scratchAgain
 * goes back to the init screen with a given user. The user is kept in the fragment arguments, so
 * it is still there when the view is created again.
 */
package net.zalvotix.androidresub.scratch_cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.sounds.Sounds;

public class ScratchCardMainFragment extends Fragment {

    private static final String KEY_USER = "KEY_USER";

    public static final String TAG = "ScratchCardMainFragment";

    public static final int STATE_INIT = 0;
    public static final int STATE_SC = 1;
    public static final int STATE_REWARDS = 2;

    /**
     * A plain field that is not written to the saved bundle, so it resets to STATE_INIT when the
     * fragment is recreated; its only reader is the check in onViewCreated.
     */
    private int mState = STATE_INIT;

    private User mUser;
    private View mRootView;

    public static ScratchCardMainFragment newInstance(User user) {

        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);

        ScratchCardMainFragment fragment = new ScratchCardMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.scratch_card_fragment_main_layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView.setOnTouchListener(new EmptyOnTouchListener());
        Bundle args = getArguments();

        if (args != null) {
            // mUser stays null when no arguments were set, as when the fragment was not built
            // through newInstance.
            mUser = args.getParcelable(KEY_USER);
        }

        // Both checks are needed. The state check skips the init child once this instance has
        // moved past init, and the lookup stops a duplicate init child when the child manager has
        // already restored one after recreation.
        if (mState == STATE_INIT && getChildFragmentManager().findFragmentById(R.id.base_layout) == null) {
            showInitFragment();
        }
    }

    /**
     * commit() after the state has been saved throws IllegalStateException, and the show methods
     * do not check this themselves, so callers can test it first.
     */
    public boolean isAvailable() {
        return getActivity() != null && isAdded() && !isStateSaved();
    }

    private void showInitFragment() {
        ScratchCardsInitFragment fragment = ScratchCardsInitFragment.newInstance(mUser);
        // Uses add rather than replace because it is called only when the container holds no
        // child.
        getChildFragmentManager().beginTransaction()
                .add(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                .commit();
    }

    /**
     * Replaces whatever child is shown and hands the fetched card entity and its type to the
     * scratch card fragment.
     */
    public void showScratchCard(ScratchCardType type, RequestScratchCardResponseEntity response) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        mState = STATE_SC;
        ScratchCardsFragment fragment = ScratchCardsFragment.showScratchCardFragment(type, response);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.base_layout, fragment, "ScratchCardsDialog")
                .commit();
    }

    /**
     * Replaces the current child with the confirmation screen, passing on the promo text, coin
     * count and card type unchanged.
     */
    public void showRewardsConfirmation(String promoInfo,
                                        int coinsWon,
                                        ScratchCardType scratchCardType) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.bonus_total);
        mState = STATE_REWARDS;
        ConfirmationScratchCardFragment f =
                ConfirmationScratchCardFragment.newInstance(promoInfo, coinsWon, scratchCardType);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.base_layout, f, "fragment_confirmation_scratch_card")
                .commit();
    }

    public void scratchAgain(User mUser) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        // The field and arguments are updated so a later recreated view starts the init child
        // with this user.
        this.mUser = mUser;
        if (getArguments() != null) {
            getArguments().putParcelable(KEY_USER, mUser);
        }
        // Uses replace, unlike showInitFragment, because the container may already hold another
        // child.
        mState = STATE_INIT;
        ScratchCardsInitFragment fragment = ScratchCardsInitFragment.newInstance(this.mUser);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.base_layout, fragment, "ScratchCardsInitFragment")
                .commit();
    }
}

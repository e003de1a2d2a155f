/*
 * Shows the user's level, avatar and three prize bundle cards (daily, weekly, yearly), with
 * animated entry and exit. newInstance stores the user and prize list as arguments. onViewCreated
 * reads them back, inflates the guest or premium bars and wires the clicks, and onActivityCreated
 * then fills in the data and scales the bar layout in. When that bar animation ends, the cards
 * scale in one after another. The close button plays the reverse sequence and then presses back on
 * the host, which must implement Listener and be a SlotsActivity.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.widget.DailyBundleWidget;
import net.zalvotix.androidresub.ui.widget.WeeklyBundleWidget;
import net.zalvotix.androidresub.ui.widget.YearlyBundleWidget;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.TimeUtils;

public class MyEntriesFragment extends Fragment {

  /**
   * Argument keys written by newInstance and read back in onViewCreated.
   */
  private static final String KEY_USER = "KEY_USER";
  private static final String KEY_PRIZES = "KEY_PRIZES";
  public static final String TAG = "MyEntriesFragment";

  /**
   * Keyframes passed to getScaleAnimator for both X and Y: SCALE_UP grows a view from nothing to
   * full size, and SCALE_DOWN shrinks it away.
   */
  private static final float[] SCALE_UP = new float[] { 0, 1 };
  private static final float[] SCALE_DOWN = new float[] { 1, 0 };
  /**
   * The host activity, cast in onAttach; a host that doesn't implement Listener fails there with a
   * ClassCastException.
   */
  private Listener listener;
  private DailyBundleWidget mDailyBundleWidget;
  private WeeklyBundleWidget mWeeklyBundleWidget;
  private YearlyBundleWidget mYearlyBundleWidget;
  private User mUser;
  private ViewGroup mRootView;
  private View mCenterLayout;
  private ImageView mTitleIcon;
  private ImageView mUserIcon;
  /**
   * The "progress" layer of the level label's background; its level (0 to 10000) sets how much of
   * it is drawn.
   */
  private ClipDrawable mLevelValue;
  private TextView mUserLevel;
  /**
   * Only the most recent stats popup is kept here; it is dismissed on every click and when the
   * view is destroyed.
   */
  private PopupWindow mPopUp;
  private List<PrizeEntity> mPrizeBundlesList;

  /**
   * Stores the parcelable user and bundle list in the arguments, so the fragment manager restores
   * them if the fragment is recreated.
   */
  public static Fragment newInstance(User user, ArrayList<PrizeEntity> bundles) {
    final Fragment fragment = new MyEntriesFragment();
    final Bundle args = new Bundle();
    args.putParcelable(KEY_USER, user);
    args.putParcelableArrayList(KEY_PRIZES, bundles);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    listener = (Listener) context;
  }

  /**
   * Flashes the yearly, weekly and daily cards in that order, 100 ms each, and each card starts
   * its own 100 ms shrink as its flash ends. The last shrink (daily) then shrinks the bar layout
   * over 400 ms, and after that the host's back action runs. The shrinks are started on their own,
   * so each one overlaps the next card's flash.
   */
  private void startExitAimation() {
    AnimatorSet set = new AnimatorSet();
    // splashAlpha is animated 0 to 255 to 0, a single flash. ObjectAnimator looks the property up
    // by name, so each widget class needs a matching int setter. This one holder is shared by all
    // three animators.
    PropertyValuesHolder alphaOut = PropertyValuesHolder.ofInt(
      "splashAlpha", 0, 255, 0);

    ObjectAnimator alphaOutYearly = ObjectAnimator.ofPropertyValuesHolder(
      mYearlyBundleWidget, alphaOut);
    alphaOutYearly.setDuration(100);
    alphaOutYearly.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The sound plays as each flash starts, so it is heard three times, 100 ms apart.
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        Animator scale = getScaleAnimator(
          mYearlyBundleWidget, SCALE_DOWN);
        scale.setDuration(100);
        scale.start();
      }

      @Override
      public void end() {}
    });

    ObjectAnimator alphaOutWeekly = ObjectAnimator.ofPropertyValuesHolder(
      mWeeklyBundleWidget, alphaOut);
    alphaOutWeekly.setDuration(100);
    alphaOutWeekly.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        Animator scale = getScaleAnimator(
          mWeeklyBundleWidget, SCALE_DOWN);
        scale.setDuration(100);
        scale.start();
      }

      @Override
      public void end() {}
    });

    ObjectAnimator alphaOutDaily = ObjectAnimator.ofPropertyValuesHolder(
      mDailyBundleWidget, alphaOut);
    alphaOutDaily.setDuration(100);
    alphaOutDaily.addListener(new SimpleAnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        Animator scale = getScaleAnimator(
                mDailyBundleWidget, SCALE_DOWN);
        scale.setDuration(100);
        scale.addListener(new SimpleAnimatorListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            Animator outAnim = null ;
            outAnim = getScaleAnimator(
              mRootView.findViewById(R.id.bar_animation_layout),
              SCALE_DOWN);

            outAnim.setDuration(400);
            outAnim.addListener(new SimpleAnimatorListener() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // The back press is skipped if the fragment is already detached (getActivity
                // returns null) or the activity has saved its state.
                SlotsActivity activity = (SlotsActivity)getActivity();
                if (activity != null && !activity.isStateSaved())
                getActivity().onBackPressed();
              }

              @Override
              public void end() {}
            });

            outAnim.start();


          }

          @Override
          public void end() {}
        });

        scale.start();
      }

      @Override
      public void end() {}
    });

    // Each flash waits for the one before it to end; the scale animators started in the callbacks
    // are not part of this set.
    set.playSequentially(alphaOutYearly, alphaOutWeekly, alphaOutDaily);
    set.start();
  }

  /**
   * Inflates the stats popup, fills in the join date and the two token totals, and shows it as a
   * 450×600 px window below v. Touches outside the window are forwarded to it.
   */
  private void showUserStats(View v) {

    LayoutInflater layoutInflater
            = (LayoutInflater)getContext() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final ViewGroup popUpView = (ViewGroup)layoutInflater.inflate(
      R.layout.my_account_data_popup, null);

    final TextView dateJoined = (TextView) popUpView.findViewById(R.id.date_joined);
    dateJoined.setText(TimeUtils.getMMDDYYString(mUser.getDateJoined()));

    final TextView biggestCoinWin = (TextView) popUpView.findViewById(R.id.biggest_coint_win);
    biggestCoinWin.setText(NumberUtils.commaSeparatedNumber(mUser.getBiggestTokenWin()));

    final TextView totalCoinsWon = (TextView) popUpView.findViewById(R.id.total_coins_won);
    totalCoinsWon.setText(NumberUtils.commaSeparatedNumber(mUser.getTotalTokensWon()));

    mPopUp = new PopupWindow(
            popUpView,
            450,
            600);

    mPopUp.setOutsideTouchable(true);
    // The x offset moves the popup left by half the anchor's width. For example, an avatar 200 px
    // wide gives -100, so the popup's left edge sits 100 px left of the avatar's left edge.
    mPopUp.showAsDropDown(v, -v.getMeasuredWidth() / 2, 0);
  }

  private void dismissPopUp() {
    if (mPopUp != null) {
      mPopUp.dismiss();
    }
  }

  @Override public void onDestroyView() {
    // The popup is dismissed before the view hierarchy it is anchored to is torn down.
    dismissPopUp();
    super.onDestroyView();
  }

  /**
   * Relies on mUser and the view fields set in onViewCreated, which runs before this.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    boolean isGuest = mUser.isGuest();

    if (!isGuest) {
      // Non-guests with at least one purchase get a different title icon.
      if (mUser.getPurchaseMade() > 0) {
        mTitleIcon.setImageResource(R.drawable.my_entries);
      }

      // The avatar is loaded only for non-guest, authorized users; the person icon shows while it
      // loads.
      if (InitializeUtil.isUserAuthorized()) {
        final String avatarImageUrl = InitializeUtil.getAvatarImageUrl();
        Glide.with(getContext())
                .load(avatarImageUrl)
                .placeholder(R.drawable.person_icon)
                .into(mUserIcon);
      }
    }

    mUserLevel.setText(Integer.toString(mUser.getLevel()));
    // ClipDrawable levels run from 0 to 10000, so the value is treated as a fraction. For example,
    // 0.37 becomes level 3700 and shows 37% of the progress layer; the cast truncates, so 0.99999
    // gives 9999.
    mLevelValue.setLevel((int) (mUser.getPercentLevelComplete() * 10000));

    reinitCards(isGuest);
    // The cards are not animated here; mInputAnimatorListener starts them once this 400 ms bar
    // scale-in ends.
    Animator barAnimatorIn = getScaleAnimator(mRootView.findViewById(R.id.bar_animation_layout), SCALE_UP);
    barAnimatorIn.setDuration(400).addListener(mInputAnimatorListener);
    barAnimatorIn.start();
  }

  /**
   * Indexes the bundles by type, so a later bundle with the same type replaces an earlier one. A
   * type missing from the list reaches its widget as null. A null list leaves all three widgets
   * untouched. The daily widget gets both the "daily" and the "primetime" bundle.
   */
  private void reinitCards(boolean isGuest) {
    Map<String, PrizeEntity> map = new HashMap<>();

    if (mPrizeBundlesList != null) {
      for (PrizeEntity bundle : mPrizeBundlesList) {
        map.put(bundle.getType(), bundle);
      }

      mDailyBundleWidget.setPrizeBundle(isGuest, map.get("daily"), map.get("primetime"));
      mWeeklyBundleWidget.setPrizeBundle(isGuest, map.get("weekly"));
      mYearlyBundleWidget.setPrizeBundle(isGuest, map.get("superly"));
    }
  }

  /**
   * Inflates without attaching to the container; the root is kept so the animations can find the
   * bar layout later.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView =
      (ViewGroup)inflater.inflate(R.layout.fragment_my_account_dialog, container, false);
    return mRootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // Expects the arguments set by newInstance; without them getArguments returns null and this
    // line throws.
    final Bundle args = getArguments();
    mUser = args.getParcelable(KEY_USER);
    mPrizeBundlesList = args.getParcelableArrayList(KEY_PRIZES);

    // Consumes every touch, so taps on the fragment's background don't reach views underneath it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    // A stub's layout must be set before inflate(); guests and premium users get different top and
    // bottom bars.
    ViewStub bottomStub = (ViewStub) view.findViewById(R.id.bottom_bar_stub);
    bottomStub.setLayoutResource(
      mUser.isGuest() ? R.layout.my_account_guest_bottom_bar : R.layout.my_account_premium_bottom_bar);
    bottomStub.inflate();

    ViewStub topStub = (ViewStub)view.findViewById(R.id.top_bar_stub);
    topStub.setLayoutResource(
      mUser.isGuest() ? R.layout.my_account_guest_top_bar : R.layout.my_account_premium_top_bar);
    topStub.inflate();

    mCenterLayout = view.findViewById(R.id.center_layout);
    mDailyBundleWidget = (DailyBundleWidget)view.findViewById(R.id.daily_bundle_widget);
    mWeeklyBundleWidget = (WeeklyBundleWidget)view.findViewById(R.id.weekly_bundle_widget);
    mYearlyBundleWidget = (YearlyBundleWidget)view.findViewById(R.id.yearly_bundle_widget);
    mTitleIcon = (ImageView) view.findViewById(R.id.user_title_icon);
    mUserLevel = (TextView) view.findViewById(R.id.level_value);
    mUserIcon = (ImageView) view.findViewById(R.id.user_profile_icon);

    view.findViewById(R.id.transition_btn).setOnClickListener(
      mOnClickListener);
    view.findViewById(R.id.hot_it_works_btn).setOnClickListener(
      mOnClickListener);
    // Guests get the login button. For other users the avatar is clickable instead, and since its
    // id has no case in mOnClickListener, it falls to the default branch and opens the stats
    // popup.
    if (mUser.isGuest()) {
      view.findViewById(R.id.login_btn).setOnClickListener(
        mOnClickListener);
    } else {
      mUserIcon.setOnClickListener(mOnClickListener);
    }
    view.findViewById(R.id.close_btn).setOnClickListener(
      mOnClickListener);

    // Assumes the level label's background is a LayerDrawable whose progress layer is a
    // ClipDrawable; any other background throws a ClassCastException here.
    mLevelValue = (ClipDrawable) ((LayerDrawable)mUserLevel.getBackground())
            .findDrawableByLayerId(R.id.progress);
  }

  /**
   * After the bar scale-in, shows the center layout and scales in the daily, weekly and yearly
   * cards in sequence, 100 ms each. As each card finishes, it makes the next card visible and
   * plays a 400 ms splashAlpha flash with a sound on itself. The weekly card is shown only once
   * daily ends, and yearly only once weekly ends.
   */
  private Animator.AnimatorListener mInputAnimatorListener
    = new Animator.AnimatorListener() {
    @Override public void onAnimationStart(Animator animation) {}

    @Override public void onAnimationEnd(Animator animation) {

      mCenterLayout.setVisibility(View.VISIBLE);

      AnimatorSet set = new AnimatorSet();
      Animator animatorDaily = null;
      animatorDaily = getScaleAnimator(
                mDailyBundleWidget, SCALE_UP);

      animatorDaily.setDuration(100);

      animatorDaily.addListener(new SimpleAnimatorListener() {
        @Override public void onAnimationEnd(Animator animation) {
          mWeeklyBundleWidget.setVisibility(View.VISIBLE);

          PropertyValuesHolder alphaInDaily = PropertyValuesHolder.ofInt(
            "splashAlpha", 0, 255, 0);
          ObjectAnimator alphaInOutDaily = ObjectAnimator.ofPropertyValuesHolder(
            mDailyBundleWidget, alphaInDaily);
          alphaInOutDaily.setDuration(400);
          alphaInOutDaily.start();

          Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }

        @Override public void end() {}
      });
      Animator animatorWeekly = getScaleAnimator(mWeeklyBundleWidget, SCALE_UP);
      animatorWeekly.addListener(new SimpleAnimatorListener() {
        @Override public void onAnimationEnd(Animator animation) {
          mYearlyBundleWidget.setVisibility(View.VISIBLE);

          PropertyValuesHolder alphaInDaily = PropertyValuesHolder.ofInt(
            "splashAlpha", 0, 255, 0);
          ObjectAnimator alphaInOutDaily = ObjectAnimator.ofPropertyValuesHolder(
            mWeeklyBundleWidget, alphaInDaily);
          alphaInOutDaily.setDuration(400);
          alphaInOutDaily.start();

          Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }

        @Override public void end() {}
      });
      animatorWeekly.setDuration(100);
      Animator animatorYearly = getScaleAnimator(mYearlyBundleWidget, SCALE_UP);
      animatorYearly.setDuration(100);

      animatorYearly.addListener(new SimpleAnimatorListener() {
        @Override public void onAnimationEnd(Animator animation) {
          PropertyValuesHolder alphaInDaily = PropertyValuesHolder.ofInt(
            "splashAlpha", 0, 255, 0);
          ObjectAnimator alphaInOutDaily = ObjectAnimator.ofPropertyValuesHolder(
            mYearlyBundleWidget, alphaInDaily);
          alphaInOutDaily.setDuration(400);
          alphaInOutDaily.start();

          Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }

        @Override public void end() {}
      });

      set.playSequentially(animatorDaily, animatorWeekly, animatorYearly);
      set.start();
    }

    @Override public void onAnimationCancel(Animator animation) {}

    @Override public void onAnimationRepeat(Animator animation) {}
  };

  /**
   * Animates scaleX and scaleY through the same keyframes; the caller sets the duration and starts
   * the animator.
   */
  private ObjectAnimator getScaleAnimator(View v, float[] scaleData) {
    return ObjectAnimator.ofPropertyValuesHolder(
      v, PropertyValuesHolder.ofFloat(View.SCALE_X, scaleData),
      PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleData));
  }

  /**
   * Shared by all clickable views. Each click plays the click sound, animates the button and
   * closes any open popup, then dispatches by view id. Any id without a case, which in practice is
   * the avatar, opens the stats popup anchored to the clicked view.
   */
  private View.OnClickListener mOnClickListener
    = new View.OnClickListener() {
    @Override public void onClick(View v) {

      Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
      StWAnimationsUtils.animateButtonClick(v, null);
      dismissPopUp();

      switch (v.getId()) {
        case R.id.transition_btn:
          listener.showTransactions();
          break;
        case R.id.hot_it_works_btn:
          listener.showHowItWorks();
          break;
        case R.id.login_btn:
          listener.showLogIn();
          break;
        case R.id.close_btn:
          startExitAimation();
          break;
        default:
          showUserStats(v);
      }
    }
  };

  /**
   * Implemented by the host activity, which is cast to this type in onAttach.
   */
  public interface Listener {
    void showTransactions();
    void showHowItWorks();
    void showLogIn();
  }
}

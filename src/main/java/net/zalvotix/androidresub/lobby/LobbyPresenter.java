/*
 * Handles lobby actions from the attached view, runs the log-out task and the inherited
 * set-account flow, and on success stores the returned user in the data source and in Initialize.
 * Results that arrive with no view attached are kept in state and replayed by attach. detach nulls
 * view, so async callbacks check it, while showLogOut, logOut and cancel need an attached view.
 * onDestroy feeds the lifecycle subject that ends the promo-code subscription started in
 * onNewIntent.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Intent;

import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LogOutModel;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class LobbyPresenter extends LobbyContract.Presenter {


  /**
   * Compared constant-first in both process methods, so a null status code counts as failure
   * rather than throwing.
   */
  private static final String SUCCESS_STATUS = "SUCCESS";

  private final NotificationController notificationController;
  private LogOutTask logOutTask;

  private static final int INIT = 0;
  private static final int SHOW_LOGOUT = 1;
  private static final int LOGGED_OUT = 2;
  private static final int RESTART = 3;
  /**
   * Pending UI action to replay on the next attach; INIT means nothing is pending.
   */
  private int state = INIT;

  /**
   * Emits DESTROY only from onDestroy, which RxLifecycle uses to end the subscription made in
   * onNewIntent.
   */
  private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();

  LobbyPresenter(InAnalytics inAnalytics,
                 DataSource dataSource,
                 LogOutTask logOutTask,
                 RewardConfirmationAssistant assistant,
                 SetAccountTask setAccountTask,
                 CognitoAuthTask cognitoAuthTask,
                 NotificationController notificationController) {
    super(dataSource, assistant, setAccountTask, cognitoAuthTask);

    this.logOutTask = logOutTask;
    this.notificationController = notificationController;
  }

  @Override
  public void attach(LobbyContract.View view) {
    super.attach(view);
    // SHOW_LOGOUT stays set, so the dialog reappears on every attach until cancel or logOut clears
    // it; RESTART and LOGGED_OUT are one-shot and reset to INIT.
    switch (state) {
      case INIT:
        break;
      case SHOW_LOGOUT:
        view.showLogOutDialog();
        break;
      case RESTART:
        state = INIT;
        view.reStart();
        break;
      case LOGGED_OUT: {
        Initialize initialize = Initialize.get(true);
        if (initialize != null) {
          User user = initialize.getUser();
          if (user != null) {
            view.showLoggedOut(user);
          }
        }
        // Reset even when no cached user is found, so the pending logged-out message is dropped
        // rather than kept for a later attach.
        state = INIT;
      }
      break;
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    // When the promo-code stream for this intent completes, the promo screen is shown on the main
    // thread; errors are only printed.
    notificationController.subjectPromoCode(intent)
                          .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(
                              () -> {
                                if (view != null) {
                                  view.showMyPromo();
                                }
                              }, Throwable::printStackTrace);
  }

  @Override
  public void detach() {
    // Only drops the view; a running log-out task still delivers its result, which is then
    // deferred through state.
    view = null;
  }

  @Override
  public void dispose() {
    logOutTask.dispose();
  }

  /**
   * Only a SUCCESS status with both a returned user and a cached Initialize changes anything;
   * other results leave state as it is.
   */
  private void process(LogOutModel model) {
    if (model != null && SUCCESS_STATUS.equals(model.getStatus()
                                                    .getStatusCode())) {

      Initialize initialize = Initialize.get(true);
      User user = model.getUser();
      STWInAds.getInstance();
      if (user != null && initialize != null) {
        dataSource.setUserId(user.getUserid());
        initialize.setUser(user);

        // With no view attached, LOGGED_OUT makes attach show the logged-out message later.
        if (view != null) {
          state = INIT;
          view.showLoggedOut(user);
        } else {
          state = LOGGED_OUT;
        }
      }
    }
  }

  @Override
  protected void process(SetAccountModel model) {
    // Base handling runs first; a successful result then restarts the view, or marks RESTART for
    // the next attach.
    super.process(model);
    if (model != null && SUCCESS_STATUS.equals(model.getStatus()
                                                    .getStatusCode())) {
      if (view != null) {
        state = INIT;
        view.reStart();
      } else {
        state = RESTART;
      }
    }
  }

  @Override
  public void showLogOut() {
    // Recorded first so the dialog is shown again if the view is recreated before the user
    // answers.
    state = SHOW_LOGOUT;
    view.showLogOutDialog();
  }

  @Override
  public void logOut() {
    // Cleared before the task runs; a failed run sets SHOW_LOGOUT again.
    state = INIT;
    view.hideMyAccount();
    view.hideMyEntries();
    logOutTask.execute(new UseCase.Listener<LogOutModel>() {
      @Override
      public void onResult(LogOutModel model, Throwable throwable) {
        // On failure the log-out dialog is offered again so the user can retry.
        if (model == null && throwable != null) {
          state = SHOW_LOGOUT;
          if (view != null) {
            view.showLogOutDialog();
          }
          return;
        }
        LobbyPresenter.this.process(model);
      }
    });
  }

  @Override
  public void cancel() {
    state = INIT;
    view.hideLogOutDialog();
  }

  @Override
  public void openMyAccount() {
    if (view != null) {
      view.playAllButtonsSound();
      view.showMyAccount();
    }
  }

  @Override
  public void openDashBoard() {
    // Guests get the sign-in popup from the initialization data instead of the dashboard; nothing
    // happens when Initialize, its user or its data is missing.
    if (view != null) {
      view.playAllButtonsSound();
      Initialize initialize = Initialize.get(true);
      if (initialize != null) {
        User user = initialize.getUser();
        if (user != null) {
          if (user.isGuest()) {
            InitializationData data = initialize.getData();
            if (data != null) {
              LobbyPopup signInPopup = data.getSignInPopup();
              view.show(signInPopup);
            }
          } else {
            view.showDashBoard();
          }
        }
      }
    }
  }

  @Override
  public void openEntries() {
    if (view != null) {
      view.showMyEntries();
    }
  }

  @Override
  public void onDestroy() {
    lifecycle.onNext(ActivityEvent.DESTROY);
  }
}

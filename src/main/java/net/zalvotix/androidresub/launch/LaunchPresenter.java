/*
 * Drives the launch screen. It waits for the promo-code stream to end, then runs an initialization
 * task and turns the status it returns into a small state machine: it either tells the attached
 * view what to show, or stores a pending state for later. While no view is attached, a result sets
 * one of the plain constants such as ERROR or BAD_VERSION. attach() then replays it and moves to
 * the matching *_SHOWN value, so the same screen is not shown twice. process(Facebook) handles a
 * sign-in response, onProgress drives the loading indicator, and onDestroy ends the promo
 * subscription.
 */
package net.zalvotix.androidresub.launch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class LaunchPresenter extends LaunchContract.Presenter implements UseCase.Listener<Initialize>, ProgressUseCase.Listener<Initialize> {

    private static final String LOG_TAG = "LaunchPresenter";

    /**
     * Null between detach() and attach(); every result path checks it and stores a pending state
     * instead of calling the view.
     */
    private LaunchContract.View view;
    private final Init init;
    private final LogOutTask logOut;
    private final AnalyticsProvider analyticsProvider;
    // Progress percentages at which a random loading text is shown
    private final List<Integer> textBorders = new ArrayList<>();

    {
        // onProgress removes these from the front as they are crossed, so each threshold fires a
        // random loading text at most once per presenter.
        textBorders.addAll(Arrays.asList(15, 40, 80));
    }

    /**
     * A plain value means a result is waiting for a view, and attach() replays it. A *_SHOWN
     * value, or INIT, means attach() has nothing to replay.
     */
    private static final int INIT = 0;
    private static final int ERROR = 1;
    private static final int ERROR_SHOWN = 2;
    private static final int BAD_VERSION = 3;
    private static final int BAD_VERSION_SHOWN = 4;
    private static final int UNVERIFIED = 5;
    private static final int UNVERIFIED_SHOWN = 6;
    private static final int OPEN_LOBBY = 7;
    private static final int OVER_DEVICE_LIMIT = 8;
    private static final int OVER_DEVICE_LIMIT_SHOWN = 9;
    private static final int OVER_USER_LIMIT = 10;
    private static final int OVER_USER_LIMIT_SHOWN = 11;
    private static final String SUCCESS_STATUS = "SUCCESS";
    private static final String FAILURE_STATUS = "FAILURE";
    private static final String OVER_LIMIT_DEVICES_ERROR_CODE = "OVER_LIMIT_DEVICES";
    private static final String OVER_LIMIT_USERS_ERROR_CODE = "OVER_LIMIT_USERS";

    private int state = INIT;

    /**
     * Its only event comes from onDestroy(). bindUntilEvent ends the promo-code subscription when
     * DESTROY is emitted.
     */
    private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();

    LaunchPresenter(Api api, Context context, DataSource dataSource, AnalyticsProvider ap, LogOutTask ot, RewardConfirmationAssistant rca, SetAccountTask sat, CognitoAuthTask cat, NotificationController nc) {
        super(dataSource, rca, sat, cat);
        this.analyticsProvider = ap;
        logOut = ot;
        Context ctx = context.getApplicationContext();
        // Glide is bound to the application context, so its requests follow the application
        // lifecycle rather than the launching screen's.
        init = new Init(api, Glide.with(ctx));
        // Initialization starts only after the promo stream terminates. Completion and error both
        // run the same init, so a failed promo step never blocks launch. Note that init.with gets
        // the original context, not ctx.
        nc.subjectPromoCode()
                .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Log.d(LOG_TAG, "intent processed successful ");
                    init.with(context).execute(this);
                }, throwable -> {
                    Log.e(LOG_TAG, "intent processed, app without promo ");
                    init.with(context).execute(this);
                });
    }

    @Override
    public void attach(LaunchContract.View view) {
        super.attach(view);
        this.view = view;
        switch (state) {
            case UNVERIFIED:
                view.showUnverified();
                state = UNVERIFIED_SHOWN;
                break;
            case BAD_VERSION:
                view.showBadVersion();
                state = BAD_VERSION_SHOWN;
                break;
            case ERROR:
                view.showError();
                state = ERROR_SHOWN;
                break;
            case OVER_DEVICE_LIMIT:
                state = OVER_DEVICE_LIMIT_SHOWN;
                view.showOverDeviceLimit();
                break;
            case OVER_USER_LIMIT:
                state = OVER_USER_LIMIT_SHOWN;
                view.showOverUserLimit();
                break;
            case OPEN_LOBBY:
                // Re-reads the cached Initialize. If it has a user, the lobby opens; otherwise
                // initialization runs again. In both cases state returns to INIT.
                final Initialize initialize = Initialize.get(true);
                boolean openLobby = initialize != null && initialize.getUser() != null;
                if (openLobby) view.openLobby();
                else init.execute(this);
                state = INIT;
                break;
        }
    }

    @Override
    public void detach() {
        super.detach();
        view = null;
    }

    @Override
    public void dispose() {
        init.dispose();
        logOut.dispose();
    }

    @Override
    public void logOut() {
        // Hides the unverified prompt before the log-out task runs.
        if (view != null) view.hideUnverified();
        logOut.execute((data, throwable) -> {
            // Counts as success only when the data is non-null, its status code is SUCCESS and it
            // carries a user. Anything else, including a throwable with null data, goes to
            // processError.
            if (data != null && data.getStatus().getStatusCode().equals(SUCCESS_STATUS) && data.getUser() != null) {
                processUser(data.getUser());
            } else processError();
        });
    }

    @Override
    public void signIn() {
        if (view != null) view.hideUnverified();
    }

    /**
     * Sends the user id, and the email only if it is non-empty, to analytics. It then opens the
     * lobby, or defers that as OPEN_LOBBY until attach().
     */
    private void processUser(final User user) {
        final String userId = user.getUserid();
        analyticsProvider.setUserId(userId);
        final String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) analyticsProvider.setUserEmail(email);
        if (view != null) {
            view.openLobby();
        } else state = OPEN_LOBBY;
    }

    /**
     * The analytics flag from the client settings is applied before the user check. It therefore
     * takes effect even when a missing user leads to the error screen.
     */
    private void processResult(final Initialize result) {
        final InitializationData data = result.getData();
        if (data != null) {
            final ClientSettings clientSettings = data.getClientSettings();
            if (clientSettings != null) {
                final boolean analytics = clientSettings.getAnalyticsEnabledAndroid();
                analyticsProvider.set(analytics);
            }
        }
        final User user = result.getUser();
        if (user == null) {
            processError();
            return;
        }
        // An UNVERIFIED user gets the unverified prompt instead of the lobby.
        if ("UNVERIFIED".equals(user.getState())) {
            if (view != null) {
                view.showUnverified();
                state = UNVERIFIED_SHOWN;
            } else state = UNVERIFIED;
        } else {
            processUser(user);
        }
    }

    /**
     * SUCCESS goes on to processResult. A FAILURE with error code BADVERSION shows the bad-version
     * screen. Any other failure code or status goes to processError. For example,
     * FAILURE/BADVERSION with no view sets BAD_VERSION, and the next attach() shows it.
     */
    private void process(final Initialize result) {
        final Status status = result.getStatus();
        final String statusCode = status.getStatusCode();
        if (SUCCESS_STATUS.equals(statusCode)) {
            processResult(result);
        } else if (FAILURE_STATUS.equals(statusCode)) {
            final String errorCode = status.getErrorCode();
            switch (errorCode) {
                case "BADVERSION":
                    if (view != null) {
                        view.showBadVersion();
                        state = BAD_VERSION_SHOWN;
                    } else state = BAD_VERSION;
                    break;
                default:
                    processError();
            }
        } else {
            processError();
        }
    }

    /**
     * Same pattern as showOverDeviceLimit and showOverUserLimit: show now and mark it shown, or
     * store the pending state for attach().
     */
    private void processError() {
        if (view != null) {
            view.showError();
            state = ERROR_SHOWN;
        } else {
            state = ERROR;
        }
    }

    private void showOverDeviceLimit() {
        if (view != null) {
            view.showOverDeviceLimit();
            state = OVER_DEVICE_LIMIT_SHOWN;
        } else {
            state = OVER_DEVICE_LIMIT;
        }
    }

    private void showOverUserLimit() {
        if (view != null) {
            view.showOverUserLimit();
            state = OVER_USER_LIMIT_SHOWN;
        } else {
            state = OVER_USER_LIMIT;
        }
    }

    /**
     * Handles a sign-in response. SUCCESS resets state to INIT and runs initialization again. The
     * device and user limit failures get their own screens. A null response or any other code
     * shows the generic error.
     */
    public void process(Facebook response) {
        if (response != null) {
            Status status = response.getStatus();
            String statusCode = status.getStatusCode();
            switch (statusCode) {
                case SUCCESS_STATUS:
                    state = INIT;
                    init.execute(this);
                    break;
                case FAILURE_STATUS:
                    final String errorCode = status.getErrorCode();
                    switch (errorCode) {
                        case OVER_LIMIT_DEVICES_ERROR_CODE:
                            showOverDeviceLimit();
                            break;
                        case OVER_LIMIT_USERS_ERROR_CODE:
                            showOverUserLimit();
                            break;
                        default:
                            processError();
                    }
                    break;
                default:
                    processError();
            }
        } else {
            processError();
        }
    }

    @Override
    public void onProgress(float progress) {
        // Nothing is shown until InitializeUtil supplies a user.
        final User user = InitializeUtil.getUser();
        if (user != null) {
            final List<String> randomTextLoading = user.getRandomTextLoading();
            // At most one threshold is used per call. For example, with borders [40, 80], progress
            // 0.42 gives 42 >= 40, so 40 is removed and a random text is shown. A later call at
            // 0.5 gives 50 < 80, so plain progress is shown. If the user's text list is empty, no
            // threshold is ever used.
            if (!textBorders.isEmpty() && progress * 100 >= textBorders.get(0) && (randomTextLoading != null && randomTextLoading.size() > 0)) {
                textBorders.remove(0);
                final Random random = new Random();
                final int itemPosition = random.nextInt(randomTextLoading.size());
                if (view != null)
                    view.showProgressText(progress, randomTextLoading.get(itemPosition));
            } else if (view != null) view.showProgress(progress);
        }
    }

    @Override
    public void onResult(Initialize result, Throwable error) {
        if (result != null) {
            process(result);
        } else processError();
    }

    @Override
    public void onDestroy() {
        // Emits DESTROY on the lifecycle subject, which ends the promo-code subscription started
        // in the constructor.
        lifecycle.onNext(ActivityEvent.DESTROY);
    }
}

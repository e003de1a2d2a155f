/*
 * Drives a rewarded-video flow and an account-linking flow for a view that can detach and
 * reattach. playReward shows an ad through the AdBridge with a 15 second timeout. Outcomes from
 * the ad listener and the reward assistant are shown on the attached view, or parked in state and
 * popup so that attach can replay them through processState. authCognito exchanges a code for
 * tokens and passes the access token to SetAccountTask. process() then turns the account result
 * into limit dialogs, the unverified screen, or a stored and shown user.
 */
package net.zalvotix.androidresub.general;

import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class GeneralPresenter<V extends GeneralContract.View> implements GeneralContract.Presenter<V> {

    /**
     * REQUEST_REWARDED_VIDEO marks an ad request in flight; REWARD_PENDING and SHOW_REWARD hold
     * outcomes that arrived while no view was attached.
     */
    private static final int INIT = 0;
    private static final int REQUEST_REWARDED_VIDEO = 1;
    private static final int REWARD_PENDING = 2;
    private static final int SHOW_REWARD = 3;
    private static final int PLAY_REWARD = 4;

    /**
     * Used as both duration and tick interval, so the timer does nothing until its finish callback
     * after 15 seconds.
     */
    private static final long REWARD_MILLISECONDS = 15000;

    protected final DataSource dataSource;
    private final RewardConfirmationAssistant assistant;
    private final SetAccountTask setAccountTask;
    private final CognitoAuthTask cognitoAuthTask;

    private AdBridge adBridge;
    protected V view;

    private CountDownTimer timer;
    private LobbyPopup popup;
    private int state = INIT;

    protected GeneralState generalState;

    public GeneralPresenter(DataSource dataSource,
                            RewardConfirmationAssistant assistant,
                            SetAccountTask setAccountTask,
                            CognitoAuthTask cognitoAuthTask) {
        this.dataSource = dataSource;
        this.assistant = assistant;
        this.setAccountTask = setAccountTask;
        this.cognitoAuthTask = cognitoAuthTask;
    }

    @Override
    public void setAdBridge(AdBridge adBridge) {
        this.adBridge = adBridge;
    }

    @Override
    public void attach(V view) {
        this.view = view;
        processState();
    }

    /**
     * Replays what the reward flow left behind while detached and returns true only for states it
     * acts on. Outcome states are reset to INIT after showing, so each reaches a view exactly
     * once. REQUEST_REWARDED_VIDEO is kept, so reattaching during a request turns the progress
     * indicator back on.
     */
    protected boolean processState() {
        if (state != PLAY_REWARD) {
            view.resolve();
        }
        boolean handled = true;
        boolean progress = false;
        switch (state) {
            case REQUEST_REWARDED_VIDEO:
                progress = true;
                break;
            case SHOW_REWARD:
                view.hidePopUp();
                view.show(this.popup);
                state = INIT;
                break;
            case REWARD_PENDING:
                view.hidePopUp();
                view.showRewardPending();
                state = INIT;
                break;
            default:
                handled = false;
                break;
        }

        if (view != null) {
            view.setProgressIndicator(progress);
        }

        return handled;
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onDestroy() {
    }

    private void showOverDeviceLimit() {
        if (view != null) {
            view.showOverDeviceLimit();
        }
    }

    private void showOverUserLimit() {
        if (view != null) {
            view.showOverUserLimit();
        }
    }

    /**
     * Maps an account result onto the view; a null result does nothing. An UNVERIFIED user takes
     * precedence over any status. FAILURE opens a limit dialog only for the two listed error
     * codes, and ignores others. SUCCESS with a user stores the id and logs a registration event.
     */
    protected void process(SetAccountModel data) {
        if (data != null) {
            User user = data.getUser();
            if (user != null && "UNVERIFIED".equals(user.getState())) {
                if (view != null) {
                    view.showUnverified();
                }
                return;
            }

            Status status = data.getStatus();
            switch (status.getStatusCode()) {
                case "FAILURE":
                    switch (status.getErrorCode()) {
                        case "OVER_LIMIT_DEVICES":
                            showOverDeviceLimit();
                            break;
                        case "OVER_LIMIT_USERS":
                            showOverUserLimit();
                            break;
                    }
                    break;
                case "SUCCESS":
                    User fbUser = data.getUser();
                    if (fbUser != null) {
                        dataSource.setUserId(fbUser.getUserid());
                        // The ad, model and view updates run only when an Initialize model is
                        // available; the user id is stored and the event logged either way.
                        Initialize model = Initialize.get(true);
                        if (model != null) {
                            STWInAds ads = STWInAds.getInstance();
                            if (fbUser.getPurchaseMade() > 0) {
                                ads.disableAds();
                            }
                            dataSource.setUserId(fbUser.getUserid());
                            model.setUser(fbUser);
                            if (view != null) {
                                view.showUser(fbUser);
                            }
                        }

                        Map<String, String> event = new HashMap<>();
                        // Guest is checked before Mobile, and a user that is neither is reported
                        // as Facebook.
                        String type = InitializeUtil.isUserGuest()
                                ? "Guest"
                                : InitializeUtil.isUserMobileAuthorized()
                                ? "Mobile"
                                : "Facebook";
                        event.put("type", type);
                        InAnalytics analytics = InstrumentedUtil.getInAnalytics();
                        if (analytics != null) {
                            analytics.logEvent("Registration Complete", event);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Clears the other panels before showing the Cognito entry and passes on whether it should
     * mention the reward. It requires an attached view, as does hideOverLimitDialog.
     */
    @Override
    public void logInWithMobile(boolean showRewardMessage) {
        view.hideMyEntries();
        view.hideMyAccount();
        view.hidePopUp();
        view.showCognito(showRewardMessage);
    }

    @Override
    public void hideOverLimitDialog() {
        view.hideOverLimitDialog();
    }

    /**
     * Starts the ad timeout. Unless onAvailable or a failure callback cancels it first, onFinish
     * disposes the bridge, clears progress and returns to INIT so that playReward can run again.
     */
    private void initRewardTimer() {
        timer = new CountDownTimer(REWARD_MILLISECONDS, REWARD_MILLISECONDS) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                adBridge.dispose();
                if (view != null) {
                    view.setProgressIndicator(false);
                }
                state = INIT;
            }
        };

        timer.start();
    }

    /**
     * Does nothing when no timer exists, so each listener callback can call it regardless of
     * order.
     */
    private void disposeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void playReward() {
        // Ignores further taps while an ad request is in flight, so a second listener and timer
        // cannot replace the current ones.
        if (state == REQUEST_REWARDED_VIDEO || state == PLAY_REWARD) {
            return;
        }

        if (view != null) {
            view.setProgressIndicator(true);

            initRewardTimer();
            state = REQUEST_REWARDED_VIDEO;

            String userId = InitializeUtil.getUserId();
            adBridge.setListener(new AdBridge.Listener() {

                @Override
                public void onAvailable() {
                    disposeTimer();
                }

                private void processNoAdsAvailable() {
                    if (view != null) {
                        view.setProgressIndicator(false);
                        view.showRewardedVideosNotAvailable();
                    }
                    disposeTimer();
                }

                @Override
                public void onAddNotAvailable() {
                    // Both failure callbacks reset the state and unhook the listener before
                    // informing the view, so the next playReward starts from INIT.
                    state = INIT;
                    adBridge.setListener(null);
                    processNoAdsAvailable();
                }

                @Override
                public void onCanceled() {
                    state = INIT;
                    adBridge.setListener(null);
                    processNoAdsAvailable();
                }

                @Override
                public void onCompleted() {
                    // Counted before the assistant confirms anything, so the count includes videos
                    // whose reward later fails.
                    InitializeUtil.increaseAndGetAmountOfWatchedRewardedVideos();
                    adBridge.setListener(null);
                    // An error leads to the pending-reward message, a popup is shown as the
                    // reward, and neither result only returns to INIT. If the view has gone by
                    // then, the pending or popup outcome is stored in state, with popup, for the
                    // next attach.
                    assistant.getResult(0, (popup, thw) -> {
                        if (view != null) {
                            view.setProgressIndicator(false);
                        }
                        if (thw != null) {
                            if (view == null) {
                                state = REWARD_PENDING;
                            } else {
                                view.hidePopUp();
                                view.showRewardPending();
                                state = INIT;
                            }
                        } else if (popup != null) {
                            if (view != null) {
                                view.hidePopUp();
                                view.show(popup);
                                state = INIT;
                            } else {
                                state = SHOW_REWARD;
                                GeneralPresenter.this.popup = popup;
                            }
                        } else {
                            state = INIT;
                        }
                    });
                }
            });
            assistant.saveCurrentTokens();
            adBridge.show(userId);
        }
    }

    /**
     * Hides the Cognito panel and exchanges the code for tokens, disposing any running auth task
     * first. When an access token arrives without error, SetAccountTask runs with it and its
     * result goes to process(). Any other outcome only clears the progress indicator.
     */
    @Override
    public void authCognito(String code) {
        if (view != null) {
            view.hideCognito();
            view.setProgressIndicator(true);
        }
        //clean up a running task
        cognitoAuthTask.dispose();
        //execute new one
        cognitoAuthTask.with(code)
                .execute((tokens, t) -> {
                    if (t == null && tokens != null && !TextUtils.isEmpty(tokens.accessToken)) {
                        setAccountTask.with(tokens.accessToken)
                                .execute((data, thw) -> {
                                    // The result is processed even when the task reports an error;
                                    // process() ignores a null model.
                                    if (view != null) {
                                        view.setProgressIndicator(false);
                                    }

                                    process(data);
                                });
                    } else if (view != null) {
                        view.setProgressIndicator(false);
                    }
                });
    }
}

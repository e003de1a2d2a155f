/*
 * Checks for a reward after an ad or survey by polling the server for the user's token balance on
 * a background thread. saveCurrentTokens records the current balance and starts that thread; it
 * must be called before getResult, or the handler is still null. Each check fetches update values
 * and compares the tokens. A rise in tokens or a lobby popup counts as success: the difference is
 * stored, the thread is stopped and the listener is told on the main thread. Otherwise the check
 * repeats until the retry limit is passed, and then a timeout is logged and reported as an error.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SlotsActivity;

import org.joda.time.LocalDateTime;

public class RewardConfirmationAssistant {

    /**
     * The baseline balance; after a successful check it moves to the new balance, so the next
     * check measures from there.
     */
    private long beforeAds;
    private long afterAds;
    private long result;
    private Handler mRewardsThreadHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mHandlerThread;
    /**
     * Failed checks since the last success or timeout; both of those reset it to 0.
     */
    private int counterForReward = 0;
    private static final int TIME_INTERVAL_FOR_CHECK = 1000; // one second
    /**
     * A check that fails while the counter is 0 to 3 retries, and the fifth failure gives up. With
     * the two 1 s delays per retry, the checks start at about 1, 3, 5, 7 and 9 seconds.
     */
    private static final int MAX_STEPS_FOR_CHECK_BALANCE = 3;
    /**
     * Created on the first getInstance call; later calls get the same object and their arguments
     * are ignored.
     */
    private static RewardConfirmationAssistant instance;
    /**
     * Set by saveCurrentTokens and cleared on success. While false, a check that finds no reward
     * stops without retrying or calling the listener.
     */
    private boolean isCkecking;
    private final Api api;
    private final FirebaseWrapper firebaseWrapper;
    /**
     * The source code passed to getResult only picks which timeout message is logged.
     */
    public static final int CALLBACK_TIMEOUT_FYBER = 0;
    public static final int CALLBACK_TIMEOUT_SURVERY = 1;

    private RewardConfirmationAssistant(Api api, FirebaseWrapper firebaseWrapper) {
        this.api = api;
        this.firebaseWrapper = firebaseWrapper;
    }

    public static RewardConfirmationAssistant getInstance(Api api, FirebaseWrapper firebaseWrapper){
        if (instance == null){
            instance = new RewardConfirmationAssistant(api, firebaseWrapper);
        }
        return instance;
    }

    /**
     * Starts a new rewards thread on every call and points the handler at its looper.
     */
    public void saveCurrentTokens() {
        beforeAds = Initialize.get(true).getUser().getTokens();
        mHandlerThread = new HandlerThread("rewards-thread");
        mHandlerThread.start();
        mRewardsThreadHandler = new Handler(mHandlerThread.getLooper());
        isCkecking = true;
    }

    public void getResult(int n) {
        getResult(n, null);
    }

        /**
         * Each attempt is posted 1 s ahead on the rewards thread. A retry is posted one more
         * second later and then calls this method again, which adds its own 1 s delay. The
         * listener is optional.
         */
        public void getResult(final int source,final Listener listener) {
            mRewardsThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The server call runs on the rewards thread, not the main thread.
                    UpdateValues updateValues = getTokens();
                    if (updateValues != null) {
                        if (updateValues.getUser() != null) {
                            afterAds = updateValues.getUser().getTokens();
                        } else {
                            afterAds = beforeAds;
                        }
                    } else {
                        afterAds = beforeAds;
                    }

                    // A lobby popup alone counts as success, so the stored result can be 0 in that
                    // case.
                    if (afterAds > beforeAds || (updateValues != null && updateValues.getLobbyPopup() != null)) {
                        result = afterAds - beforeAds;
                        beforeAds = afterAds;
                        isCkecking = false;
                        counterForReward = 0;
                        // Here myLooper() is the rewards thread's looper. quitSafely ends that
                        // thread, so later posts to mRewardsThreadHandler are not run until
                        // saveCurrentTokens starts a new thread.
                        Looper.myLooper().quitSafely();
                        if (listener != null) {
                            // updateValues is non-null here, because afterAds only exceeds
                            // beforeAds when a user came back. The listener runs on the main
                            // thread, where it may touch views.
                            mMainHandler.post(() -> listener.onResult(updateValues.getLobbyPopup(), null));
                        }
                    } else {
                        if (isCkecking) {
                            if (counterForReward > MAX_STEPS_FOR_CHECK_BALANCE) {
                                counterForReward = 0;
                                if (Initialize.trackAndroid()) {
                                    firebaseWrapper.track("getResFailed",
                                            AnalyticsProvider.mapOf("time",
                                                    String.valueOf(LocalDateTime.now())));
                                }
                                api.log(source == CALLBACK_TIMEOUT_FYBER ? "callback+timeout+fyber" :
                                        "callback+timeout+survey");
                                mHandlerThread.quit();
                                if (listener != null) {
                                    mMainHandler.post(() -> listener.onResult(null, new Throwable()));
                                }
                            } else {
                                counterForReward++;
                                mRewardsThreadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getResult(source, listener);
                                    }
                                }, TIME_INTERVAL_FOR_CHECK);
                            }
                        }

                    }
                }
            }, 1000);


    }

    /**
     * Requests update values for the current activity, tagged with the REWARD event.
     */
    private UpdateValues getTokens() {
        return UpdateValues.updateValues
                (SlotsActivity.currentActivity, String.valueOf
                        (Constants.UpdateValuesEvents.REWARD));

    }

    public interface Listener {
        void onResult(LobbyPopup lobbyPopup, Throwable throwable);
    }
}

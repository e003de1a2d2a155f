/*
 * Sequences the slot machine screen's spins, interstitial ads, lobby returns and connection errors
 * through the inherited generalState. Requests that arrive while the view is detached or another
 * step is active wait in a deque. processNext takes one entry whenever the state is back at
 * SlotMachineInitState with a view attached. Ads are gated by InitializeUtil.mayAdBeShown and
 * played through the InterstitialAdBridge, whose listener returns the screen to idle or opens the
 * lobby. Promo-code notifications from new intents are observed until onDestroy.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Intent;
import android.util.Log;

import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Deque;
import java.util.LinkedList;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralState;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.slot.machine.state.ConnectionErrorState;
import net.zalvotix.androidresub.slot.machine.state.OpenLobbyState;
import net.zalvotix.androidresub.slot.machine.state.PlayInterstitialAction;
import net.zalvotix.androidresub.slot.machine.state.PlayingInterstitialAdState;
import net.zalvotix.androidresub.slot.machine.state.SlotMachineInitState;
import net.zalvotix.androidresub.slot.machine.state.SpinningState;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public class SlotMachinePresenter extends SlotMachineContract.Presenter {
    /**
     * Pending steps in arrival order, except that process(OpenLobbyState) pushes to the front so a
     * lobby return made while detached runs first on the next attach.
     */
    private final Deque<GeneralState> queue = new LinkedList<>();
    private InterstitialAdBridge interstitialAdBridge;
    private NotificationController notificationController;
    /**
     * onDestroy emits DESTROY here to dispose the onNewIntent subscriptions; as a PublishSubject
     * it replays nothing to later subscribers.
     */
    private final PublishSubject<ActivityEvent> lifecycle = PublishSubject.create();

    SlotMachinePresenter(InAnalytics inAnalytics, DataSource accountDataStore, RewardConfirmationAssistant rewardConfirmationAssistant, SetAccountTask setAccountTask, CognitoAuthTask cognitoAuthTask, NotificationController notificationController) {
        super(accountDataStore, rewardConfirmationAssistant, setAccountTask, cognitoAuthTask);
        // Starting idle lets the first attach drain whatever was queued before a view existed.
        generalState = new SlotMachineInitState();
        this.notificationController = notificationController;
    }

    @Override
    public void attach(SlotMachineContract.View view) {
        super.attach(view);
        processNext();
    }

    /**
     * Takes at most one queued step per call, and only when idle. OpenLobbyState and SpinningState
     * stay current, so nothing more is taken until finishSpin or process(SlotMachineInitState)
     * resets to idle. A ConnectionErrorState resets to idle at once but leaves the next entry for
     * a later call.
     */
    private void processNext() {
        if (generalState instanceof SlotMachineInitState) {
            view.enableMask(false);
            if (!queue.isEmpty()) {
                generalState = queue.remove();
                if (generalState instanceof OpenLobbyState) {
                    view.openLobby();
                } else if (generalState instanceof PlayingInterstitialAdState) {
                    handle((PlayingInterstitialAdState) generalState);
                } else if (generalState instanceof SpinningState) {
                    SpinningState spinningState = (SpinningState) generalState;
                    view.startSpin(spinningState.isAutoRun());
                } else if (generalState instanceof ConnectionErrorState) {
                    view.showConnectionError();
                    generalState = new SlotMachineInitState();
                }
            }
        }
    }

    /**
     * With no view, the state goes back to idle and the lobby request goes to the front of the
     * queue for the next attach; otherwise the lobby opens now and generalState is left unchanged.
     */
    private void process(OpenLobbyState state) {
        if (view == null) {
            generalState = new SlotMachineInitState();
            queue.addFirst(state);
        } else {
            view.openLobby();
        }
    }

    /**
     * Ad listeners land here when an ad ends or is unavailable; with a view attached, the next
     * queued step starts.
     */
    private void process(SlotMachineInitState state) {
        generalState = state;
        if (view != null) {
            processNext();
        }
    }

    /**
     * Needs view and interstitialAdBridge set, since both are dereferenced. It marks the ad as
     * current, masks the view and installs a listener whose onStart records that an ad was shown.
     * Both outcomes clear the listener before continuing. OPEN_LOBBY then goes to the lobby, while
     * GENERAL and AFTER_ENTRIES return to idle.
     */
    private void handle(PlayingInterstitialAdState state) {
        generalState = state;
        view.enableMask(true);
        PlayInterstitialAction action = state.getAction();
        switch (action) {
            case OPEN_LOBBY:
                interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                    @Override
                    public void onStart() {
                        InitializeUtil.setAdWasShown();
                    }

                    @Override
                    public void onAdNotAvailable() {
                        Log.d("MYTAG", "lob ad not av");
                        interstitialAdBridge.setListener(null);
                        process(new OpenLobbyState());
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("MYTAG", "lob compl");
                        interstitialAdBridge.setListener(null);
                        process(new OpenLobbyState());
                    }
                });
                interstitialAdBridge.play();
                break;
            case GENERAL:
                interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                    @Override
                    public void onStart() {
                        InitializeUtil.setAdWasShown();
                    }

                    @Override
                    public void onAdNotAvailable() {
                        Log.d("MYTAG", "gen ad not av");
                        interstitialAdBridge.setListener(null);
                        process(new SlotMachineInitState());
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("MYTAG", "gen compl");
                        interstitialAdBridge.setListener(null);
                        process(new SlotMachineInitState());
                    }
                });
                interstitialAdBridge.play();
                break;
            case AFTER_ENTRIES:
                interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                    @Override
                    public void onStart() {
                        InitializeUtil.setAdWasShown();
                    }

                    @Override
                    public void onAdNotAvailable() {
                        Log.d("MYTAG", "entri ad not av");
                        interstitialAdBridge.setListener(null);
                        process(new SlotMachineInitState());
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("MYTAG", "ent compl");
                        interstitialAdBridge.setListener(null);
                        process(new SlotMachineInitState());
                    }
                });
                interstitialAdBridge.play();
                break;
        }
    }

    /**
     * Returns false when mayAdBeShown refuses the action, and then nothing is played or queued. An
     * allowed ad plays at once only with a view attached and the screen idle; otherwise it is
     * appended to the queue.
     */
    private boolean process(PlayingInterstitialAdState state) {
        boolean mayAdBeShown = InitializeUtil.mayAdBeShown(state.getAction());
        if (mayAdBeShown) {
            if (view != null && generalState instanceof SlotMachineInitState) {
                handle(state);
            } else {
                queue.add(state);
            }
        }
        return mayAdBeShown;
    }

    @Override
    public void returnToLobby() {
        // A refused lobby ad opens the lobby directly; an accepted one opens it from the listener.
        if (!process(new PlayingInterstitialAdState(PlayInterstitialAction.OPEN_LOBBY))) {
            process(new OpenLobbyState());
        }
    }

    @Override
    public void setInterstitialAdBridge(InterstitialAdBridge interstitialAdBridge) {
        // The bridge must be stored before the GENERAL request, because handle uses it immediately
        // when the screen is idle.
        this.interstitialAdBridge = interstitialAdBridge;
        process(new PlayingInterstitialAdState(PlayInterstitialAction.GENERAL));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Shows the promo popup when the controller's stream completes, observed on the main
        // thread and disposed on DESTROY; errors are only printed.
        notificationController
                .subjectPromoCode(intent)
                .compose(RxLifecycle.bindUntilEvent(lifecycle, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if(view != null) {
                        view.showMyPromo();
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void playInterstitialAfterEntries() {
        process(new PlayingInterstitialAdState(PlayInterstitialAction.AFTER_ENTRIES));
    }

    @Override
    public void restoreSpin() {
        // Unlike spin and autoSpin, a restore that cannot run now is queued as an automatic spin
        // instead of dropped.
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(true);
            view.startSpin(true);
        } else {
            queue.add(new SpinningState(true));
        }
    }

    @Override
    public void spin() {
        // A spin requested during an ad or lobby step, or with no view, is dropped.
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(false);
            view.startSpin(false);
        }
    }

    @Override
    public void autoSpin() {
        if (view != null && (generalState instanceof SlotMachineInitState || generalState instanceof SpinningState)) {
            generalState = new SpinningState(true);
            view.startSpin(true);
        }
    }

    @Override
    public void finishSpin() {
        // Returning to idle releases queued steps; for example, an AFTER_ENTRIES ad queued during
        // the spin plays here.
        generalState = new SlotMachineInitState();
        if (view != null) {
            processNext();
        }
    }

    @Override
    public void showError() {
        // Shown at once whatever the state; only a missing view defers it to the queue, where
        // processNext later shows it and resets to idle.
        if (view != null) {
            view.showConnectionError();
        } else {
            queue.add(new ConnectionErrorState());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent after the base cleanup, ending every subscription bound to DESTROY.
        lifecycle.onNext(ActivityEvent.DESTROY);
    }
}

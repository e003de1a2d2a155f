/*
 * Declares the view and presenter pair for the slot machine screen: the presenter takes spin,
 * lobby, ad and error requests and drives the view through these callbacks. The base
 * GeneralPresenter constructor receives the shared data source, reward assistant, and account and
 * auth tasks.
 */
package net.zalvotix.androidresub.slot.machine;

import android.content.Intent;

import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface SlotMachineContract {

    interface View extends GeneralContract.View {
        /**
         * The presenter in this document passes true while an interstitial ad plays and false when
         * the screen becomes idle again.
         */
        void enableMask(boolean enable);
        /**
         * The presenter in this document ignores the returned boolean.
         */
        boolean startSpin(boolean isAutoRun);
        void openLobby();
        void showMyPromo();
        void showConnectionError();
    }

    abstract class Presenter extends GeneralPresenter<View> {
        public Presenter(DataSource accountDataStore, RewardConfirmationAssistant rewardConfirmationAssistant, SetAccountTask setAccountTask, CognitoAuthTask cognitoAuthTask) {
            super(accountDataStore, rewardConfirmationAssistant, setAccountTask, cognitoAuthTask);
        }
        public abstract void returnToLobby();
        public abstract void onNewIntent(Intent intent);
        public abstract void setInterstitialAdBridge(InterstitialAdBridge interstitialAdBridge);
        public abstract void restoreSpin();
        /** Спин */
        public abstract void spin();
        /** Авто-спин */
        public abstract void autoSpin();
        public abstract void playInterstitialAfterEntries();
        public abstract void finishSpin();
        /** Показываем попап об ошибке (скорее всего, не удалось подключиться к серверу) */
        public abstract void showError();
    }

}

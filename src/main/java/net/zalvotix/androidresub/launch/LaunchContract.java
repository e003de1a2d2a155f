/*
 * Declares both sides of the launch screen. View lists, on top of GeneralContract.View, what the
 * presenter can ask the screen to show. Presenter is the abstract base that LaunchActivity
 * receives from initPresenter. Its constructor hands the data source, reward assistant, account
 * task and Cognito task up to GeneralPresenter.
 */
package net.zalvotix.androidresub.launch;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface LaunchContract {

    interface View extends GeneralContract.View {
        void openLobby();

        void showError();

        void showBadVersion();

        void showOverDeviceLimit();

        void showOverUserLimit();

        void showUnverified();

        void hideUnverified();

        /**
         * LaunchActivity multiplies this value by 100 and casts it to int, so a fraction is
         * expected.
         */
        void showProgress(float progress);

        void showProgressText(float progress, String message);
    }

    abstract class Presenter extends GeneralPresenter<View> {
        public Presenter(DataSource dataSource,
                         RewardConfirmationAssistant rewardAssistant,
                         SetAccountTask setAccountTask,
                         CognitoAuthTask cognitoAuthTask) {
            super(dataSource, rewardAssistant, setAccountTask, cognitoAuthTask);
        }

        /**
         * Package-private, so only classes in this package can trigger it. LaunchActivity forwards
         * its singIn here.
         */
        abstract void signIn();

        abstract void logOut();

        public abstract void onDestroy();
    }
}

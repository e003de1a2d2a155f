/*
 * Lobby screen contract. View adds lobby UI operations to GeneralContract.View. Presenter extends
 * GeneralPresenter over that View and passes its four collaborators up unchanged.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Intent;

import net.zalvotix.androidresub.cognito.CognitoAuthTask;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.general.GeneralContract;
import net.zalvotix.androidresub.general.GeneralPresenter;
import net.zalvotix.androidresub.general.SetAccountTask;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;

public interface LobbyContract {

    interface View extends GeneralContract.View {

        void showMyEntries();

        void showDashBoard();

        void showMyAccount();

        void showLoggedOut(User userData);

        void playAllButtonsSound();

        void show(LobbyPopup lobbyPopup);

        void hideMyAccount();

        void showLogOutDialog();

        void hideLogOutDialog();

        void reStart();

        void showMyPromo();
    }

    abstract class Presenter extends GeneralPresenter<View> {

        public Presenter(DataSource ds, RewardConfirmationAssistant rca, SetAccountTask sat, CognitoAuthTask cat) {
            super(ds, rca, sat, cat);
        }

        public abstract void openMyAccount();

        public abstract void openEntries();

        public abstract void openDashBoard();

        /**
         * logOut, cancel and showLogOut are package-private, so only code in the lobby package can
         * call them.
         */
        abstract void logOut();

        abstract void cancel();

        abstract void showLogOut();

        /**
         * Receives intents redelivered to the lobby.
         */
        public abstract void onNewIntent(Intent intent);
    }
}

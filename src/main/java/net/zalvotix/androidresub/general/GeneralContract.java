/*
 * Declares the shared presenter and view contract for the general account and reward flow. The
 * presenter takes user actions such as playing a rewarded video, starting mobile login, dismissing
 * the limit dialog or submitting a Cognito code. The view exposes the screen operations the
 * presenter drives, including popups, progress, limit dialogs, the Cognito panel and reward
 * messages.
 */
package net.zalvotix.androidresub.general;

import net.zalvotix.androidresub.BasePresenter;
import net.zalvotix.androidresub.BaseView;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;

public interface GeneralContract {

    interface Presenter<V extends View> extends BasePresenter<V> {

        void playReward();

        void logInWithMobile(boolean showRewardMessage);

        void hideOverLimitDialog();

        void setAdBridge(AdBridge adBridge);

        void authCognito(String code);
    }

    interface View extends BaseView {

        void showUser(User user);

        void show(LobbyPopup popup);

        void hidePopUp();

        void setProgressIndicator(boolean active);

        void hideMyEntries();

        void showOverUserLimit();

        void showOverDeviceLimit();

        void hideOverLimitDialog();

        void hideMyAccount();

        void showUnverified();

        void showCognito(boolean showRewardMessage);

        void hideCognito();

        void showRewardedVideosNotAvailable();

        void showRewardPending();

        void resolve();
    }
}

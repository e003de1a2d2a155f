/*
 * Defines the presenter and view sides of the account screen in a model-view-presenter split. The
 * presenter receives user actions such as choosing an avatar, changing the name, entering or
 * removing an email, logging out and connecting through Facebook or mobile. The view exposes the
 * matching screens and dialogs to show or hide. Several presenter methods share signatures with
 * the dialog callbacks in this package, such as sendEmail, logOut and the two connect methods.
 */
package net.zalvotix.androidresub.lobby.my.account;

import com.facebook.login.widget.LoginButton;

import net.zalvotix.androidresub.BasePresenter;
import net.zalvotix.androidresub.BaseView;
import net.zalvotix.androidresub.model.common.User;

public interface MyAccountContract {

    /**
     * The type parameter is bound to this contract's own View, not android.view.View.
     */
    interface Presenter<V extends View> extends BasePresenter<V> {

        void setAvatarSelected(String avatarSelected);

        void chooseAvatar();

        void updateName();

        void updateName(String name);

        void openNotificationSettings();

        void logOut();

        void sendEmail(String email, boolean isPayPal);

        void removeEmail(String email);

        void connectWithFacebook(LoginButton button, boolean extraParam);

        void connectWithMobile(boolean extraParam);

        void logIn();

        void completeProfile(boolean extraParam);
    }

    /**
     * This nested View extends BaseView and shadows android.view.View inside this file.
     */
    interface View extends BaseView {

        void setUser(User user);

        void setProgressIndicator(boolean status);

        void setName(String name);

        void setAvatar(String avatarSelected);

        void openAvatarChooser();

        void hideAvatarChooser();

        void setEmail(AuthState authState);

        void showPayPalNotSet();

        void showPayPalSet();

        void showEnterEmail(boolean isPayPal);

        void hideEnterEmail();

        void showEmailSent(String email);

        void openAuthScreen();

        void openFacebookConnect(LoginButton button, boolean extraParam);

        void openMobileConnect(boolean extraParam);

        void hideAuth();

        void showUpdateName();

        void setAuth(AuthState authState);

        void showLogOut();

        void hideLogOut();

        void showRemoveEmail(String email);

        void hideRemoveEmail();

        void openNotificationSettings();
    }
}

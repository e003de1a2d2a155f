/*
 * Drives the My Account screen: it works out what kind of user is signed in from the cached
 * Initialize data, sends user actions to a set of API tasks, and pushes the results to the
 * attached view. Each asynchronous callback checks whether a view is still attached. If none is,
 * the outcome is kept in state or payPalSetPending, and attach replays it later and resets state
 * to MyAccountInitState. Expected use is the constructor, then attach and detach pairs as the
 * screen comes and goes, then dispose to release the tasks. Most action methods return at once
 * while no view is attached.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import net.zalvotix.androidresub.GetAvatarsTask;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.UpdateNameTask;
import net.zalvotix.androidresub.UpdatePaypalTask;
import net.zalvotix.androidresub.UseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.state.EmailSent;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountInitState;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountLogOutState;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountLoggedOut;
import net.zalvotix.androidresub.lobby.my.account.state.MyAccountState;
import net.zalvotix.androidresub.lobby.my.account.state.RemoveEmail;
import net.zalvotix.androidresub.lobby.my.account.state.SendEmailState;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.tasks.LogOutTask;

public class MyAccountPresenter implements MyAccountContract.Presenter<MyAccountContract.View> {

    /**
     * Holds whether PayPal is set up; completeProfile reads and clears it, and the PayPal branch
     * of sendEmail sets it.
     */
    private final DataInterface dataInterface;
    private final GetMyAccountAssetsTask getMyAccountAssetsTask;
    private final SendEmailTask sendEmailTask;
    private final RemoveEmailTask removeEmailTask;
    private final LogOutTask logOutTask;
    private final GetAvatarsTask getAvatarsTask;
    private final SetAvatarTask setAvatarTask;
    private final UpdatePaypalTask updatePaypalTask;
    private final UpdateNameTask updateNameTask;

    /**
     * Null between detach and the next attach, so every callback tests it before touching the UI.
     */
    private MyAccountContract.View view;
    /**
     * Records the flow in progress or a finished outcome that is waiting for a view. attach
     * replays only EmailSent and MyAccountLoggedOut and then resets to MyAccountInitState; other
     * states leave the progress indicator as it is.
     */
    private MyAccountState state = new MyAccountInitState();
    /**
     * Set when a PayPal update succeeds while no view is attached; attach clears it and calls
     * showPayPalSet once.
     */
    private boolean payPalSetPending;

    /**
     * Builds its own API tasks from api but takes logOutTask from the caller; dispose still
     * disposes it along with the others.
     */
    MyAccountPresenter(@NonNull DataInterface dataInterface,
                       @NonNull Api api,
                       @NonNull LogOutTask logOutTask) {
        this.dataInterface = dataInterface;
        getMyAccountAssetsTask = new GetMyAccountAssetsTask(api);
        sendEmailTask = new SendEmailTask(api);
        removeEmailTask = new RemoveEmailTask(api);
        this.logOutTask = logOutTask;
        getAvatarsTask = new GetAvatarsTask(api);
        // Avatars are fetched up front; the result itself is not used here.
        getAvatarsTask.execute(new UseCase.Listener<String[]>() {
            @Override
            public void onResult(String[] result, Throwable error) {
            }
        });
        setAvatarTask = new SetAvatarTask(api);
        updatePaypalTask = new UpdatePaypalTask(api);
        updateNameTask = new UpdateNameTask(api);
    }

    /**
     * Classifies the current user from the cached Initialize data. For example, a non-guest user
     * with a non-empty Facebook name gives FACEBOOK, the same user with a null or empty Facebook
     * name gives MOBILE, and a missing Initialize or user gives GUEST.
     */
    private AuthState getState() {
        final AuthState result;
        Initialize initialize = Initialize.get();
        if (initialize == null ||
                initialize.getUser() == null ||
                initialize.getUser().isGuest()) {
            result = AuthState.GUEST;
        } else {
            if (!TextUtils.isEmpty(initialize.getUser().getFacebookName())) {
                result = AuthState.FACEBOOK;
            } else {
                result = AuthState.MOBILE;
            }
        }
        return result;
    }

    /**
     * Binds the view, refreshes the auth and email sections from getState, then replays any
     * outcome that arrived while detached. Replayed states are reset to MyAccountInitState, so
     * each one is shown once.
     */
    @Override
    public void attach(MyAccountContract.View view) {
        this.view = view;

        final AuthState authState = getState();
        view.setAuth(authState);
        view.setEmail(authState);
        if (state instanceof MyAccountInitState) {
            view.setProgressIndicator(false);
        } else if (state instanceof EmailSent) {
            EmailSent emailSent = (EmailSent) state;
            view.setProgressIndicator(false);
            view.showEmailSent(emailSent.getEmail());
            state = new MyAccountInitState();
        } else if (state instanceof MyAccountLoggedOut) {
            MyAccountLoggedOut myAccountLoggedOut = (MyAccountLoggedOut) state;
            view.setProgressIndicator(false);
            view.setUser(myAccountLoggedOut.getUser());
            state = new MyAccountInitState();
        }
        // Checked after the state branch, so a pending PayPal result is shown whatever state
        // holds.
        if (payPalSetPending) {
            payPalSetPending = false;
            view.showPayPalSet();
        }
    }

    @Override
    public void detach() {
        view = null;
    }

    /**
     * Releases all eight tasks, including the logOutTask that was passed in.
     */
    @Override
    public void dispose() {
        getAvatarsTask.dispose();
        getMyAccountAssetsTask.dispose();
        sendEmailTask.dispose();
        removeEmailTask.dispose();
        logOutTask.dispose();
        setAvatarTask.dispose();
        updatePaypalTask.dispose();
        updateNameTask.dispose();
    }

    /**
     * Chooses the dialog for completing the profile, and guests get nothing. With payPal true, a
     * PayPal flag that is already set is cleared and showPayPalNotSet is shown; otherwise email
     * entry opens in PayPal mode. With payPal false, an existing email opens the remove-email
     * dialog and a missing one opens email entry.
     */
    @Override
    public void completeProfile(boolean payPal) {
        final AuthState authState = getState();
        switch (authState) {
            case GUEST:
                return;
            case MOBILE:
            case FACEBOOK:
                boolean hasUserEmail;
                if(payPal){
                    if(dataInterface.isPayPalSet()){
                        dataInterface.setPayPalIsSet(false);
                        view.showPayPalNotSet();
                        return;
                    }
                    view.showEnterEmail(payPal);
                    return;
                }
                hasUserEmail = InitializeUtil.hasUserEmail();
                if (hasUserEmail) {
                    final String email = InitializeUtil.getEmail();
                    view.showRemoveEmail(email);
                    return;
                }
                view.showEnterEmail(payPal);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the address either to the PayPal update or to the email send. state becomes
     * SendEmailState and the progress indicator stays on until a callback turns it off.
     */
    @Override
    public void sendEmail(@NonNull final String email, boolean payPal) {
        if (view == null) return;
        view.hideEnterEmail();
        state = new SendEmailState(email);
        view.setProgressIndicator(true);

        if(payPal){
            updatePaypalTask.withEmail(email).execute(new UseCase.Listener<Status>() {
                @Override
                public void onResult(@Nullable Status result, @Nullable Throwable throwable) {
                    // An error, a null result or any status other than "SUCCESS" (case ignored)
                    // only stops the indicator. No message is shown, and state stays
                    // SendEmailState.
                    if (throwable != null || result == null || !"SUCCESS".equalsIgnoreCase(result.getStatusCode())) {
                        if (view != null) {
                            view.setProgressIndicator(false);
                        }
                        return;
                    }
                    // The PayPal flag is stored even while detached. On the next attach, the
                    // pending result is shown through showPayPalSet.
                    dataInterface.setPayPalIsSet(true);

                    if (view != null) {
                        view.setProgressIndicator(false);
                        view.showPayPalSet();
                    } else {
                        // Detached: reset state and leave the PayPal result for attach to show.
                        state = new MyAccountInitState();
                        payPalSetPending = true;
                    }

                }
            });
        } else {
            sendEmailTask.with(email).execute(new UseCase.Listener<Status>() {

                @Override
                public void onResult(@Nullable Status result, @Nullable Throwable throwable) {
                    if (throwable != null || result == null || !"SUCCESS".equalsIgnoreCase(result.getStatusCode())) {
                        if (view != null) {
                            view.setProgressIndicator(false);
                        }
                        return;
                    }

                    if (view != null) {
                        view.setProgressIndicator(false);
                        view.showEmailSent(email);
                    } else {
                        // Detached: attach will call showEmailSent with this address and then
                        // reset state.
                        state = new EmailSent(email);
                    }
                }

            });
        }
    }

    /**
     * Asks the server to remove the address. On success, the email section is redrawn from
     * getState, which reads Initialize again.
     */
    @Override
    public void removeEmail(@NonNull final String email) {
        if (view == null) return;
        view.hideRemoveEmail();
        state = new RemoveEmail();
        view.setProgressIndicator(true);
        removeEmailTask.with(email).execute(new UseCase.Listener<RemoveEmailResponseModel>() {
            @Override
            public void onResult(@Nullable RemoveEmailResponseModel result, @Nullable Throwable throwable) {
                if (view != null) {
                    view.setProgressIndicator(false);
                }
                // Reset before the status check, so both failure and success end in
                // MyAccountInitState.
                state = new MyAccountInitState();

                if (throwable != null || result == null || !"SUCCESS".equalsIgnoreCase(result.getStatus().getStatusCode())) {
                    return;
                }

                if (view != null) {
                    final AuthState authState = getState();
                    view.setEmail(authState);
                }
            }
        });
    }

    /**
     * Guests are sent to the auth screen; signed-in users are asked to confirm logging out.
     */
    @Override
    public void logIn() {
        if (view == null) return;
        if(Initialize.isUserGuest()){
            view.openAuthScreen();
        }else{
            view.showLogOut();
        }
    }

    /**
     * Logs out in two asynchronous steps. The server logout runs through logOutTask, then a Graph
     * API DELETE on /me/permissions/ runs, and its callback ends the local Facebook session and
     * updates the UI.
     */
    @Override
    public void logOut() {
        if (view == null) return;
        view.hideLogOut();
        state = new MyAccountLogOutState();
        view.setProgressIndicator(true);
        logOutTask.execute(((result, throwable) -> {
            if (view != null) {
                view.setProgressIndicator(false);
            }

            // On failure the flow stops here, and no Graph request is made.
            if (throwable != null || result == null || !"SUCCESS".equalsIgnoreCase(result.getStatus().getStatusCode())) {
                state = new MyAccountInitState();
                return;
            }
            // Revoke the Facebook permissions before logging out of Facebook locally.
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    response -> {
                        LoginManager.getInstance().logOut();
                        // The user comes from the server logout result captured above. The Graph
                        // response itself is not read, so this branch runs whenever the request
                        // completes.
                        final User user = result.getUser();
                        if (view != null) {
                            final AuthState authState = getState();
                            view.setAuth(authState);
                            view.setEmail(authState);
                            view.setUser(user);
                            state = new MyAccountInitState();
                        } else {
                            // Detached: attach will pass this user to setUser and then reset
                            // state.
                            state = new MyAccountLoggedOut(user);
                        }
                    }
            );
            request.executeAsync();

        }));
    }

    /**
     * Only mobile-authorized users get the avatar chooser; for others the call does nothing.
     */
    @Override
    public void chooseAvatar() {
        if (view == null) return;
        if(InitializeUtil.isUserMobileAuthorized()){
            view.openAvatarChooser();
        }

    }

    /**
     * Sends the chosen URL, and the view shows the new avatar only after the server reports
     * success. SetAvatarTask itself updates the cached user.
     */
    @Override
    public void setAvatarSelected(@NonNull final String avatarUrl) {
        if (view == null) return;
        view.hideAvatarChooser();
        setAvatarTask.dispose();
        setAvatarTask.with(avatarUrl).execute((model, throwable) -> {
            if (model == null || throwable != null || !"SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                return;
            }

            if (view != null) {
                view.setAvatar(avatarUrl);
            }
        });
    }

    @Override
    public void openNotificationSettings() {
        if (view != null) {
            view.openNotificationSettings();
        }
    }

    /**
     * Opens the name dialog only for mobile-authorized users.
     */
    @Override
    public void updateName() {
        if (view == null) return;
        if(InitializeUtil.isUserMobileAuthorized()){
            view.showUpdateName();
        }
    }

    /**
     * Unlike the other actions, this runs without checking for a view. On success the cached user
     * is updated first, and the name is shown only if a view is attached. Failures produce no UI
     * change.
     */
    @Override
    public void updateName(@NonNull String name) {
        updateNameTask.with(name).execute((model, throwable) -> {
            if (model != null && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
                final User user = model.getUser();
                InitializeUtil.updateUser(model.getUser());
                if (view != null)
                    view.setName(user.getUsername());
            }
        });
    }

    /**
     * Closes the auth chooser and hands the Facebook login button to the view, along with whether
     * the flow started from PayPal.
     */
    @Override
    public void connectWithFacebook(LoginButton loginButton, boolean isPayPal) {
        if (view == null) return;
        view.hideAuth();
        view.openFacebookConnect(loginButton, isPayPal);
    }

    @Override
    public void connectWithMobile(boolean isPayPal) {
        if (view == null) return;
        view.hideAuth();
        view.openMobileConnect(isPayPal);
    }

    /**
     * Empty; releasing tasks is done in dispose.
     */
    @Override
    public void onDestroy() {

    }
}

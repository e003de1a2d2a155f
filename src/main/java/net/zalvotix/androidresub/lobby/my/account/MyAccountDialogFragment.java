/*
 * Runs the lobby's "my account" screen, which shows sign-in state, profile and email completion,
 * avatar, name, notification status and the PayPal board. Clicks on its views go to a
 * MyAccountContract presenter, and the presenter updates the screen through this view's methods,
 * mostly by loading AssetUtil image URLs with Glide. Child dialogs live in the child fragment
 * manager and are looked up by tag before being shown or dismissed, which keeps each one to a
 * single instance; their listener callbacks go back to the presenter. Sign-in is passed out to a
 * Listener host, which must exist at attach time. The presenter is attached in onResume and
 * detached in onPause.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.login.widget.LoginButton;

import net.zalvotix.androidresub.AssetUtil;
import net.zalvotix.androidresub.IResponseWithPhone;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.my.account.avatars.AvatarsDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.CheckRecentMobileAccountRequestTask;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.tasks.LogOutTask;

/**
 * Besides the view contract, this class is the listener for five child dialogs and the
 * AuthFragment callback, so any child dialog's result comes back through the methods near the end
 * of the class.
 */
public class MyAccountDialogFragment extends Fragment
        implements MyAccountContract.View,
        EnterEmailDialogFragment.Listener, RemoveEmailDialogFragment.Listener, LogOutDialogFragment.Listener,
        AvatarsDialogFragment.Listener, UpdateNameDialogFragment.Listener, AuthFragment.Callback {

    /**
     * Hex colour passed to RoundedCornersTransformation for the profile icon in both
     * setEmail(AuthState) and setAvatar; being static and non-final, it is shared by every
     * instance.
     */
    static String color = "#1a4e87";
    private static final String AUTH_FRAGMENT_TAG = "AUTH_FRAGMENT";
    /**
     * Arguments key for the one-shot "open the auth dialog on first view" flag; onViewCreated
     * writes it back as false once used.
     */
    private static final String SHOW_AUTH_TAG = "SHOW_AUTH";
    /**
     * Despite its name, this tag is used only for the progress dialog in setProgressIndicator.
     */
    public static final String MY_ACCOUNT_DIALOG_FRAGMENT_TAG = "MY_ACCOUNT_DIALOG_FRAGMENT";
    /**
     * The enter-email and email-sent dialogs both use this tag, so the show and hide methods check
     * the fragment's type rather than just null.
     */
    public static final String ENTER_EMAIL_DIALOG_FRAGMENT_TAG = "ENTER_EMAIL_DIALOG_FRAGMENT";
    public static final String REMOVE_EMAIL_DIALOG_FRAGMENT_TAG = "REMOVE_EMAIL_DIALOG_FRAGMENT";
    public static final String LOG_OUT_DIALOG_FRAGMENT_TAG = "LOG_OUT_DIALOG_FRAGMENT";
    public static final String AVATARS_TAG = "AVATARS";
    public static final String UPDATE_NAME_DIALOG_FRAGMENT_TAG ="UPDATE_NAME_DIALOG_FRAGMENT";

    /**
     * Built once in onCreate; because the instance is retained, the same presenter survives
     * configuration changes.
     */
    private MyAccountContract.Presenter<MyAccountContract.View> presenter;

    private Button authButton;
    private ImageView authView;

    private ImageView emailView;
    private ImageView emailBoardView;

    private Button emailButton;
    private ImageView iconView;
    private ImageView chooseAvatarView;
    private TextView emailTextView;
    private TextView nameTextView;

    private ImageView notificationBoard;
    private Button notificationButton;
    private AppCompatImageView payPalBoard;
    private Button payPalButton;

    /**
     * Resolved in onAttach, preferring the parent fragment over the activity.
     */
    private Listener listener;

    private boolean showAuth;

    /**
     * Rebuilt on every onAttach with the current Api and disposed in onPause.
     */
    private CheckRecentMobileAccountRequestTask checkRecentMobileAccountRequestTask;

    /**
     * Same as newInstance(false): the auth dialog is not opened automatically.
     */
    public static MyAccountDialogFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag goes into the arguments bundle, so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static MyAccountDialogFragment newInstance(final boolean showAuth) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_AUTH_TAG, showAuth);
        MyAccountDialogFragment fragment = new MyAccountDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new IllegalArgumentException();
        }
        Api api = InstrumentedUtil.getApi(context);
        checkRecentMobileAccountRequestTask = new CheckRecentMobileAccountRequestTask(api);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Api api = InstrumentedUtil.getApi(getContext());
        // The presenter gets its own DataInterfaceImpl, separate from the one onViewCreated builds
        // for the initial PayPal image.
        presenter =
                new MyAccountPresenter(new DataInterfaceImpl(getContext()), api, new LogOutTask(getContext()));

        showAuth = getArguments().getBoolean(SHOW_AUTH_TAG, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_my_account, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        authButton = view.findViewById(R.id.auth_button);
        authButton.setOnClickListener(v -> presenter.logIn());

        emailButton = view.findViewById(R.id.email_button);
        emailButton.setOnClickListener(v -> presenter.completeProfile(false));

        authView = view.findViewById(R.id.auth);
        emailView = view.findViewById(R.id.email);

        emailBoardView = view.findViewById(R.id.email_board);
        iconView = view.findViewById(R.id.icon);

        iconView.setOnClickListener(v -> presenter.chooseAvatar());

        chooseAvatarView = view.findViewById(R.id.chooseAvatarIcon);
        chooseAvatarView.setOnClickListener(v -> presenter.chooseAvatar());

        notificationBoard = view.findViewById(R.id.notificationBoard);

        payPalBoard = view.findViewById(R.id.payPalBoard);

        notificationButton = view.findViewById(R.id.notificationButton);
        notificationButton.setOnClickListener(v -> presenter.openNotificationSettings());

        payPalButton = view.findViewById(R.id.payPalButton);
        payPalButton.setOnClickListener(v -> presenter.completeProfile(true));

        nameTextView = view.findViewById(R.id.name);
        emailTextView = view.findViewById(R.id.emailView);
        emailTextView.setOnClickListener(v -> presenter.completeProfile(false));
        nameTextView.setOnClickListener(v -> presenter.updateName());

        // The starting PayPal image comes from the stored PayPal flag; showPayPalSet and
        // showPayPalNotSet replace it later.
        final String url;
        Context context = getContext();
        final DataInterfaceImpl dataInterface = new DataInterfaceImpl(getContext());
        if (dataInterface.isPayPalSet()) {
            url = AssetUtil.getPaypalSaved();
        } else {
            url = AssetUtil.getPaypalEnter();
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(payPalBoard);

        // The flag is cleared and written back into the arguments before the dialog opens, so a
        // rebuilt view does not open AuthFragment again. For example, newInstance(true) opens it
        // on the first onViewCreated only, because the arguments then hold false.
        if (showAuth) {
            showAuth = false;
            getArguments().putBoolean(SHOW_AUTH_TAG, showAuth);
            showAuth();
        }
    }

    @Override
    public void openNotificationSettings() {
        Context context = getContext();
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", context.getPackageName(), null));
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            String packageName = context.getPackageName();
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void showUpdateName() {
        FragmentManager fragmentManager = getChildFragmentManager();
        UpdateNameDialogFragment fragment = (UpdateNameDialogFragment) fragmentManager
                .findFragmentByTag(UPDATE_NAME_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            UpdateNameDialogFragment.newInstance().showNow(fragmentManager, UPDATE_NAME_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void setName(final String userName) {
        nameTextView.setVisibility(View.VISIBLE);

        String name = getString(R.string.name);
        Spannable spannable =
                new SpannableString(name + (TextUtils.isEmpty(userName) ? "" : " " + userName));
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.myAccountTextHeader)), 0,
                name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameTextView.setText(spannable);
    }

    @Override
    public void showPayPalNotSet() {
        final String url;
        url = AssetUtil.getPaypalEnter();
        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(payPalBoard);
    }

    /**
     * Same layout as setName, but the space and email are always appended; the only caller reaches
     * it with a non-empty email.
     */
    private void setEmail(final String email) {
        emailTextView.setVisibility(View.VISIBLE);

        String name = getString(R.string.email);
        Spannable spannable =
                new SpannableString(name + " " + email);
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.myAccountTextHeader)), 0,
                name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        emailTextView.setText(spannable);
    }

    @Override
    public void onResume() {
        super.onResume();
        setProgressIndicator(false);
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        checkRecentMobileAccountRequestTask.dispose();
        presenter.detach();
        super.onPause();
    }

    @Override
    public void setProgressIndicator(final boolean shouldShow) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) fragmentManager
                .findFragmentByTag(MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
        if (shouldShow) {
            if (progressDialog == null) {
                ProgressDialogFragment.newInstance()
                        .show(fragmentManager, MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void setAuth(final AuthState authState) {
        RequestManager requestManager = Glide.with(getContext());
        switch (authState) {
            case FACEBOOK:
                requestManager.load(AssetUtil.getLoggedInFb())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
            case MOBILE:
                requestManager.load(AssetUtil.getLoggedInMobile())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
            default:
                requestManager.load(AssetUtil.getSignUpLogin())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(authView);
                break;
        }
    }

    @Override
    public void setEmail(AuthState authState) {
        RequestManager requestManager = Glide.with(getContext());
        String email = InitializeUtil.getEmail();
        if (TextUtils.isEmpty(email)) {
            requestManager.load(AssetUtil.getCompletePlayerProfileFirstTime())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(emailView);
            iconView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            emailBoardView.setVisibility(View.GONE);
        } else if ("NO_EMAIL".equalsIgnoreCase(email)) {
            requestManager.load(AssetUtil.getCompletePlayerProfile2Time())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(emailView);
            iconView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
            emailBoardView.setVisibility(View.GONE);
        } else {
            setEmail(email);
            emailBoardView.setVisibility(View.VISIBLE);
            // setBoard runs after the board is made visible and may hide it again for states other
            // than MOBILE or FACEBOOK.
            setName(InitializeUtil.getUserName());
            setBoard(authState);
            iconView.setVisibility(View.VISIBLE);
            // The avatar is fetched only for an authorized user; otherwise the icon is made
            // visible but keeps whatever image it already had.
            if (InitializeUtil.isUserAuthorized()) {
                requestManager.load(InitializeUtil.getAvatarImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new RoundedCornersTransformation(getContext(), color))
                        .into(iconView);
            }
            requestManager.load(AssetUtil.getPlayerProfileCompleted())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(emailView);
        }

        // The choose-avatar icon needs both mobile authorization and a stored email; either one
        // alone hides it.
        boolean hasEmail = InitializeUtil.isUserMobileAuthorized() && InitializeUtil.hasUserEmail();
        chooseAvatarView.setVisibility(hasEmail ? View.VISIBLE : View.GONE);
        if (hasEmail) {
            requestManager.load(AssetUtil.getChooseAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(chooseAvatarView);
        }

        String notificationImageUrl;
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(getContext());
        // Notification permission is read each time this method runs, so the board reflects the
        // system setting at that moment.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            notificationImageUrl = AssetUtil.getNotificationsOn();
        } else {
            notificationImageUrl = AssetUtil.getTurnOnNotifications2Time();
        }
        Glide.with(getContext())
                .load(notificationImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(notificationBoard);

        // Without an authorized user, the email, notification and PayPal buttons are disabled and
        // their boards tinted with the background colour; a null colour filter removes the tint
        // again.
        int disabledColor = ContextCompat.getColor(getContext(), R.color.background);
        boolean hasUser = InitializeUtil.isUserAuthorized();

        emailButton.setEnabled(hasUser);
        if (hasUser) {
            emailView.setColorFilter(null);
        } else {
            emailView.setColorFilter(disabledColor);
        }

        notificationButton.setEnabled(hasUser);
        if (hasUser) {
            notificationBoard.setColorFilter(null);
        } else {
            notificationBoard.setColorFilter(disabledColor);
        }

        payPalButton.setEnabled(hasUser);
        if (hasUser) {
            payPalBoard.setColorFilter(null);
        } else {
            payPalBoard.setColorFilter(disabledColor);
        }
    }

    /**
     * Chooses the profile-completion board by sign-in type; any state other than MOBILE or
     * FACEBOOK hides the board.
     */
    private void setBoard(AuthState authState) {
        RequestManager requestManager = Glide.with(getContext());
        switch (authState) {
            case MOBILE:
                requestManager.load(AssetUtil.getCompleteProfileMobile())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(emailBoardView);
                emailBoardView.setVisibility(View.VISIBLE);
                break;
            case FACEBOOK:
                requestManager.load(AssetUtil.getCompleteProfileFb())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(emailBoardView);
                emailBoardView.setVisibility(View.VISIBLE);
                break;
            default:
                emailBoardView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void showEnterEmail(final boolean useForPayPal) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager
                .findFragmentByTag(ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        if (!(fragment instanceof EnterEmailDialogFragment)) {
            EnterEmailDialogFragment.newInstance(useForPayPal)
                    .showNow(fragmentManager, ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void showEmailSent(final String email) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager
                .findFragmentByTag(ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        if (!(fragment instanceof EmailSentDialogFragment)) {
            EmailSentDialogFragment.newInstance(email)
                    .showNow(fragmentManager, ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void hideEnterEmail() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager
                .findFragmentByTag(ENTER_EMAIL_DIALOG_FRAGMENT_TAG);
        if (fragment instanceof EnterEmailDialogFragment) {
            ((EnterEmailDialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void showRemoveEmail(final String email) {
        FragmentManager fragmentManager = getChildFragmentManager();
        RemoveEmailDialogFragment fragment = (RemoveEmailDialogFragment) fragmentManager
                .findFragmentByTag(REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            RemoveEmailDialogFragment.newInstance(email)
                    .showNow(fragmentManager, REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void hideRemoveEmail() {
        FragmentManager fragmentManager = getChildFragmentManager();
        RemoveEmailDialogFragment fragment = (RemoveEmailDialogFragment) fragmentManager
                .findFragmentByTag(REMOVE_EMAIL_DIALOG_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void openAuthScreen() {
        setProgressIndicator(true);
        checkRecentMobileAccountRequestTask.execute(this::processCheckRecentMobileAccountResult);
    }

    @Override
    public void hideAuth() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AuthFragment fragment = (AuthFragment) fragmentManager.findFragmentByTag(AUTH_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void showAuth() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AuthFragment fragment = (AuthFragment) fragmentManager.findFragmentByTag(AUTH_FRAGMENT_TAG);
        if (fragment == null) {
            AuthFragment.newInstance().showNow(fragmentManager, AUTH_FRAGMENT_TAG);
        }
    }

    /**
     * Every link of the response is null-checked before use. Mobile sign-in starts directly, with
     * connect false, only when there is no error, the status passes, the data's result is true and
     * the phone number is non-empty. Any other outcome opens AuthFragment instead.
     */
    private void processCheckRecentMobileAccountResult(IResponseWithPhone result, Throwable error) {
        setProgressIndicator(false);
        if (error == null && result != null && result.getStatus() != null && "SUCCESS".endsWith(result
                .getStatus()
                .getStatusCode()) && result.getData() != null && result.getData().isResult()
                && !TextUtils.isEmpty(result.getData().getPhoneNumber())) {
            listener.authWithMobile(result.getData().getPhoneNumber(), false);
        } else {
            showAuth();
        }
    }

    @Override
    public void openMobileConnect(boolean connect) {
        listener.authWithMobile(null, connect);
    }

    @Override
    public void openFacebookConnect(LoginButton loginButton, boolean connect) {
        listener.authWithFacebook(loginButton, connect);
    }

    @Override
    public void showLogOut() {
        FragmentManager fragmentManager = getChildFragmentManager();
        LogOutDialogFragment fragment = (LogOutDialogFragment) fragmentManager
                .findFragmentByTag(MyAccountDialogFragment.LOG_OUT_DIALOG_FRAGMENT_TAG);
        if (fragment == null) {
            LogOutDialogFragment.newInstance().show(fragmentManager, LOG_OUT_DIALOG_FRAGMENT_TAG);
        }
    }

    @Override
    public void hideLogOut() {
        FragmentManager fragmentManager = getChildFragmentManager();
        LogOutDialogFragment fragment = (LogOutDialogFragment) fragmentManager
                .findFragmentByTag(MyAccountDialogFragment.LOG_OUT_DIALOG_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void setUser(User user) {
        listener.setUser(user);
    }

    @Override
    public void openAvatarChooser() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AvatarsDialogFragment dialogFragment =
                (AvatarsDialogFragment) fragmentManager.findFragmentByTag(AVATARS_TAG);
        if (dialogFragment == null) {
            String avatarName = InitializeUtil.getAvatarName();
            AvatarsDialogFragment.newInstance(avatarName).showNow(fragmentManager, AVATARS_TAG);
        }
    }

    @Override
    public void hideAvatarChooser() {
        FragmentManager fragmentManager = getChildFragmentManager();
        AvatarsDialogFragment dialogFragment =
                (AvatarsDialogFragment) fragmentManager.findFragmentByTag(AVATARS_TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void setAvatar(final String imageName) {
        String url = Client.getImageURL(imageName);
        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new RoundedCornersTransformation(getContext(), color))
                .into(iconView);
    }

    @Override
    public void showPayPalSet() {
        final String url;
        url = AssetUtil.getPaypalSaved();
        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(payPalBoard);
    }

    @Override
    public void sendEmail(final String email, final boolean useForPayPal) {
        presenter.sendEmail(email, useForPayPal);
    }

    @Override
    public void removeEmail(final String removeEmail) {
        presenter.removeEmail(removeEmail);
    }

    @Override
    public void logOut() {
        presenter.logOut();
    }

    @Override
    public void onAvatarClick(String avatar) {
        presenter.setAvatarSelected(avatar);
    }

    @Override
    public void updateName(String name) {
        presenter.updateName(name);
    }

    @Override
    public void onConnectWithFacebook(LoginButton loginButton, boolean connect) {
        presenter.connectWithFacebook(loginButton, connect);
    }

    @Override
    public void onConnectWithMobile(boolean connect) {
        presenter.connectWithMobile(connect);
    }

    /**
     * The host contract, required by onAttach. authWithMobile gets either the number found by the
     * recent-account check or null from openMobileConnect.
     */
    public interface Listener {
        void setUser(User user);

        void authWithMobile(String phoneNumber, boolean connect);

        void authWithFacebook(LoginButton loginButton, boolean connect);
    }
}

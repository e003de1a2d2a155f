/*
 * Hosts the account screens inside one full-screen dialog, swapping child fragments in a single
 * container and forwarding account events to the host activity. The profile screen is added as the
 * root, and the mobile connect and password reset screens replace it on the child back stack. The
 * close button or back key then pops one level at a time. A back-to-game flag stored in the
 * arguments makes the close button dismiss the whole dialog instead, and the flag is passed on to
 * the child screens this dialog creates. User, Facebook and mobile-auth calls from the children
 * are relayed unchanged to the Callback.
 */
package net.zalvotix.androidresub.lobby.my.account.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.login.widget.LoginButton;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.my.account.MyAccountDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.ResetPasswordFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountPasswordInputFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ConnectWithMobileFragment;
import net.zalvotix.androidresub.model.common.User;

public class MyAccountBaseDialogFragment extends AppCompatDialogFragment implements MyAccountDialogFragment.Listener,
    ConnectWithMobileFragment.Listener, AccountPasswordInputFragment.Callback {

  private static final String SHOW_MOBILE_CONNECT_PARAM = "SHOW_MOBILE_CONNECT";
  private Callback listener;

  public interface Callback {
    void authWithFacebook(LoginButton fbLoginButton, boolean sendToServer);
    void close();

    void updateUser();

    void setUser(User user);

    void onMobileAuthComplete();

  }

  /**
   * Both flags go into the arguments so they survive recreation. showMobileConnect opens the
   * mobile connect screen on first creation, and backToGamePlay is read later under the key
   * "extra_param".
   */
  public static MyAccountBaseDialogFragment newInstance(boolean showMobileConnect, boolean backToGamePlay) {
    Bundle args = new Bundle();
    args.putBoolean(SHOW_MOBILE_CONNECT_PARAM, showMobileConnect);
    args.putBoolean("extra_param", backToGamePlay);
    MyAccountBaseDialogFragment fragment = new MyAccountBaseDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public static MyAccountBaseDialogFragment newInstance() {
    return newInstance(false, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement Callback; otherwise the cast throws.
    listener = (Callback) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);

    // Keeps this fragment instance across configuration changes rather than recreating it.
    setRetainInstance(true);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_fragment_my_account_base, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    view.findViewById(R.id.myAccountBaseContentContainer).setOnTouchListener((v, event) -> false);
    view.findViewById(R.id.myAccountBaseCloseButton).setOnClickListener(v -> dismissScreen(v));

    initIfNecessary();

    Bundle args = getArguments();
    // Runs only on first creation. After a restore the child fragment manager already holds
    // whatever screen was showing, and opening connect again would push a duplicate.
    if (savedInstanceState == null && args != null && args.getBoolean(SHOW_MOBILE_CONNECT_PARAM)) {
      openConnectWithMobile("", args.getBoolean("extra_param", false));
    }
  }

  private void initIfNecessary() {
    FragmentManager fragmentManager = getChildFragmentManager();

    Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);

    // Adds the root profile screen only when the container is empty, so a restored dialog keeps
    // its restored child instead of getting a second one.
    if (fragment == null) {
      fragment = MyAccountDialogFragment.newInstance();
      fragmentManager.beginTransaction().add(R.id.myAccountBaseContentContainer, fragment).commit();
    }
  }

  private void openConnectWithMobile(String input, boolean isBackToGameMode) {
    FragmentManager fragmentManager = getChildFragmentManager();
    Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);

    // Skipped when connect is already showing, so repeated calls don't stack duplicate entries.
    // Otherwise the replace goes on the back stack, so closing returns to the previous screen.
    if (!(fragment instanceof ConnectWithMobileFragment)) {
      fragment = ConnectWithMobileFragment.newInstance(input, isBackToGameMode);
      fragmentManager.beginTransaction().replace(R.id.myAccountBaseContentContainer, fragment).addToBackStack(null).commit();
    }
  }

  private void dismissScreen(View v) {
    // In back-to-game mode the whole dialog is dismissed and nothing else runs. Otherwise the step
    // below pops one screen, or asks the host to close when nothing is left to pop.
    boolean isBackToGameMode = getArguments() != null && getArguments().getBoolean("extra_param", false);
    if (isBackToGameMode) {
      dismiss();
      return;
    }

    FragmentManager fragmentManager = getChildFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();

    if (backStackEntryCount > 0) {
      fragmentManager.popBackStack();
    } else {
      listener.close();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    return new BackPressDialog(requireContext(), getTheme());
  }

  @Override
  public void openPasswordReset(String fullMobileNumber, String email, String password, String errorCode) {
    FragmentManager fragmentManager = getChildFragmentManager();
    Fragment fragment = fragmentManager.findFragmentById(R.id.myAccountBaseContentContainer);

    // Uses the same guard as openConnectWithMobile. The reset screen also receives the
    // back-to-game flag from this dialog's arguments.
    if (!(fragment instanceof ResetPasswordFragment)) {
      boolean isBackToGameMode = getArguments() != null && getArguments().getBoolean("extra_param", false);
      fragment = ResetPasswordFragment.newInstance(fullMobileNumber, email, password, errorCode, isBackToGameMode);
      fragmentManager.beginTransaction().replace(R.id.myAccountBaseContentContainer, fragment).addToBackStack(null).commit();
    }
  }

  @Override
  public void authWithMobile(String fullMobileNumber, boolean isBackToGameMode) {
    openConnectWithMobile(fullMobileNumber, isBackToGameMode);
  }

  @Override
  public void setUser(User user) {
    listener.setUser(user);
  }

  @Override
  public void authWithFacebook(LoginButton fbLoginButton, boolean sendToServer) {
    listener.authWithFacebook(fbLoginButton, sendToServer);
  }

  @Override
  public void openMyProfile(boolean clearBackStack) {
    FragmentManager fragmentManager = getChildFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();

    // popBackStack only queues a pop, so it is called once per entry. With a count of 2, two pops
    // are queued, and the root screen shows again once they run.
    while (backStackEntryCount-- > 0) {
      fragmentManager.popBackStack();
    }

    // The new profile screen replaces the container without a back stack entry. It runs after the
    // queued pops and becomes the new root, which close and back cannot pop.
    if (clearBackStack) {
      Fragment fragment = MyAccountDialogFragment.newInstance(true);
      fragmentManager.beginTransaction().replace(R.id.myAccountBaseContentContainer, fragment).commit();
    }
  }

  @Override
  public void onMobileAuthCompleteWithParams() {
    listener.onMobileAuthComplete();
  }

  @Override
  public void updateUser() {
    listener.updateUser();
  }

  private final class BackPressDialog extends Dialog {
    BackPressDialog(@NonNull Context context, int themeId) {
      super(context, themeId);
    }

    @Override
    public void onBackPressed() {
      FragmentManager fragmentManager = MyAccountBaseDialogFragment.this.getChildFragmentManager();
      int backStackEntryCount = fragmentManager.getBackStackEntryCount();
      // Back pops one child screen while any remain and otherwise falls back to the default dialog
      // back handling. Unlike the close button, it does not check the back-to-game flag or call
      // Callback.close.
      if (backStackEntryCount > 0) {
        fragmentManager.popBackStack();
      } else {
        super.onBackPressed();
      }
    }
  }
}

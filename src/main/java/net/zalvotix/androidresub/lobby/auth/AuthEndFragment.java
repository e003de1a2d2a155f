/*
 * Shows a full-screen, untitled dialog with a single button whose click is forwarded to the host
 * through Callback. Like AuthBeginFragment, it logs out of Facebook on creation when the user is a
 * guest or a Facebook token is active.
 */
package net.zalvotix.androidresub.lobby.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;

public class AuthEndFragment extends DialogFragment {

  public static final String TAG = "AuthBeginFragment";


  private Callback callback;

  public static AuthEndFragment newInstance() {
    return new AuthEndFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Needs a host implementing Callback; any other context throws ClassCastException here.
    callback = (Callback) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    // Same condition as in AuthBeginFragment: the Facebook session is cleared before the view is
    // built.
    if (InitializeUtil.isUserGuest() || AccessToken.isCurrentAccessTokenActive()) {
      LoginManager.getInstance()
                  .logOut();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_auth_instantwin_end, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The listener returns false and consumes nothing.
    view.setOnTouchListener((v, event) -> false);
    view.findViewById(R.id.fragment_auth_instantwin_great_button)
        .setOnClickListener(v -> callback.onGreatClicked());
  }

  public interface Callback {
    void onGreatClicked();
  }
}

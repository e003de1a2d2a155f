/*
 * Presents a full-screen sign-in choice between Facebook and mobile and hands the chosen path to a
 * Callback. onAttach takes the callback from the parent fragment or, failing that, from the host
 * context. onCreate logs out of Facebook for guests or whenever a token is active, and
 * onViewCreated wires the two buttons, passing along the flag set by newInstanceWithParams.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;

public class AuthFragment extends DialogFragment {

    public static final String TAG = "AuthFragment";
    /**
     * Argument key read in onViewCreated; newInstance sets no arguments, so the flag passed on is
     * false in that case.
     */
    public static final String EXTRA_PARAM = "extra_param";

    private Callback callback;

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    public static AuthFragment newInstanceWithParams() {
        final AuthFragment instance = new AuthFragment();
        final Bundle args = new Bundle();
        args.putBoolean(EXTRA_PARAM, true);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements Callback takes priority; otherwise the host context is
        // cast, which throws ClassCastException if it does not implement Callback either.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof Callback) {
            callback = (Callback) parentFragment;
        } else {
            callback = (Callback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);

        // Clears any Facebook login before the screen appears, both for guest users and whenever
        // an access token is still active.
        if (InitializeUtil.isUserGuest() || AccessToken.isCurrentAccessTokenActive()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        InstrumentedUtil.trackLeanplum("Log In or Sign Up_View");
        // Returning false means this listener never consumes a touch, so the view's own touch
        // handling still runs.
        view.setOnTouchListener((v, event) -> {
            return false;
        });
        boolean extraParam = getArguments() != null && getArguments().getBoolean(EXTRA_PARAM, false);
        view.findViewById(R.id.connectWithFacebook).setOnClickListener(v -> {
            InstrumentedUtil.trackLeanplum("Log In or Sign Up Registration");
            // The click target is cast to LoginButton, so the connectWithFacebook view in the
            // layout must be one.
            callback.onConnectWithFacebook((LoginButton) v, extraParam);
        });
        view.findViewById(R.id.connectWithMobile).setOnClickListener(v -> {
            InstrumentedUtil.trackLeanplum("Log In or Sign Up Registration");
            callback.onConnectWithMobile(extraParam);
        });
    }

    public interface Callback {

        void onConnectWithFacebook(LoginButton button, boolean extraParam);

        void onConnectWithMobile(boolean extraParam);
    }
}

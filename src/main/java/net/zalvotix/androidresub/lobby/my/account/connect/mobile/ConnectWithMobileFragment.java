/*
 * Concrete mobile connect screen built on the password input base: it binds the layout's views,
 * sends the number and encoded password through AccountMobileConnectTask, and lets the base
 * interpret the response. When the number has been verified, it logs a "Registration Complete"
 * analytics event and shows a joined dialog, whose OK result opens the profile. If it was created
 * with a phone number, it skips input and opens SMS verification in non-signup mode as soon as the
 * view exists. The forgot-password link hands the typed number to a Listener, which, like the base
 * Callback, must be the parent fragment or the host activity.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.connect.YouHaveJoinedDialogFragment;

public class ConnectWithMobileFragment extends AccountPasswordInputFragment {

    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";

    private Listener listener;
    private AccountMobileConnectTask accountMobileConnectTask;

    private String phoneNumberStr;

    private static final int YOU_HAVE_JOINED_REQUEST_CODE = 25;
    private static final String YOU_HAVE_JOINED_TAG = "YOU_HAVE_JOINED";

    /**
     * The phone number may be null, and the boolean is stored under "extra_param", which the base
     * openMyProfile reads to choose the completion route.
     */
    public static ConnectWithMobileFragment newInstance(String phoneNumber, boolean isFacebook) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER_PARAM, phoneNumber);
        args.putBoolean("extra_param", isFacebook);
        ConnectWithMobileFragment fragment = new ConnectWithMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ConnectWithMobileFragment newInstance() {
        return newInstance(null, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is resolved like the base Callback, parent fragment first; the task is
        // rebuilt with an Api from the context on each attach.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        } else if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new IllegalArgumentException();
        }
        Api api = InstrumentedUtil.getApi(context);
        accountMobileConnectTask = new AccountMobileConnectTask(api);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set, which both newInstance methods do, so the fragment should
        // be created through them.
        phoneNumberStr = getArguments().getString(PHONE_NUMBER_PARAM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_connect_with_mobile, container, false);
    }

    private void processPasswordReset() {
        // The password field is cleared before the typed number parts are passed on; the fourth
        // argument is always an empty string.
        editText.setText("");
        listener.openPasswordReset(countryCode.getText().toString(),
                areaCode.getText().toString(),
                phoneNumber.getText().toString(),
                ""
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view fields are bound before super.onViewCreated because the base attaches its
        // listeners to them.
        lengthChecker = view.findViewById(R.id.passwordLengthChecker);
        view.findViewById(R.id.forgotPassword).setOnClickListener(v -> processPasswordReset());
        letterChecker = view.findViewById(R.id.passwordLetterChecker);
        digitChecker = view.findViewById(R.id.passwordDigitChecker);

        phoneChecker = view.findViewById(R.id.phoneNumberChecker);
        passwordChecker = view.findViewById(R.id.passwordChecker);
        editText = view.findViewById(R.id.passInput);
        countryCode = view.findViewById(R.id.countryCodeInput);
        areaCode = view.findViewById(R.id.areaCodeInput);
        phoneNumber = view.findViewById(R.id.phoneNumberInput);

        super.onViewCreated(view, savedInstanceState);

        // With a preset number, verification returns with request code 19: OK goes to
        // processVerified, anything else opens the profile with clear set to true.
        if (!TextUtils.isEmpty(phoneNumberStr)) {
            openSmsVerification(phoneNumberStr, false);
        }
    }

    @Override
    protected void processVerified() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", "Mobile");
        InAnalytics inAnalytics = InstrumentedUtil.getInAnalytics();
        // The event is logged only when an analytics instance is available; the dialog is shown
        // either way.
        if(inAnalytics != null) {
            inAnalytics.logEvent("Registration Complete", parameters);
        }
        final FragmentManager fragmentManager = getFragmentManager();
        YouHaveJoinedDialogFragment fragment =
                (YouHaveJoinedDialogFragment) fragmentManager.findFragmentByTag(YOU_HAVE_JOINED_TAG);
        // The tag lookup keeps a second joined dialog from being added while one is already
        // showing.
        if (fragment == null) {
            fragment = YouHaveJoinedDialogFragment.newInstance();
            fragment.setTargetFragment(this, YOU_HAVE_JOINED_REQUEST_CODE);
            fragment.show(fragmentManager, YOU_HAVE_JOINED_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK from the joined dialog moves on to the profile; other results are left to the
        // base handling.
        if (requestCode == YOU_HAVE_JOINED_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            openMyProfile();
        }
    }

    @Override
    protected void processAction(String phoneNumberStr, String password) {
        // The task's completion handler passes the response or error to processResult, which hides
        // the progress dialog and picks the next step.
        accountMobileConnectTask.with(phoneNumberStr, password)
                .execute((res, e) -> processResult(phoneNumberStr, res, e));
    }

    public interface Listener {

        /**
         * Receives the country code, area code and number as typed, plus an empty password string.
         */
        void openPasswordReset(String unusedCountryCode, String unusedAreaCode, String unusedPhoneNumber, String unusedPassword);
    }

}

/*
 * Lets the user reset the password of a phone-number account on a form prefilled with the country
 * code, area code, phone number and password passed in. The form's fields and checks are inherited
 * from AccountPasswordInputFragment, and processAction and processVerified override its hooks.
 * processAction runs ResetMobileAccountTask, which is created on attach and disposed on pause or
 * when Back cancels a request. A child ProgressDialogFragment, looked up by tag, marks a running
 * request. processVerified shows a one-time success alert targeted at this fragment, and the
 * alert's OK result chooses between finishing the mobile sign-in flow and opening the profile.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountPasswordInputFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResetMobileAccountTask;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;

public class ResetPasswordFragment  extends AccountPasswordInputFragment {

    /**
     * Argument keys for the prefilled form values. PASSWORD_PARAM's key text differs in style from
     * the others, but only the constant is used, so it stays consistent.
     */
    private static final String AREA_CODE_PARAM = "AREA_CODE";
    private static final String COUNTRY_CODE_PARAM = "COUNTRY_CODE";
    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";
    private static final String PASSWORD_PARAM = "PASSWORD_PARAM";

    private static final String PROGRESS_DIALOG_FRAGMENT_TAG = "PROGRESS_DIALOG_FRAGMENT";

    /**
     * The tag keeps the success alert to a single instance, and the request code lets
     * onActivityResult recognise that alert's reply.
     */
    private static final String YOU_HAVE_JOINED_TAG = "YOU_HAVE_JOINED";
    private static final int GOOD_ALERT_DIALOG_REQUEST_CODE = 21;

    private String areaCodeStr;
    private String countryCodeStr;
    private String phoneNumberStr;
    private String passwordStr;

    /**
     * Replaced on every attach, because it is built from the Api looked up through the attaching
     * Context.
     */
    private ResetMobileAccountTask resetMobileAccountTask;

    public static ResetPasswordFragment newInstance(String countryCode, String areaCode, String phoneNumber, String password, boolean hasTargetFragment) {
        final Bundle args = new Bundle();
        args.putString(COUNTRY_CODE_PARAM, countryCode);
        args.putString(AREA_CODE_PARAM, areaCode);
        args.putString(PHONE_NUMBER_PARAM, phoneNumber);
        args.putString(PASSWORD_PARAM, password);
        // The "extra_param" key is read back in onActivityResult with a default of false, so a
        // missing flag leads to openMyProfile.
        args.putBoolean("extra_param", hasTargetFragment);
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the fields and the task across configuration changes instead
        // of being rebuilt from the arguments.
        setRetainInstance(true);
        final Bundle arguments = getArguments();
        areaCodeStr = arguments.getString(AREA_CODE_PARAM);
        countryCodeStr = arguments.getString(COUNTRY_CODE_PARAM);
        phoneNumberStr = arguments.getString(PHONE_NUMBER_PARAM);
        passwordStr = arguments.getString(PASSWORD_PARAM);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Api api = InstrumentedUtil.getApi(context);
        resetMobileAccountTask = new ResetMobileAccountTask(api);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    // ----------- Methods ------------------------------------------------------------
    private boolean processKeyEvent(View v, int keyCode, KeyEvent event) {
        // Back is consumed only while a progress dialog exists. The dialog is then closed and the
        // pending request disposed, so its callback never runs. With no progress dialog, returning
        // false lets the normal back handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(hideIfHasProgress()) {
                setProgressIndicator(false);
                resetMobileAccountTask.dispose();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // The root view must be focusable and focused, or its key listener would never receive the
        // Back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((v1, vi, e) -> processKeyEvent(v1, vi, e));
        // Every inherited view field is bound and prefilled before super.onViewCreated runs, so
        // the base class sees them already set.
        lengthChecker = v.findViewById(R.id.passwordLengthChecker);
        letterChecker = v.findViewById(R.id.passwordLetterChecker);
        digitChecker = v.findViewById(R.id.passwordDigitChecker);
        phoneChecker = v.findViewById(R.id.phoneNumberChecker);
        passwordChecker = v.findViewById(R.id.passwordChecker);
        editText = v.findViewById(R.id.passInput);
        editText.setText(passwordStr);
        countryCode = v.findViewById(R.id.countryCodeInput);
        countryCode.setText(countryCodeStr);
        areaCode = v.findViewById(R.id.areaCodeInput);
        areaCode.setText(areaCodeStr);
        phoneNumber = v.findViewById(R.id.phoneNumberInput);
        phoneNumber.setText(phoneNumberStr);
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    protected void processVerified() {
        // The lookup by tag stops a second success alert from stacking on top of one that is
        // already shown, for example after recreation.
        final FragmentManager fragmentManager = getFragmentManager();
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(YOU_HAVE_JOINED_TAG);
        if(alertDialogFragment == null) {
            // show success
            alertDialogFragment = AlertDialogFragment.newInstance(R.string.good, R.string.your_password_was_successfully_reset, R.string.back_to_the_game);
            // Targeting this fragment with request code 21 routes the alert's result back into
            // onActivityResult below.
            alertDialogFragment.setTargetFragment(this, GOOD_ALERT_DIALOG_REQUEST_CODE);
            alertDialogFragment.show(fragmentManager, YOU_HAVE_JOINED_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the success alert navigates. Any other request code or result is left to
        // the base implementation called above.
        if(requestCode == GOOD_ALERT_DIALOG_REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            if(getArguments() != null && getArguments().getBoolean("extra_param", false)) {
                openOnMobileAuthComplete();
            }
            else {
                openMyProfile();
            }
        }
    }

    @Override
    public void onResume() {
        // Clears any progress dialog left over from before the pause, since onPause disposed the
        // task whose result would otherwise have ended it.
        super.onResume();
        setProgressIndicator(false);
    }

    @Override
    protected void processAction(String phoneNumber, String enteredPassword) {
        // The phone number is captured in the lambda, so the inherited processResult receives it
        // together with the response and the error.
        resetMobileAccountTask.with(phoneNumber, enteredPassword).execute((r,e)->processResult(phoneNumber, r, e));
    }

    @Override
    public void onPause() {
        // Disposed before super.onPause, so no result is delivered while the fragment is paused. A
        // request still in flight at that moment is dropped and must be sent again.
        resetMobileAccountTask.dispose();
        super.onPause();
    }

    /**
     * Returns true only when a progress dialog was found and dismissed, which is how
     * processKeyEvent knows a request was running.
     */
    private boolean hideIfHasProgress() {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
        if(progressDialogFragment != null) {
            progressDialogFragment.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void setProgressIndicator(boolean show) {
        // A show or hide request that matches the current state does nothing. showNow commits at
        // once, so a lookup straight after a show finds the dialog and no duplicate is created.
        final FragmentManager childFragmentManager = getChildFragmentManager();
        ProgressDialogFragment progressFragment = (ProgressDialogFragment) childFragmentManager.findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);

        if(show) {
            if (progressFragment == null) {
                ProgressDialogFragment.newInstance().showNow(childFragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG);
            }
        }
        else {
            if(progressFragment != null) {
                progressFragment.dismiss();
            }
        }
    }
}

/*
 * Collects a phone number, split into country code, area code and local number, plus a password,
 * and shows live correct/wrong icons as the user types. Tapping the action button runs the checks
 * in order and shows an error dialog for the first one that fails. If all pass, it shows a
 * progress dialog and hands the joined number and the SHA-1-encoded password to the subclass's
 * processAction. The subclass reports back through processResult, which either refreshes the user
 * and opens the profile or opens SMS verification. The verification dialog's result comes back
 * through onActivityResult and, on success, reaches the subclass's processVerified.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.OkDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.SmsVerificationDialogFragment;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

public abstract class AccountPasswordInputFragment extends Fragment {
    /**
     * Tag used to look up the error dialog in the child fragment manager, so at most one is
     * attached at a time.
     */
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";
    public static final String MY_ACCOUNT_DIALOG_FRAGMENT_TAG = "MY_ACCOUNT_DIALOG_FRAGMENT";
    public static final String SMS_VERIFICATION_FRAGMENT_TAG = "SMS_VERIFICATION_FRAGMENT";
    /**
     * Request code 18 is used when SMS verification runs in signup mode and 19 when it does not;
     * onActivityResult branches on which one returns.
     */
    protected static final int SMS_VERIFICATION_REQUEST_CODE = 18;
    protected static final int SMS_VERIFICATION_BACK_REQUEST_CODE = 19;

    /**
     * Set in onAttach, and every navigation step goes through it, so it must be set before any of
     * them runs.
     */
    private Callback callback;

    protected Button actionButton;

    protected ImageView lengthChecker;
    protected ImageView letterChecker;
    protected ImageView digitChecker;
    protected ImageView phoneChecker;
    protected ImageView passwordChecker;
    protected EditText editText;
    protected EditText phoneNumber;
    protected EditText areaCode;
    protected TextView countryCode;

    /**
     * Any edit in any of the four watched fields recomputes every indicator icon, not only the
     * icon for the field that changed.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateCheckers();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected void openMyProfile(boolean clear) {
        // A true "extra_param" argument sends completion to onMobileAuthCompleteWithParams, and
        // the clear flag is then not used.
        if (getArguments() != null && getArguments().getBoolean("extra_param", false)) {
            callback.onMobileAuthCompleteWithParams();
        } else {
            callback.openMyProfile(clear);
        }
    }

    protected void openMyProfile() {
        openMyProfile(false);
    }

    protected void openOnMobileAuthComplete() {
        callback.onMobileAuthCompleteWithParams();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked before the host activity, so a parent that implements
        // Callback wins even when the activity implements it too.
        if (getParentFragment() instanceof Callback) {
            callback = (Callback) getParentFragment();
        } else if (context instanceof Callback) {
            callback = (Callback) context;
        } else {
            // Attaching fails unless either the parent fragment or the context implements
            // Callback.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK with either request code leads to processVerified. Any other result acts only
        // for code 19, opening the profile with clear set to true; a non-OK result for code 18
        // does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SMS_VERIFICATION_BACK_REQUEST_CODE) {
                processVerified();
            } else if (requestCode == SMS_VERIFICATION_REQUEST_CODE) {
                processVerified();
            }
        } else if (requestCode == SMS_VERIFICATION_BACK_REQUEST_CODE) {
            openMyProfile(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings the icons up to date with the current field contents and dismisses any progress
        // dialog still attached from an earlier request.
        updateCheckers();
        setProgressIndicator(false);
    }

    private void openIsdCountryCodePicker() {
        // The chosen country's phone code is written with a leading '+', for example 44 becomes
        // "+44"; setText fires the watcher, so the phone icon updates at once.
        CountryCodePickerDialog dialog = new CountryCodePickerDialog(requireContext(), country -> countryCode.setText("+" + country.getPhoneCode()));
        dialog.show();
    }

    private void startProgress() {
        // The three fields are joined with no separators, for example "+1", "415" and "5550100"
        // give "+14155550100".
        String phoneNumberStr = countryCode.getText().toString() + areaCode.getText().toString() + phoneNumber.getText().toString();
        setProgressIndicator(true);
        // The password text goes through sha1Encode before processAction is called, so subclasses
        // only receive the encoded form.
        processAction(phoneNumberStr, NetworkActionUtils.sha1Encode(editText.getText().toString()));
    }

    private void processAction() {
        // The "enter your number" message appears only when both area code and number are empty;
        // if just one is filled, the format check below catches it.
        if (TextUtils.isEmpty(areaCode.getText().toString()) && TextUtils.isEmpty(phoneNumber.getText().toString())) {
            showErrorDialog(R.string.oops, R.string.please_enter_your_mobile_number, R.string.got_it_claim_mark);
        } else if (!isPhoneNumberValid()) {
            showErrorDialog(R.string.oops, R.string.incorrect_phone_number_format, R.string.got_it_claim_mark);
        } else if (TextUtils.isEmpty(editText.getText().toString())) {
            showErrorDialog(R.string.oops, R.string.please_enter_password, R.string.got_it_claim_mark);
        } else if (!isPasswordValid()) {
            showErrorDialog(R.string.oops, R.string.incorrect_password_format, R.string.got_it_claim_mark);
        } else {
            startProgress();
        }
    }

    /**
     * Implementations are expected to pass their outcome to processResult, which is what hides the
     * progress dialog again.
     */
    protected abstract void processAction(String phoneNumberStr, String password);

    private void showErrorDialog(@StringRes int titleRes, @StringRes int messageRes, @StringRes int buttonTextRes) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // If an error dialog is already attached, the new error is not shown and the existing
        // dialog stays.
        OkDialogFragment errorDialog = (OkDialogFragment) fragmentManager.findFragmentByTag(ERROR_DIALOG_TAG);
        if (errorDialog == null) {
            // showNow commits at once, so a second error raised right away finds this dialog by
            // its tag.
            OkDialogFragment.newInstance(titleRes, messageRes, buttonTextRes).showNow(fragmentManager, ERROR_DIALOG_TAG);
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses must assign countryCode, areaCode, phoneNumber and editText before calling
        // this method, because it attaches listeners to them straight away.
        actionButton = view.findViewById(R.id.accountPasswordInputActionB);
        actionButton.setOnClickListener(v -> processAction());

        countryCode.addTextChangedListener(watcher);
        areaCode.addTextChangedListener(watcher);
        phoneNumber.addTextChangedListener(watcher);
        editText.addTextChangedListener(watcher);

        countryCode.setOnClickListener(v -> openIsdCountryCodePicker());

        // The hint is blank while the field has focus and comes back from string resources when
        // focus leaves.
        areaCode.setOnFocusChangeListener((v, hasFocus) -> areaCode.setHint(hasFocus ? "" : getString(R.string.area_code_hint)));
        phoneNumber.setOnFocusChangeListener((v, hasFocus) -> phoneNumber.setHint(hasFocus ? "" : getString(R.string.phone_number_hint)));
    }

    protected abstract void processVerified();

    private void processError(Throwable e, IResponseWithUser responseModel) {
        // The title, message and button text all come from the response model through
        // MobileAccountUtil.
        final ErrorMessage errorMessage = MobileAccountUtil.getErrorMessageFrom(responseModel);
        showErrorDialog(errorMessage.getTitleRes(), errorMessage.getMessageRes(), errorMessage.getButtonTextRes());
    }

    protected void openSmsVerification(String phoneNumber, boolean signup) {
        // Uses this fragment's own manager rather than the child manager, and the target fragment
        // set below routes the dialog's result to onActivityResult.
        final FragmentManager fragmentManager = getFragmentManager();
        SmsVerificationDialogFragment fragment = (SmsVerificationDialogFragment) fragmentManager.findFragmentByTag(SMS_VERIFICATION_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = SmsVerificationDialogFragment.newInstance(phoneNumber, signup);
            // For example, signup true gives request code 18 and signup false gives 19.
            fragment.setTargetFragment(this, signup ? SMS_VERIFICATION_REQUEST_CODE : SMS_VERIFICATION_BACK_REQUEST_CODE);
            fragment.show(fragmentManager, SMS_VERIFICATION_FRAGMENT_TAG);
        }
    }

    private void openSmsVerification(String phoneNumber) {
        openSmsVerification(phoneNumber, true);
    }

    protected void processResult(String phoneNumberStr, ResponseModel res, Throwable e) {
        // Runs before the outcome check, so the progress dialog closes on both success and
        // failure.
        setProgressIndicator(false);

        // Success requires no throwable, a non-null response and a status code equal to "SUCCESS"
        // ignoring case; anything else shows an error dialog.
        if (e == null && res != null && "SUCCESS".equalsIgnoreCase(res.getStatus().getStatusCode())) {
            // An already authorized user is refreshed and taken to the profile; otherwise SMS
            // verification opens in signup mode with request code 18.
            if (InitializeUtil.isUserAuthorized()) {
                callback.updateUser();
                openMyProfile();
            } else {
                openSmsVerification(phoneNumberStr);
            }
        } else {
            processError(e, res);
        }
    }

    private void updateCheckers() {
        boolean hasNumber = isPhoneNumberValid();
        boolean hasDigit = false;
        boolean hasLetter = false;
        boolean lengthError = true;

        Editable editableText = editText.getText();
        if (editableText == null) {
            hasDigit = false;
            hasLetter = false;
        } else {
            String text = editableText.toString();

            // For example, "abc12" has 5 characters and shows the wrong-length icon, while
            // "abc123" has 6 and shows the correct one.
            if (text.length() >= 6) {
                lengthError = false;
            }

            for (int i = 0; i < text.length(); i++) {
                char a = text.charAt(i);
                if (Character.isDigit(a)) hasDigit = true;
                if (Character.isLetter(a)) hasLetter = true;
                // Stops scanning as soon as both a digit and a letter have been seen.
                if (hasDigit && hasLetter) break;
            }
        }

        // true when the password meets every requirement
        boolean passwordRequirementsError = !lengthError && hasDigit && hasLetter;
        // The phone icon is hidden only when both area code and number are empty; the password
        // icon is hidden while the password is empty.
        phoneChecker.setVisibility(TextUtils.isEmpty(areaCode.getText().toString()) && TextUtils.isEmpty(phoneNumber.getText().toString()) ? View.GONE : View.VISIBLE);
        passwordChecker.setVisibility(TextUtils.isEmpty(editText.getText().toString()) ? View.GONE : View.VISIBLE);
        phoneChecker.setImageResource(hasNumber ? R.drawable.correct : R.drawable.wrong);
        passwordChecker.setImageResource(passwordRequirementsError ? R.drawable.correct : R.drawable.wrong);
        letterChecker.setImageResource(hasLetter ? R.drawable.correct_pass_check : R.drawable.wrong_pass_check);
        digitChecker.setImageResource(hasDigit ? R.drawable.correct_pass_check : R.drawable.wrong_pass_check);
        lengthChecker.setImageResource(lengthError ? R.drawable.wrong_pass_check : R.drawable.correct_pass_check);
    }

    private boolean isPhoneNumberValid() {
        // The joined string must be '+' followed by 5 to 15 digits and nothing else.
        // "+14155550100" passes, while an empty country code, spaces or dashes make it fail.
        return areaCode.getText() != null &&
                !TextUtils.isEmpty(areaCode.getText().toString()) &&
                phoneNumber.getText() != null &&
                !TextUtils.isEmpty(phoneNumber.getText().toString()) &&
                (countryCode.getText().toString() + areaCode.getText().toString() + phoneNumber.getText().toString())
                        .matches("^\\+\\d{5,15}$");
    }

    /**
     * Safe to call repeatedly: showing creates a dialog only when none is attached, and hiding
     * dismisses one only when present.
     */
    protected void setProgressIndicator(boolean show) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
        if (show) {
            if (fragment == null) {
                ProgressDialogFragment.newInstance().showNow(fragmentManager, MY_ACCOUNT_DIALOG_FRAGMENT_TAG);
            }
        } else {
            if (fragment != null) {
                fragment.dismiss();
            }
        }
    }

    protected boolean isPasswordValid() {
        // Only the length of at least 6 counts here; the letter and digit checks in updateCheckers
        // change only the icons.
        final Editable input = editText.getText();
        if (input == null) {
            return false;
        } else {
            return String.valueOf(editText.getText()).length() >= 6;
        }
    }

    /**
     * Implemented by the parent fragment or the host activity to receive navigation and
     * user-refresh requests.
     */
    public interface Callback {
        void onMobileAuthCompleteWithParams();

        void updateUser();

        void openMyProfile(boolean clear);
    }
}

/*
 * Runs the SMS code step of phone-account verification. It shows the number the code went to,
 * fills the code field from an SMS caught through the SMS Retriever API, and submits a four-digit
 * code with AccountMobileVerifyTask. onResume and onPause register and unregister the SMS
 * receiver. onViewCreated binds the views that the receiver, the countdown and the task callbacks
 * later write to. The resend button runs ResendMobileAccountVerificationCode and, on success,
 * locks itself during a 60-second countdown. Failures open a single OkDialogFragment. Success
 * either reloads the host activity or reports RESULT_OK to the target fragment.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mukesh.OtpView;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.lobby.my.account.ProgressDialogFragment;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.AccountMobileVerifyTask;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ErrorMessage;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.MobileAccountUtil;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResendMobileAccountVerificationCode;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class SmsVerificationDialogFragment extends AppCompatDialogFragment {

    /**
     * Countdown length in seconds. The resend button stays disabled until it runs out.
     */
    private static final long SECONDS_AMOUNT = 60;
    private static final String PHONE_NUMBER_PARAM = "PHONE_NUMBER";
    private static final String SHOW_TIMER_PARAM = "SHOW_TIMER";
    private String ASK_FOR_PERMISSION_PARAM = "ASK_FOR_PERMISSION";

    private String phoneNumber;
    private boolean showTimer;

    // views

    private OtpView otpView;
    private TextView timerView;
    private AppCompatButton verifyButton;
    private Button resendButton;

    private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG";

    private AccountMobileVerifyTask task;
    private ResendMobileAccountVerificationCode resendCodeTask;

    /**
     * Held in a field so the object unregistered in onPause is the same one registered in
     * onResume.
     */
    private final SmsBroadcastReceiver mSmsBroadcastReceiver = new SmsBroadcastReceiver();

    private MyCountDownTimer timer;

    public static SmsVerificationDialogFragment newInstance(String phoneNumber, boolean showTimer) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBER_PARAM, phoneNumber);
        args.putBoolean(SHOW_TIMER_PARAM, showTimer);
        SmsVerificationDialogFragment fragment = new SmsVerificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SmsVerificationDialogFragment newInstance(String phoneNumber) {
        return newInstance(phoneNumber, false);
    }

    /**
     * Acts only on SMS_RETRIEVED_ACTION with a SUCCESS status, so timeout or other statuses are
     * ignored. A code is applied only when exactly four digits were extracted. The code is only
     * written into the OTP view; the user still has to tap verify.
     */
    private class SmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    String smsMessage = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                    String value = processMessage(smsMessage);
                    if(value.length() == 4) {
                        processVerificationCode(value);
                    }
                }
            }
        }
    }

    /**
     * Collects digits left to right across the whole message, skipping any other characters, and
     * stops at the fourth. For example "Code: 12-3 4" gives "1234", while "Code 123" gives ""
     * because only three digits were found.
     */
    private String processMessage(final String messageBody) {
        String verificationCodeStr = "";
        for(int index = 0; index < messageBody.length(); index++) {
            final char c = messageBody.charAt(index);
            if(Character.isDigit(c)) {
                verificationCodeStr += c;
                if(verificationCodeStr.length() == 4) {
                    return verificationCodeStr;
                }
            }
        }
        return "";
    }

    private void processVerificationCode(String value) {
        otpView.setText(value);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Api api = InstrumentedUtil.getApi(context);
        task = new AccountMobileVerifyTask(api);
        resendCodeTask = new ResendMobileAccountVerificationCode(api);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        final Bundle arguments = getArguments();
        phoneNumber = arguments.getString(PHONE_NUMBER_PARAM);
        showTimer = arguments.getBoolean(SHOW_TIMER_PARAM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_sms_verification, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        requireContext().registerReceiver(mSmsBroadcastReceiver, intentFilter);
        SmsRetriever.getClient(requireContext()).startSmsRetriever();
    }

    @Override
    public void onPause() {
        requireContext().unregisterReceiver(mSmsBroadcastReceiver);
        super.onPause();
    }

    private void setTimer(long value) {
        // The formatted text is bolded at fixed character offsets, 0–5 and 57–59, so the string
        // resource's wording must put the bold parts there. The text must also be at least 59
        // characters long, or setSpan throws.
        final SpannableString text = new SpannableString(getString(R.string.note_this_can_take_a_few_minutes, value));
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        text.setSpan(new StyleSpan(Typeface.BOLD), 57, 59, 0);
        timerView.setText(text);
    }

    /**
     * Must be cancelled in onDestroyView, because onTick and onFinish write to timerView and
     * resendButton.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
           // toSeconds truncates, so 59400 ms left shows as 59 seconds.
           setTimer(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the note goes back to the plain message and resend is
            // allowed again.
            setMessage();
            resendButton.setEnabled(true);
        }
    }

    /**
     * A thrown error, a null response, or any status code other than "SUCCESS" (case-insensitive)
     * goes to processError. The progress dialog is hidden first in every case.
     */
    private void processResult(ResponseModel r, Throwable e) {
        setProgressIndicator(false);
        if(e != null || r == null || !"SUCCESS".equalsIgnoreCase(r.getStatus().getStatusCode())) {
            processError(r, e);
        }
        else {
            if("SUCCESS".equalsIgnoreCase(r.getStatus().getStatusCode())) {
                final Fragment targetFragment = getTargetFragment();
                // With no target fragment, the host activity is cast to SlotsActivity and
                // reloaded, so this dialog must be hosted by a SlotsActivity in that case.
                if(targetFragment == null) {
                    ((SlotsActivity) getActivity()).reloadActivity();
                }
                else {
                    // The dialog dismisses itself before the target is told, so the target's
                    // handler runs with this dialog already on its way out.
                    dismiss();
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            }
        }
    }

    private void processVerify() {
        final String value = otpView.getText().toString();
        // Fewer than four characters is ignored silently: no request and no progress dialog.
        if(value.length() < 4) {
            return;
        }
        setProgressIndicator(true);
        task.with(value).execute((r,e)->processResult(r,e));
    }

    private void showTimer() {
        // TimeUnit.SECONDS.toSeconds(60) is simply 60, so the note shows the full 60 seconds
        // before the first tick. The timer then runs 60000 ms and ticks every 1000 ms.
        setTimer(TimeUnit.SECONDS.toSeconds(SECONDS_AMOUNT));
        timer = new MyCountDownTimer(TimeUnit.SECONDS.toMillis(SECONDS_AMOUNT), TimeUnit.SECONDS.toMillis(1));
        timer.start();
    }

    /**
     * The button stays disabled until MyCountDownTimer.onFinish re-enables it.
     */
    private void processResendCodeSuccessResult(IResponseWithUser r) {
        resendButton.setEnabled(false);
        showTimer();
    }

    private void processResendCodeFailureResult(IResponseWithUser r, Throwable e) {
    }

    private void processResendCodeResult(IResponseWithUser r, Throwable e) {
        // A null status counts as a failure here, so getStatus() is never dereferenced when it is
        // null. The progress dialog is hidden only after the error dialog or the countdown has
        // been set up.
        if(e != null || r == null || r.getStatus() == null || !"SUCCESS".equalsIgnoreCase(r.getStatus().getStatusCode())) {
            processError(r, e);
        }
        else {
            processResendCodeSuccessResult(r);
        }
        setProgressIndicator(false);
    }

    private void resendCode() {
        setProgressIndicator(true);
        // The resend task takes no parameters from here; its callback funnels into
        // processResendCodeResult.
        resendCodeTask.execute((r,e)->processResendCodeResult(r,e));
    }

    private void processCancelClick() {
        dismiss();
        final Fragment targetFragment = getTargetFragment();
        if(targetFragment != null) {
            // Cancelling dismisses the dialog and reports RESULT_CANCELED only when a target
            // fragment exists; otherwise nothing is reported.
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    // sizes the OTP cells relative to the screen height
    private void calculateOptItemSpacing() {
        final Display defaultDisplay = requireActivity().getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        defaultDisplay.getSize(point);
        // On a screen 2000 px tall, each cell is 260 px square and the spacing is 36 px, with the
        // products truncated to int.
        int height = (int) (point.y * 0.13);
        int distance = (int) (point.y * 0.018);

        otpView.setItemWidth(height);
        otpView.setItemHeight(height);
        otpView.setItemSpacing(distance);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        resendButton = v.findViewById(R.id.resendSms);
        verifyButton = v.findViewById(R.id.verify);
        verifyButton.setOnClickListener(view -> processVerify());

        otpView = getView().findViewById(R.id.otp_view);
        calculateOptItemSpacing();

        final TextView label = v.findViewById(R.id.message);
        final SpannableString text = new SpannableString(getString(R.string.we_sent_a_message, phoneNumber));
        // The bold span starts at character 26 and covers the phone number's length, so the
        // formatted string must put the number at that offset. A text shorter than 26 plus the
        // number's length makes setSpan throw.
        text.setSpan(new StyleSpan(Typeface.BOLD), 26, phoneNumber.length() + 26, 0);
        label.setText(text);

        v.findViewById(R.id.cancel).setOnClickListener(view->processCancelClick());
        // The listener returns false, so touches on the root are never consumed by it.
        v.findViewById(R.id.root).setOnTouchListener((view, motionEvent) -> false);

        timerView = v.findViewById(R.id.note);
        // When the dialog opens with a running timer, resend starts disabled. Otherwise it is
        // available at once.
        resendButton.setEnabled(!showTimer);
        resendButton.setOnClickListener(view -> resendCode());

        if(showTimer) {
            showTimer();
        }
        else {
            setMessage();
        }
        // The view always starts without a progress dialog showing.
        setProgressIndicator(false);
    }

    private void setMessage() {
        final SpannableString text = new SpannableString(getString(R.string.this_can_take_a_few_minutes));
        // Bolds the first five characters of the plain message, matching the first span that
        // setTimer applies.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        timerView.setText(text);
    }

    @Override
    public void onDestroyView() {
        // Disposing both tasks stops callbacks from touching views that no longer exist.
        // Cancelling the timer and clearing it stops onTick and onFinish for the same reason.
        task.dispose();
        resendCodeTask.dispose();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }


    private void setProgressIndicator(boolean show) {
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // Uses its own tag in the child fragment manager. A matching request does nothing, and
        // showNow's immediate commit makes the next lookup see the dialog.
        ProgressDialogFragment progressFragment = (ProgressDialogFragment) childFragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);

        if(show) {
            if (progressFragment == null) {
                ProgressDialogFragment.newInstance().showNow(childFragmentManager, PROGRESS_DIALOG_TAG);
            }
        }
        else {
            if(progressFragment != null) {
                progressFragment.dismiss();
            }
        }
    }

    private void showErrorDialog(int titleRes, int messageRes, int buttonRes) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only one error dialog exists at a time; errors that arrive while one is shown are
        // dropped.
        OkDialogFragment errorFragment = (OkDialogFragment) fragmentManager.findFragmentByTag(ERROR_DIALOG_TAG);
        if(errorFragment == null) {
            OkDialogFragment.newInstance(titleRes, messageRes, buttonRes)
                    .showNow(fragmentManager, ERROR_DIALOG_TAG);
        }
    }

    private void processError(IResponseWithUser r, Throwable e) {
        // The dialog's title, message and button text come only from the response through
        // MobileAccountUtil; the Throwable is not consulted.
        final ErrorMessage errorMessage = MobileAccountUtil.getErrorMessageFrom(r);
        showErrorDialog(errorMessage.getTitleRes(), errorMessage.getMessageRes(), errorMessage.getButtonTextRes());
    }
}

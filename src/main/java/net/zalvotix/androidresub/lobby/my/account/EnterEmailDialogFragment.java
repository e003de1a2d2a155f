/*
 * Asks for an email address in a full-screen dialog and passes a valid one to the parent
 * fragment's Listener, together with a PayPal flag fixed at creation. Submit checks the text with
 * isEmailValid: a match calls sendEmail, and a mismatch sets an error on the field. Tapping
 * outside or Cancel dismisses the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvotix.androidresub.R;

public class EnterEmailDialogFragment extends AppCompatDialogFragment {

    private static final String IS_PAY_PAL_TAG = "IS_PAY_PAL";
    private Listener listener;
    private EditText emailView;

    public static EnterEmailDialogFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag is stored in the arguments and passed unchanged to sendEmail, so the listener can
     * tell which flow the address belongs to; the no-argument factory uses false.
     */
    public static EnterEmailDialogFragment newInstance(boolean isPayPal) {
        final Bundle args = new Bundle();
        args.putBoolean(IS_PAY_PAL_TAG, isPayPal);
        final EnterEmailDialogFragment fragment = new EnterEmailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is used, so the dialog must be shown as a child of a fragment
        // that implements Listener; a parent of another type makes this cast throw, and with no
        // parent the listener is null.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_fragment_enter_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emailView = view.findViewById(R.id.email);
        final boolean isPayPal = getArguments().getBoolean(IS_PAY_PAL_TAG);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = String.valueOf(emailView.getText());
                if (isEmailValid(email)) {
                    // This branch does not dismiss the dialog; it stays open after sendEmail is
                    // called.
                    listener.sendEmail(email, isPayPal);
                } else {
                    final String errorMessage = getString(R.string.please_enter_valid_email);
                    emailView.setError(errorMessage);
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    interface Listener {

        void sendEmail(String email, boolean isPayPal);
    }
}

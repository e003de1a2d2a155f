/*
 * Shows a dialog confirming that a verification link was sent to an email address. newInstance
 * stores the address in the arguments, and onViewCreated formats it into the message text. Both
 * the clickable background area and the OK button only dismiss the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import net.zalvotix.androidresub.R;

public class EmailSentDialogFragment extends AppCompatDialogFragment {

    private static final String EMAIL_TAG = "EMAIL";

    public static EmailSentDialogFragment newInstance(String email) {
        final Bundle args = new Bundle();
        args.putString(EMAIL_TAG, email);
        final EmailSentDialogFragment fragment = new EmailSentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_fragment_email_sent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        // Reads the address stored by newInstance; without those arguments getArguments returns
        // null and this line throws.
        final String email = getArguments().getString(EMAIL_TAG);
        ((TextView) view.findViewById(R.id.message)).setText(getString(R.string.we_just_sent_a_verification_link, email));

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }
}

/*
 * Asks the user to confirm logging out in a full-screen dialog. onAttach takes the listener from
 * the parent fragment. Tapping outside or "maybe later" only dismisses, while the log-out button
 * calls Listener.logOut without dismissing, so the dialog stays up until something else closes it.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

public class LogOutDialogFragment extends AppCompatDialogFragment {

    private Listener listener;

    public static LogOutDialogFragment newInstance() {
        return new LogOutDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the dialog to be shown as a child of a fragment that implements Listener; a
        // parent of another type makes this cast throw, and with no parent the listener is null.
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

        return inflater.inflate(R.layout.dialog_fragment_log_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss call follows, so the dialog remains showing while the listener
                // handles the log-out.
                listener.logOut();
            }
        });
    }

    interface Listener {

        void logOut();
    }
}

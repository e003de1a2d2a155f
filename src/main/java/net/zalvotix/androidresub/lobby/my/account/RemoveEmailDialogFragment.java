/*
 * Full-screen confirmation dialog for removing an email address. The address travels in the
 * fragment arguments and is read when the view is created. The remove button passes it to the
 * parent fragment, which must implement Listener. Tapping the backdrop or the maybe-later button
 * just dismisses the dialog.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.zalvotix.androidresub.R;

public class RemoveEmailDialogFragment extends AppCompatDialogFragment {

    private static final String EMAIL_TAG = "EMAIL";

    private Listener listener;
    private String email;

    public static RemoveEmailDialogFragment newInstance(@NonNull String email) {
        final Bundle args = new Bundle();
        args.putString(EMAIL_TAG, email);
        final RemoveEmailDialogFragment fragment = new RemoveEmailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is cast directly, so this dialog must be shown as a child of a
        // fragment that implements Listener, or attaching throws ClassCastException.
        listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_remove_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The remove click handler below reads this field when it is clicked.
        email = getArguments().getString(EMAIL_TAG);

        view.findViewById(R.id.maybe_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Unlike the other two handlers, this one does not call dismiss.
        view.findViewById(R.id.remove_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeEmail(email);
            }
        });

    }

    interface Listener {
        void removeEmail(@NonNull String email);
    }

}

/*
 * Full-screen dialog that collects a new user name and hands it to the parent fragment through
 * Listener. The backdrop and cancel button dismiss it. Submit dismisses it first, then forwards
 * the entered text only if it is not empty.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.zalvotix.androidresub.R;

public class UpdateNameDialogFragment extends AppCompatDialogFragment {


    private Button sendButton;
    private EditText nameView;
    private UpdateNameDialogFragment.Listener listener;

    public static UpdateNameDialogFragment newInstance() {
        final UpdateNameDialogFragment fragment = new UpdateNameDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires this dialog to be shown as a child of a fragment that implements
        // Listener, or attaching throws ClassCastException.
        listener = (UpdateNameDialogFragment.Listener) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_name_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.clickableArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sendButton = (Button) view.findViewById(R.id.submit);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nameView = (EditText) view.findViewById(R.id.name);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on submit even when the field is empty, and an empty name is
                // dropped with no feedback.
                dismiss();
                final String name = String.valueOf(nameView.getText());
                if (!TextUtils.isEmpty(name)) {
                    listener.updateName(name);
                }
            }
        });
    }

    /**
     * Implemented by the parent fragment, which gets only non-empty names from this dialog.
     */
    public interface Listener {
        void updateName(@NonNull String name);
    }
}

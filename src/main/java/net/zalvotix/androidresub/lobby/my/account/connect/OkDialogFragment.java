/*
 * Shows a full-screen dialog with no title bar whose title, message and button label all come from
 * string resource IDs given at creation. Tapping the button dismisses it. The IDs go into the
 * fragment arguments, are copied into fields in onCreate and are applied to the inflated layout in
 * onViewCreated, so the dialog can be rebuilt from its arguments after the framework recreates it.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import net.zalvotix.androidresub.R;

public class OkDialogFragment extends AppCompatDialogFragment {

    private static final String TITLE_RES_TAG = "TITLE_RES";
    private static final String MESSAGE_RES_TAG = "MESSAGE_RES";
    private static final String BUTTON_RES_TAG = "BUTTON_RES";

    private int titleRes;
    private int messageRes;
    private int buttonRes;

    /**
     * The three IDs go into the arguments Bundle as well as into fields, so a copy recreated by
     * the framework through the no-argument constructor still gets them.
     */
    public static OkDialogFragment newInstance(int titleRes, int messageRes, int buttonRes) {
        Bundle args = new Bundle();
        args.putInt(TITLE_RES_TAG, titleRes);
        args.putInt(MESSAGE_RES_TAG, messageRes);
        args.putInt(BUTTON_RES_TAG, buttonRes);
        OkDialogFragment fragment = new OkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        final Bundle arguments = getArguments();
        // getArguments() is read without a null check, so instances must come from newInstance.
        // The ints are used as resource IDs without any check.
        titleRes = arguments.getInt(TITLE_RES_TAG);
        messageRes = arguments.getInt(MESSAGE_RES_TAG);
        buttonRes = arguments.getInt(BUTTON_RES_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_ok, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.message)).setText(messageRes);
        AppCompatButton button =  view.findViewById(R.id.button);
        button.setText(buttonRes);
        // Dismissing is the only effect of the button; no result is passed to any target fragment.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

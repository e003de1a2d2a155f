/*
 * Shows a spinner dialog that can't be cancelled, with an optional title and message given as
 * string resource ids in the fragment arguments. The factory methods store the values in a Bundle,
 * so they survive re-creation. onCreate reads the back-press flag, and onCreateDialog builds the
 * dialog from the rest.
 */
package net.zalvotix.androidresub.lobby.my.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ProgressDialogFragment extends AppCompatDialogFragment {

    private static final String TITLE_TAG = "TITLE";
    private static final String MESSAGE_TAG = "MESSAGE";
    private static final String BLOCK_BACK_PRESS_TAG = "BLOCK_BACK_PRESS";
    /**
     * Marks an absent title or message; onCreateDialog skips setTitle or setMessage when it finds
     * this value.
     */
    private static final int EMPTY = -1;

    private boolean blockBackPress;

    /**
     * By default the back key is blocked.
     */
    public static ProgressDialogFragment newInstance() {
        return newInstance(true);
    }

    public static ProgressDialogFragment newInstance(boolean blockBackPress) {
        return newInstance(EMPTY, EMPTY, blockBackPress);
    }

    public static ProgressDialogFragment newInstance(int titleId, int messageId, boolean blockBackPress) {
        final Bundle args = new Bundle();
        args.putInt(TITLE_TAG, titleId);
        args.putInt(MESSAGE_TAG, messageId);
        args.putBoolean(BLOCK_BACK_PRESS_TAG, blockBackPress);

        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blockBackPress = getArguments().getBoolean(BLOCK_BACK_PRESS_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
        final Bundle arguments = getArguments();

        final int titleId = arguments.getInt(TITLE_TAG);
        if (titleId != EMPTY) {
            dialog.setTitle(getString(titleId));
        }

        final int messageId = arguments.getInt(MESSAGE_TAG);
        if (messageId != EMPTY) {
            dialog.setMessage(getString(messageId));
        }

        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Both the fragment and the dialog are set not cancelable, and touches outside do not
        // close the dialog.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Returning true consumes the key event, so only the back key is swallowed, and only when
        // blockBackPress is set; other keys pass through.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> blockBackPress && keyCode == KeyEvent.KEYCODE_BACK);

        return dialog;
    }

}

/*
 * Shows a non-cancellable alert dialog with a title, a message and a single neutral button, all
 * taken from string resource ids. newInstance stores those ids in the arguments bundle, so they
 * survive fragment recreation, and onCreateDialog reads them back. The hosting context must
 * implement Listener, which receives the button click.
 */
package net.zalvotix.androidresub.launch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class OverLimitDialogFragment extends DialogFragment {

    public interface Listener {
        void onOkClick();
    }

    private static final String TITLE_RES_TAG = "TITLE_RES";
    private static final String MESSAGE_RES_TAG = "MESSAGE_RES";
    private static final String BUTTON_TEXT_RES_TAG = "BUTTON_TEXT_RES";

    private Listener listener;

    public static OverLimitDialogFragment newInstance(@StringRes int titleRes, @StringRes int messageRes, @StringRes int buttonTextRes) {
        final Bundle args = new Bundle();
        args.putInt(TITLE_RES_TAG, titleRes);
        args.putInt(MESSAGE_RES_TAG, messageRes);
        args.putInt(BUTTON_TEXT_RES_TAG, buttonTextRes);
        OverLimitDialogFragment fragment = new OverLimitDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement Listener.
        listener = (Listener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final Bundle args = getArguments();

        final int titleRes = args.getInt(TITLE_RES_TAG);
        final int messageRes = args.getInt(MESSAGE_RES_TAG);
        final int buttonTextRes = args.getInt(BUTTON_TEXT_RES_TAG);

        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setMessage(messageRes);
        dialogBuilder.setNeutralButton(buttonTextRes, (dialogInterface, i) -> listener.onOkClick());

        Dialog dialog = dialogBuilder.create();
        // Both the fragment and the dialog are made non-cancellable, including touches outside it.
        // As a result, the neutral button, which calls the listener, is the only way out.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

/*
 * A dialog fragment that shows an optional title, a message and one button, all given as string
 * resource ids. The newInstance overloads store them in the arguments bundle, and onViewCreated
 * reads them back to fill the layout. A Listener found at attach time, either the host context or
 * the parent fragment, hears button clicks and outside-touch dismissals. A target fragment, if
 * set, also gets RESULT_OK when the button is pressed.
 */
package net.zalvotix.androidresub.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;

public class AlertDialogFragment extends AppCompatDialogFragment {

    private static final String TITLE_TAG = "TITLE";
    private static final String MESSAGE_TAG = "MESSAGE";
    private static final String BUTTON_TEXT_TAG = "BUTTON_TEXT";
    private static final String CANCEL_ON_TOUCH_OUTSIDE_PARAM = "CANCEL_ON_TOUCH_OUTSIDE";
    /**
     * A title id of -1 marks "no title" and hides the title view; only the single-argument factory
     * passes it.
     */
    private static final int EMPTY = -1;

    private int titleRes;
    private int messageRes;
    private int buttonRes;
    private Listener listener;

    /**
     * Values go into the arguments bundle rather than fields, so the fragment can be rebuilt with
     * them after recreation.
     */
    public static AlertDialogFragment newInstance(
            int title, int message, int ok, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putInt(TITLE_TAG, title);
        args.putInt(MESSAGE_TAG, message);
        args.putInt(BUTTON_TEXT_TAG, ok);
        args.putBoolean(CANCEL_ON_TOUCH_OUTSIDE_PARAM, cancelOnTouchOutside);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialogFragment newInstance(
            int title, int message, int ok) {
        return newInstance(title, message, ok, false);
    }

    public static AlertDialogFragment newInstance(int title, int message) {
        return newInstance(title, message, R.string.ok_caps);
    }

    /**
     * Message-only dialogs use R.string.ok for the button, while the two-id form uses
     * R.string.ok_caps.
     */
    public static AlertDialogFragment newInstance(int message) {
        return newInstance(EMPTY, message, R.string.ok);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is checked first, so a parent fragment is used only when the context
        // does not implement Listener.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Only when enabled does a tap on the clickable area notify onDismiss and close the
        // dialog.
        if (arguments.getBoolean(CANCEL_ON_TOUCH_OUTSIDE_PARAM)) {
            view.findViewById(R.id.clickableArea).setOnClickListener(view1 -> {
                if (listener != null) listener.onDismiss();
                dismiss();
            });
        }

        titleRes = arguments.getInt(TITLE_TAG);
        // With the title id equal to EMPTY the title view is set to GONE, so it takes no space.
        boolean hasTitle = titleRes != EMPTY;
        AppCompatTextView title = (AppCompatTextView) view.findViewById(R.id.title);
        title.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        if (hasTitle) title.setText(titleRes);

        messageRes = arguments.getInt(MESSAGE_TAG);
        ((AppCompatTextView) view.findViewById(R.id.message)).setText(messageRes);

        buttonRes = arguments.getInt(BUTTON_TEXT_TAG);
        Button button = (Button) view.findViewById(R.id.ok);
        button.setText(buttonRes);
        button.setOnClickListener(view1 -> {
            if (listener != null) listener.onClick();
            // The target fragment is read before dismiss, then sent RESULT_OK with the stored
            // request code and no data.
            Fragment targetFragment = getTargetFragment();
            dismiss();
            if (targetFragment != null)
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        });
    }

    public interface Listener {
        void onClick();
        void onDismiss();
    }
}

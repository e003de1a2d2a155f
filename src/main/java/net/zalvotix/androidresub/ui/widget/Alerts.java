package net.zalvotix.androidresub.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.zalvotix.androidresub.R;

/**
 * Error dialogs that cannot be dismissed without pressing their button.
 */
public class Alerts {

    private Alerts() {
    }

    /**
     * Shows message with one button; the listener runs when the button is pressed.
     */
    public static void showErrorMessage(Activity activity, String message, String buttonText,
                                        DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    /**
     * The app cannot go on without a connection, so OK closes the activity.
     */
    public static void showConnectionError(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_dialog_cant_connect)
                .setMessage(R.string.dialog_message_cant_connect)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }

    /**
     * The server refused this app version, so OK closes the activity.
     */
    public static void showBadVersionError(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_dialog_bad_version)
                .setMessage("This version of the app is no longer supported. Please update it to keep playing.")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }
}

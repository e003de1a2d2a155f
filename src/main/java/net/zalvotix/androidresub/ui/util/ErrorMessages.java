/*
 * Shows modal alert dialogs over a given activity for two error cases: an IAB error that simply
 * closes, and an error that sends the user back to the lobby whether it is accepted or cancelled.
 */
package net.zalvotix.androidresub.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class ErrorMessages {

	public static void showIABError(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.title_dialog_iab_error)
		.setMessage(R.string.dialog_message_iab_error)
		.setNegativeButton(R.string.dialog_accept,
				new DialogInterface.OnClickListener() {
					// Empty handlers: the dialog dismisses itself, so the user stays on the
					// current screen.
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
		
				}).show();
	}

	public static void showErrorWithMass(Activity activity) {
		new AlertDialog.Builder(activity)
		.setTitle(R.string.title_mass_error)
		.setMessage(R.string.title_mass_error_message)
		.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Navigation goes through the static SlotsActivity.currentActivity rather
						// than the activity passed in, so that field must be set when the dialog
						// closes.
						SlotsActivity.currentActivity.switchActivity(LobbyActivity.class);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling, for example with the back key, leads to the lobby just as
						// pressing OK does.
						SlotsActivity.currentActivity.switchActivity(LobbyActivity.class);
					}
			}).show();
	}

}

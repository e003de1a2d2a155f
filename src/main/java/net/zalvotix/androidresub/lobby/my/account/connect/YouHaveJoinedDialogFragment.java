/*
 * Shows a full-screen "you have joined" dialog with no title bar and a single button. Tapping the
 * button dismisses the dialog and, when a target fragment is set, calls that fragment's
 * onActivityResult with the target request code, RESULT_OK and an Intent.
 */
package net.zalvotix.androidresub.lobby.my.account.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.zalvotix.androidresub.R;

public class YouHaveJoinedDialogFragment extends DialogFragment {
    public static YouHaveJoinedDialogFragment newInstance() {
        return new YouHaveJoinedDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_you_have_joined, container, false);
    }

    /**
     * The dialog is dismissed first. The target then receives RESULT_OK with an Intent whose
     * extras Bundle is empty but not null. With no target, nothing is reported.
     */
    private void processYouHaveJoined() {
        dismiss();
        final Fragment targetFragment = getTargetFragment();
        if(targetFragment != null) {
            final Intent data = new Intent();
            data.putExtras(new Bundle());
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // The root's listener returns false, so touches on it are not consumed there. The button
        // field is assigned here and only used for its click listener.
        v.findViewById(R.id.youHaveJoinedRootCl).setOnTouchListener((v1, event) -> false);
        youHaveJoinedButton = v.findViewById(R.id.youHaveJoinedB);
        youHaveJoinedButton.setOnClickListener(v1->processYouHaveJoined());
    }

    private Button youHaveJoinedButton;
}

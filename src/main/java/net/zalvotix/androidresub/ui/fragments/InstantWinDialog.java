/*
 * Shows a full-screen, untitled dialog offering the instant-win game. The factory stores the game
 * id and image URL in the fragment arguments. onViewCreated reads them back and loads the image
 * with Glide when a URL is present. It also wires two buttons: close only dismisses, while play
 * dismisses and opens LoadingGameDialog with the same id and URL.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.SlotsActivity;

/**
 * Offers the instant-win game: shows its loading image with a play button. Play closes this dialog
 * and starts loading the game.
 */
public class InstantWinDialog extends DialogFragment {

    private static final String KEY_GAME_ID = "KEY_GAME_ID";
    private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

    /**
     * Arguments rather than fields carry the values, so a dialog recreated by the fragment manager
     * still has them; either may be null.
     */
    public static InstantWinDialog getInatsntWinDialog(String gameId, String imageUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_GAME_ID, gameId);
        args.putString(KEY_IMAGE_URL, imageUrl);
        InstantWinDialog dialog = new InstantWinDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.instant_win_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final String gameId = getArguments().getString(KEY_GAME_ID);
        final String imageUrl = getArguments().getString(KEY_IMAGE_URL);

        // Without a URL the image view keeps whatever the layout gives it.
        if (imageUrl != null) {
            ImageView image = view.findViewById(R.id.instant_win_image);
            Glide.with(getActivity())
                    .fromUri()
                    .load(Uri.parse(SlotsActivity.getImageUrl(imageUrl)))
                    .into(image);
        }

        view.findViewById(R.id.instant_win_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.instant_win_play).setOnClickListener(v -> {
            // The manager is read before dismiss so the loading dialog is shown through the
            // manager that hosted this one.
            FragmentManager fragmentManager = getParentFragmentManager();
            dismiss();
            LoadingGameDialog.getInstance()
                    .Init(gameId, imageUrl)
                    .showDialog(fragmentManager, "LoadingGameDialog");
        });
    }
}

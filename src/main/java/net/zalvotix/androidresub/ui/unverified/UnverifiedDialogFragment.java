package net.zalvotix.androidresub.ui.unverified;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import net.zalvotix.androidresub.R;

/**
 * Tells the user that this device is not verified. It cannot be cancelled: the user either signs
 * in or logs out, and the host hides the dialog. The host context must implement Listener.
 */
public class UnverifiedDialogFragment extends AppCompatDialogFragment {

    private Listener listener;

    public static UnverifiedDialogFragment newInstance() {
        return new UnverifiedDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_unverified, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.unverified_sign_in).setOnClickListener(v -> listener.singIn());
        view.findViewById(R.id.unverified_log_out).setOnClickListener(v -> listener.logOut());
    }

    public interface Listener {

        void singIn();

        void logOut();
    }
}

/*
 * Full-screen dialog that lists the bundled avatars in a five-column grid and reports a tapped
 * avatar to its host. newInstance stores the chosen avatar in the arguments, and onAttach finds
 * the host listener. onViewCreated reads the avatar names from AssetUtil and builds the adapter,
 * whose taps pass straight through to that listener. Tapping an avatar does not dismiss the
 * dialog; only a tap on the clickable area does.
 */
package net.zalvotix.androidresub.lobby.my.account.avatars;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.zalvotix.androidresub.AssetUtil;
import net.zalvotix.androidresub.R;

public class AvatarsDialogFragment extends AppCompatDialogFragment {
  private static final String CHOSEN_AVATAR_TAG = "";
  private Listener listener;
  private RecyclerView avatarsView;

  public interface Listener {
    void onAvatarClick(String avatarName);
  }

  public static AvatarsDialogFragment newInstance(String chosenAvatar) {
    Bundle args = new Bundle();
    args.putString(CHOSEN_AVATAR_TAG, chosenAvatar);
    AvatarsDialogFragment fragment = new AvatarsDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The activity is checked before the parent fragment, so if both implement Listener the
    // activity receives the taps. A host that implements neither fails at attach time.
    if (getActivity() instanceof Listener) {
      listener = (Listener) getActivity();
    } else if (getParentFragment() instanceof Listener) {
      listener = (Listener) getParentFragment();
    } else {
      throw new IllegalStateException();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_fragment_avatars, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    view.
        findViewById(R.id.clickableArea).
        setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });

    avatarsView = view.findViewById(R.id.avatars);

    GridLayoutManager manager = new GridLayoutManager(getContext(), 5);

    avatarsView.setLayoutManager(manager);

    String[] avatarNames = AssetUtil.getAvatars();

    // Depends on newInstance having set the arguments; a fragment created any other way has no
    // bundle to read here.
    process(getArguments().getString(CHOSEN_AVATAR_TAG), avatarNames);
  }

  private void process(String chosenAvatar, String[] avatars) {
    // The adapter gets its own listener, which forwards to the host listener found in onAttach.
    AvatarsAdapter adapter = new AvatarsAdapter(chosenAvatar, avatars, new AvatarsAdapter.Listener() {
      @Override
      public void onClick(String avatarName) {
        listener.onAvatarClick(avatarName);
      }
    });

    avatarsView.setAdapter(adapter);

    adapter.notifyDataSetChanged();
  }
}

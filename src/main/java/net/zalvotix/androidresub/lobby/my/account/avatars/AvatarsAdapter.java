/*
 * Shows avatar names as a grid of rounded images and marks the one matching the chosen avatar with
 * a check mark. onBindViewHolder looks up the name by position and hands it, with the shared
 * listener, to the holder. The holder loads the image from the URL that Client builds for that
 * name and wires taps back to the listener.
 */
package net.zalvotix.androidresub.lobby.my.account.avatars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.http.Client;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.AvatarViewHolder> {
  @NonNull
  private final List<String> avatarNames;

  @NonNull
  private final String chosenAvatar;

  @NonNull
  private final Listener listener;

  interface Listener {
    void onClick(String avatarName);
  }

  AvatarsAdapter(@NonNull String chosenAvatar, @NonNull String[] avatarNames, @NonNull Listener listener) {
    // Copies the array into the adapter's own list, so later changes to the caller's array don't
    // change the items or the count.
    this.avatarNames = new ArrayList<>(Arrays.asList(avatarNames));
    this.listener = listener;
    this.chosenAvatar = chosenAvatar;
  }

  @NonNull
  @Override
  public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ConstraintLayout avatarView = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);

    return new AvatarViewHolder(avatarView);
  }

  @Override
  public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
    String avatarName = avatarNames.get(position);
    // The match ignores case, so a chosen value of "Fox" marks an item named "fox".
    holder.bind(chosenAvatar.equalsIgnoreCase(avatarName), avatarName, listener);
  }

  @Override
  public int getItemCount() {
    return avatarNames.size();
  }

  static class AvatarViewHolder extends RecyclerView.ViewHolder {
    private final ImageView avatarView;
    private final ImageView checkMarkView;

    /**
     * Shared by every holder and passed to each rounded-corners transformation that bind creates.
     */
    static String color = "#1a4e87";

    AvatarViewHolder(@NonNull ConstraintLayout v) {
      super(v);
      avatarView = v.findViewById(R.id.image);
      checkMarkView = v.findViewById(R.id.checkMark);
    }

    void bind(boolean isChosen, String avatarName, Listener listener) {
      Context context = avatarView.getContext();
      String url = Client.getImageURL(avatarName);
      // Set on every bind in both directions, because a recycled holder may still show the mark
      // from its previous item.
      checkMarkView.setVisibility(isChosen ? View.VISIBLE : View.GONE);

      Glide
          .with(context)
          .load(url)
          .diskCacheStrategy(DiskCacheStrategy.SOURCE)
          .bitmapTransform(new RoundedCornersTransformation(context, color))
          .into(avatarView);

      // Replaces any listener from an earlier bind, so a tap always reports the name bound last.
      avatarView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onClick(avatarName);
        }
      });
    }
  }
}

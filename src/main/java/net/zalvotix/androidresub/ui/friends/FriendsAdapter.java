/*
 * Shows a friends list backed by the list inside a SocialData, binding each entry into one of
 * three row states: a friend row with avatar, name, level and gift controls, a hint row, or a
 * send-to-all row. Button taps go to the Callback given by the owner. setRefreshing and update
 * redraw all rows through notifyDataSetChanged, and clear trims the shared list down to its first
 * entry.
 */
package net.zalvotix.androidresub.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.Messages;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;

public class FriendsAdapter extends ArrayAdapter<SocialData.Friend> {

  /**
   * Its data list is the same list handed to ArrayAdapter, so removing entries from it in clear
   * changes what the adapter reports and shows.
   */
  private final SocialData socialData;
  private final Callback callback;
  /**
   * Read on every bind to swap the refresh button for the progress indicator; it changes only
   * through setRefreshing, which also asks for a redraw.
   */
  private boolean isRefreshing;
  private int layoutResourceId;

  public FriendsAdapter(Context context, int resource,
      SocialData socialData, Callback callback) {
    super(context, resource, socialData.getData());
    layoutResourceId = resource;
    this.socialData = socialData;
    this.callback = callback;
  }

  @Override
  public View getView(int position, View row, ViewGroup parent) {
    FriendViewHolder holder;

    if (row == null) {
      // The context must be an Activity, because the cast takes the inflater from it.
      LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
      row = inflater.inflate(layoutResourceId, parent, false);

      holder = new FriendViewHolder();
      holder.friendsRowHint = row.findViewById(R.id.friend_row_hint);
      holder.friendsRowPopulated = row.findViewById(R.id.friend_row_populated);
      holder.friendsRowAll = row.findViewById(R.id.friend_row_all);

      holder.hintMessage = row.findViewById(R.id.friends_row_hint_message);

      holder.friendActiveImage = (ImageView) row.findViewById(R.id.friend_active);
      holder.friendAvatar = (ImageView) row.findViewById(R.id.friend_avatar);

      holder.friendLevel = (AutoResizeTextView) row.findViewById(R.id.friend_level);
      holder.friendName = (AutoResizeTextView) row.findViewById(R.id.friend_name);

      holder.sendGiftLayout = ((AppCompatImageView) row.findViewById(R.id.friend_send_gift_holder));
      holder.sentGiftLayout = ((AppCompatImageView) row.findViewById(R.id.gift_sent));

      holder.sendAllMessage = ((AutoResizeTextView) row.findViewById(R.id.friends_send_row_text));
      holder.sendAllButton = ((ImageView) row.findViewById(R.id.send_all));
      // Send-all and refresh do not depend on the row's friend, so their listeners are attached
      // once when the row is created and stay valid when the row is reused.
      holder.sendAllButton.setOnClickListener(v -> callback.sendAll());

      holder.refreshButton = row.findViewById(R.id.refresh);
      holder.refreshButton.setOnClickListener(v -> {
        callback.refresh();
      });
      holder.refreshIndicator = row.findViewById(R.id.refresh_indicator);

      row.setTag(holder);
    } else {
      holder = (FriendViewHolder) row.getTag();
    }

    holder.refreshButton.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
    holder.refreshIndicator.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);

    List<SocialData.Friend> data = socialData.getData();
    SocialData.Friend friend = data.get(position);

    if (friend != null) {
      Messages messages = Initialize.get(true).getData().getMessages();
      holder.sendAllMessage.setText(messages.getFriendGiftMessage());

      // A hint entry hides the friend details; when the list holds other entries too (size above
      // 1) it shows the send-to-all section, and when it is alone it shows the hint text.
      if (friend.isHint) {
        holder.friendsRowPopulated.setVisibility(View.GONE);

        if (data.size() > 1) {
          holder.friendsRowHint.setVisibility(View.GONE);
          holder.friendsRowAll.setVisibility(View.VISIBLE);
        } else {
          holder.friendsRowHint.setVisibility(View.VISIBLE);
          holder.friendsRowAll.setVisibility(View.GONE);
        }

        // Guests see the bonus message as the hint, other users the gift message.
        if (Initialize.get(true).getUser().isGuest()) {
          holder.hintMessage.setText(messages.getFriendBonusMessage());
        } else {
          holder.hintMessage.setText(messages.getFriendGiftMessage());
        }
      } else {
        holder.friendsRowPopulated.setVisibility(View.VISIBLE);

        holder.friendsRowHint.setVisibility(View.GONE);
        holder.friendsRowAll.setVisibility(View.GONE);

        if (friend.isActive()) {
          holder.friendActiveImage.setVisibility(View.INVISIBLE);
        } else {
          holder.friendActiveImage.setVisibility(View.VISIBLE);
        }

        ImageLoader.create(getContext())
            .getItemByUrl(Facebook.getFacebookPictureURL(friend.getFacebookId()))
            .getImage(holder.friendAvatar);
        holder.friendName.setText(friend.getName());
        holder.friendLevel.setText(parent.getContext().getString(R.string.title_friend_level, friend.getLevel()));
        // Set on every bind rather than at creation, since a recycled row must gift the friend now
        // at this position, not the one it first showed.
        holder.sendGiftLayout.setOnClickListener(v -> callback.send(friend));

        // Only the exact status "available" shows the send button; any other value, null included,
        // shows the sent marker.
        if ("available".equals(friend.getGiftStatus())) {
          holder.sendGiftLayout.setVisibility(View.VISIBLE);
          holder.sentGiftLayout.setVisibility(View.GONE);
        } else {
          holder.sendGiftLayout.setVisibility(View.GONE);
          holder.sentGiftLayout.setVisibility(View.VISIBLE);
        }
      }
    }

    // Each row takes one sixth of the list height
    row.getLayoutParams().height = (int) (parent.getHeight() / 6f);
    // For a list 900 pixels tall the line above gives 150-pixel rows, while the width fills the
    // list.
    row.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    return row;
  }

  /**
   * Redraws the rows from the shared list, picking up any changes made to its entries.
   */
  public void update(SocialData.Friend friend) {
    notifyDataSetChanged();
  }

  public void setRefreshing(boolean isRefreshing) {
    this.isRefreshing = isRefreshing;
    notifyDataSetChanged();
  }

  @Override
  public void clear() {
    // Keeps only the first entry: with 5 entries, subList(1, 5) removes the last 4 and leaves 1;
    // with 0 or 1 entries nothing is removed.
    int size = socialData.getData().size();
    if (size <= 1) {
      return;
    }
    socialData.getData().subList(1, size).clear();
  }

  /**
   * Implemented by the owner, which receives a single friend's gift tap, the send-all tap and the
   * refresh tap.
   */
  public interface Callback {
    void send(SocialData.Friend friend);

    void sendAll();

    void refresh();
  }

  static class FriendViewHolder {
    LinearLayout friendsRowHint;
    ConstraintLayout friendsRowPopulated;
    ConstraintLayout friendsRowAll;

    AutoResizeTextView hintMessage;

    ImageView friendActiveImage;
    ImageView friendAvatar;
    AutoResizeTextView friendLevel;
    AutoResizeTextView friendName;
    AppCompatImageView sendGiftLayout;
    AppCompatImageView sentGiftLayout;
    AutoResizeTextView sendAllMessage;
    ImageView sendAllButton;

    AppCompatImageView refreshButton;
    ProgressBar refreshIndicator;
  }
}

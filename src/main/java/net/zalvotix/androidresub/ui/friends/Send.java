/*
 * Sends a gift to one friend on a background thread through Social.giftFriend, keyed by the
 * friend's user id, then reports that same friend to the Listener on the main thread. The context
 * is held weakly; when it is gone no request is made, yet the listener is still called with the
 * friend.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

public class Send extends AsyncTask<Void, Void, SocialData.Friend> {

  private final WeakReference<Context> contextReference;
  private final Listener listener;
  private final SocialData.Friend friend;

  public Send(Context context, Listener listener, SocialData.Friend friend) {
    this.contextReference = new WeakReference<>(context);
    this.listener = listener;
    this.friend = friend;
  }

  @Override
  protected SocialData.Friend doInBackground(Void... params) {
    Context context = contextReference.get();
    if (context != null) {
      Social.giftFriend(context, friend.getFriendUserId());
    }

    return friend;
  }

  @Override
  protected void onPostExecute(SocialData.Friend friend) {
    listener.onFinish(this.friend);
  }

  public interface Listener {
    void onFinish(SocialData.Friend friend);
  }
}

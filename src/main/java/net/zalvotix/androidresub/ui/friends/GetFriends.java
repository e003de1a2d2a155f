/*
 * Loads the friends data on a background thread through Social.getFriends and hands the result to
 * the Listener on the main thread. The context is held weakly, so if it has been collected before
 * the task runs, the listener receives null instead.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.SocialData;

public class GetFriends extends AsyncTask<Void, Void, SocialData> {

  private final WeakReference<Context> contextRef;
  private final Listener listener;

  public GetFriends(Context context, Listener listener) {
    contextRef = new WeakReference<>(context);
    this.listener = listener;
  }

  @Override
  protected SocialData doInBackground(Void... params) {
    Context context = contextRef.get();
    if (context != null) {
      return Social.getFriends(context);
    }

    return null;
  }

  @Override
  protected void onPostExecute(SocialData friends) {
    listener.onFinish(friends);
  }

  public interface Listener {
    void onFinish(SocialData socialData);
  }
}

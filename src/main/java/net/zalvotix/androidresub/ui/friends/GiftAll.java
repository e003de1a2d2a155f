/*
 * Asks Social to gift all friends on a background thread, then calls the Listener on the main
 * thread. The context is held weakly; if it is gone, no request is made but onFinish still fires.
 */
package net.zalvotix.androidresub.ui.friends;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import net.zalvotix.androidresub.model.apis.Social;

public class GiftAll extends AsyncTask<Void, Void, Void> {

  private final WeakReference<Context> contextRef;
  private final Listener listener;

  public GiftAll(Context context, Listener listener) {
    contextRef = new WeakReference<>(context);
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Context context = contextRef.get();
    if (context != null) {
      Social.giftAllFriends(context);
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void params) {
    listener.onFinish();
  }

  public interface Listener {
    void onFinish();
  }
}

/*
 * Runs Parcelable IOneShotApiAction objects in the background through JobIntentService.
 * sendActionToService wraps the action in an Intent extra and enqueues it, and onHandleWork
 * unpacks it and calls runAction with the application context. A null context is only logged, and
 * intents without an action are ignored.
 */
package net.zalvotix.androidresub.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import net.zalvotix.androidresub.service.actions.IOneShotApiAction;

public class OneShotIntentService extends JobIntentService {
    private static final String TAG = OneShotIntentService.class.getSimpleName();
    /**
     * The job id comes from the class hash, so every enqueue for this service uses the same id.
     */
    private static final int JOB_ID = OneShotIntentService.class.hashCode();

    private static final String EXTRA_PARAM_ACTION = "EXTRA_PARAM_ACTION";

    public static void sendActionToService(Context context, IOneShotApiAction action) {
        if (context == null) {
            Log.e(TAG, "context is NULL, sendActionToService");
        } else {
            Log.d(TAG, "sendActionToService");
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PARAM_ACTION, action);
            enqueueWork(context, OneShotIntentService.class, JOB_ID, intent);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Reads the extra under the same key that sendActionToService wrote.
        IOneShotApiAction action = intent.getParcelableExtra(EXTRA_PARAM_ACTION);
        if (action != null) {
            action.runAction(getApplicationContext());
        }
    }
}

package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcelable;

/**
 * A request handed to OneShotIntentService in an Intent, so it must be Parcelable.
 */
public interface IOneShotApiAction extends Parcelable {

    /**
     * Runs on the service's background thread with the application context.
     */
    void runAction(Context context);
}

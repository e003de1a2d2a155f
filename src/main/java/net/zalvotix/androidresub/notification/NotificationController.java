/*
 * Contract for redeeming a promo code carried by an Intent, returned as a Completable. create
 * binds the implementation to an application context, a data source and a default intent.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Completable;

import net.zalvotix.androidresub.data.source.DataSource;

public interface NotificationController {

    static NotificationController create(Context appContext, DataSource dataSource, Intent intent) {
        return new NotificationControllerImpl(appContext, dataSource, intent);
    }

    /**
     * Uses the intent given to create.
     */
    Completable subjectPromoCode();

    Completable subjectPromoCode(Intent intent);
}

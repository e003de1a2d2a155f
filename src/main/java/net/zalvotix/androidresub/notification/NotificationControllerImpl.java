/*
 * Pulls a promo code from an Intent and redeems it as an RxJava Completable. The chain wraps the
 * intent and extracts the code, looking first in the deep-link query parameter and then in the
 * extras. It then resolves a user id and runs the redemption through BillingCompletableRetry.
 * Extraction returns null when there is no intent or no code.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.billing.BillingCompletableRetry;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.util.RxUtils;

class NotificationControllerImpl implements NotificationController {

    /**
     * Same factory as NotificationController.create.
     */
    public static NotificationController create(Context appContext, DataSource dataSource, Intent intent) {
        return new NotificationControllerImpl(appContext, dataSource, intent);
    }

    private static final String LOG_TAG = "NotificationController";
    private static final String ARG_PROMO_CODE = "PROMO_CODE";
    private final Context context;
    private final DataSource dataSource;
    private final Intent intent;

    NotificationControllerImpl(Context appContext, DataSource dataSource, Intent intent) {
        this.context = appContext;
        this.dataSource = dataSource;
        this.intent = intent;
    }

    @Override
    public Completable subjectPromoCode() {
        return consumePromoCodeFromDeeplinkOrNotification(context, intent);
    }

    @Override
    public Completable subjectPromoCode(Intent intent) {
        return consumePromoCodeFromDeeplinkOrNotification(context, intent);
    }

    private boolean deeplinkHasPromoCode(Intent intent) {
        return intent.getData() != null
                && intent.getData().getQueryParameter(ARG_PROMO_CODE) != null;
    }

    private boolean notificationHasPromoCode(Intent intent) {
        return intent.getExtras() != null
                && intent.getExtras().getString(ARG_PROMO_CODE, null) != null;
    }

    private String extractPromoCodeFromDeeplinkOrNotification(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The deep link is checked first, so when both sources carry a code the query parameter
        // wins.
        if (deeplinkHasPromoCode(intent)) {
            Log.d(LOG_TAG, "promo code from deeplink");

            return intent.getData().getQueryParameter(ARG_PROMO_CODE);
        }
        if (notificationHasPromoCode(intent)) {
            Log.d(LOG_TAG, "promo code from notification");

            return intent.getExtras().getString(ARG_PROMO_CODE, null);
        }
        return null;
    }

    private Completable consumePromoCodeFromDeeplinkOrNotification(Context appContext, Intent intent) {
        // Extraction runs on the computation scheduler; the lookup and redemption below move to
        // io.
        return RxUtils.ofNullable(intent)
                .flatMap(it -> RxUtils.ofNullable(extractPromoCodeFromDeeplinkOrNotification(it)))
                .flatMapCompletable(promoCode -> processPromoCodeInternal(appContext, promoCode))
                .subscribeOn(Schedulers.computation());
    }

    private Completable processPromoCodeInternal(Context context, String promoCode) {
        // defaultIfEmpty turns a missing id into "", and the map then treats an empty id from
        // InitializeUtil as absent and asks dataSource.getUserId() instead.
        return RxUtils.ofNullable(InitializeUtil.getUserId())
                .defaultIfEmpty("")
                .map(userId -> TextUtils.isEmpty(userId) ? this.dataSource.getUserId() : userId)
                .flatMapCompletable(userId -> processPromoCodeAsync(context, promoCode, userId))
                .subscribeOn(Schedulers.io());
    }

    private Completable processPromoCodeAsync(Context context, String promoCode, String userId) {
        // Completable.create calls the subscriber on every subscription, so any resubscription
        // from the composed BillingCompletableRetry transformer runs the redemption again.
        return Completable.create(new NotificationPromoCodeCompletableSubscriber(context, promoCode, userId))
                .compose(BillingCompletableRetry.newInstance()).subscribeOn(Schedulers.io());
    }
}

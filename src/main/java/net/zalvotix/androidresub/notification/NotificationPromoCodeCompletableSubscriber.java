/*
 * Adapts the blocking promo redemption action to a Completable. On subscribe it runs
 * PromoRedeemOneShotApiAction on the subscribing thread. It signals completion when the action
 * returns and an error when it throws. Each subscription builds and runs a new action.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import net.zalvotix.androidresub.service.actions.PromoRedeemOneShotApiAction;

class NotificationPromoCodeCompletableSubscriber implements CompletableOnSubscribe {

    private final Context context;
    private final String promoCode;
    private final String userId;

    NotificationPromoCodeCompletableSubscriber(Context context, String promoCode, String userId) {
        this.context = context;
        this.promoCode = promoCode;
        this.userId = userId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {
        try {
            new PromoRedeemOneShotApiAction(context, userId, promoCode).runAction(context);
            // Reached only when runAction returned without throwing.
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}

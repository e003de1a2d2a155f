/*
 * Defines what an ad provider offers STWInAds: request, readiness check and play for interstitial
 * and rewarded ads, each play taking a Runnable, plus offerwall display and a hook for when the ad
 * activity closes.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;

import net.zalvotix.androidresub.ui.SlotsActivity;

public interface STWInAdsDelegate
{

    void onAdActivityClose(final SlotsActivity activity);


    void requestInterstitial(STWInAdsRequestCallback callback);
    boolean isInterstitialReady();
    void playInterstitial(Activity activity, Runnable r);

    void requestReward(STWInAdsRequestCallback callback);
    boolean isRewardReady();

    void playReward(Activity activity, Runnable r);

    void showOfferwall(Activity activity);
}

/*
 * Tracks whether a reward or interstitial ad is ready, starts the ad activity from a stored intent
 * when asked to play, and keeps the caller's Runnable until onAdActivityClose runs it once.
 * Closing an ad also sends the ARPDAU value from Initialize to two analytics sinks. That happens
 * only when checkDate finds more than a day has passed since the time saved under DATE_LAST in the
 * app preferences. A play method must run before onAdActivityClose for any callback to run, and
 * playing an ad clears its ready flag.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.tapr.sdk.TapResearch;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class STWInAdsFyber implements STWInAdsDelegate {
    private static final String TAG = "STWInAdsFyber";
    private Activity adActivity;

    /**
     * Preference key for the epoch milliseconds of the last ARPDAU report; 0, also the default
     * when the key is absent, means no report yet.
     */
    public static final String DATE_LAST = "LAST_DATE_SENT_FYBER";
    private static final String PUB0_PARAM = "pub0";
    private static final String PUB1_PARAM = "pub1";

    private boolean rewardVideoReady;
    private STWInAdsRequestCallback requestRewardCallback;

    private static final String PUB2_PARAM = "pub2";
    private boolean hasCallback = false;
    private Intent interstitialIntent;
    private Intent rewardIntent;
    /**
     * Only one pending callback is kept, so playing a second ad before the first closes replaces
     * the earlier Runnable.
     */
    private Runnable callback;
    boolean interstitialVideoReady;
    private Handler mHandler = new Handler();

    public STWInAdsFyber(Activity activityContext){
        this.adActivity = activityContext;
        // User data is applied only when both the Initialize data and the activity exist; any
        // exception during setup is logged and the object is still built with both ads marked not
        // ready.
        Initialize initialize = Initialize.get(true);
        if (initialize != null && adActivity != null) {
            try {
                TapResearch.getInstance().setUniqueUserIdentifier(initialize.getUserId());
                Map<String, String> adParams = new HashMap<>();
                adParams.put(PUB0_PARAM, initialize.getUserId());
                adParams.put(PUB1_PARAM, Initialize.getDeviceId(adActivity));
                adParams.put(PUB2_PARAM, Initialize.getAndroidID(adActivity));
            } catch (Exception ex) {
                Log.e(TAG, TAG, ex);
            }
        }
        rewardVideoReady = false;
        interstitialVideoReady = false;
    }

    @Override
    public void playReward(Activity activity, Runnable callback) {
        // When the reward ad is not ready nothing happens and the callback is dropped. If starting
        // the activity throws, the ready flag and the previous callback stay as they were, because
        // those lines come after the launch.
        if(rewardVideoReady){
            try {
                activity.startActivityForResult(rewardIntent, 1234);
                InAnalytics.getInstance(SlotsActivity.currentActivity).logEvent("Ads play reward");
                rewardVideoReady = false;
                this.callback = callback;
                hasCallback = true;
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            } // Lets not break
        }
    }

    @Override
    public void playInterstitial(Activity activity, Runnable callback) {
        if(interstitialVideoReady){
            // Unlike playReward there is no try block here, so a failure to start the activity
            // reaches the caller.
            activity.startActivityForResult(interstitialIntent, 1235);
            InAnalytics.getInstance(SlotsActivity.currentActivity).logEvent("Ads play Interstitial");
            interstitialVideoReady = false;
            this.callback = callback;
            hasCallback = true;
        }
    }

    @Override
    public void requestInterstitial(STWInAdsRequestCallback callback) {
        if (interstitialVideoReady) {
            callback.callback(interstitialVideoReady);
        } else {
            Log.d("InAdsFyber", "Interstitial Request");
        }
    }

    @Override
    public void requestReward(STWInAdsRequestCallback callback) {
        // Clearing the handler queue first drops delayed work from an earlier request before this
        // callback replaces requestRewardCallback.
        mHandler.removeCallbacksAndMessages(null);
        requestRewardCallback = callback;
        if (rewardVideoReady) {
            callback.callback(rewardVideoReady);
        } else {
            Log.d("InAdsFyber", "Reward Request");
            Map<String, String> adParams = new HashMap<>();
            Initialize initialize = Initialize.get(true);
            if (initialize != null) {
                adParams.put(PUB0_PARAM, initialize.getUserId());
            }

            if (adActivity != null) {
                adParams.put(PUB1_PARAM, Initialize.getDeviceId(adActivity));
                adParams.put(PUB2_PARAM, Initialize.getAndroidID(adActivity));
            }
        }
    }

    @Override
    public boolean isRewardReady() {
        return rewardVideoReady;
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialVideoReady;
    }

    @Override
    public void showOfferwall(Activity activity){

    }

    /**
     * Logs the ARPDAU event at most once per period of more than a day, then runs the pending
     * callback. If the daily check passes but Initialize is missing, the event is skipped and the
     * pending callback still runs.
     */
    @Override
    public void onAdActivityClose(SlotsActivity currentActivity) {
        // Calculate ARPDAU
        if(checkDate()){
            // checkDate has already saved the current time at this point, so a missing Initialize
            // uses up the day's report even though nothing is logged.
            Initialize initialize = Initialize.get(true);
            if(initialize == null) {
                runCallback();
                return;
            }

            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("ARPDAU", Float.toString(initialize.getData().getArpdaufb()));

            InAnalytics.getInstance(currentActivity).logEvent("FyberARPDAU", parameters);

            Map<String, Object> mixpanelParameters = new HashMap<>();
            // The value is the numeric ARPDAU, e.g. 0.5.
            mixpanelParameters.put("ARPDAU", initialize.getData().getArpdaufb());
            AnalyticsProvider.get((Application) currentActivity.getApplicationContext()).track("ADs Revenue", mixpanelParameters);
        }
        runCallback();
    }

    private void runCallback() {
        // The flag is cleared before the Runnable runs, so each stored callback runs at most once,
        // even if it leads back into onAdActivityClose.
        if(hasCallback){
            hasCallback = false;
            callback.run();
        }
    }

    private boolean checkDate() {
        SharedPreferences appPreference = ZalvoTixApplication.APP.getAppPreferences();
        // A stored 0 counts as first use: the current time is saved and the method returns true.
        long previousTime = appPreference.getLong(DATE_LAST, 0);
        if(previousTime == 0){
            Date currentDate = new Date();
            appPreference.edit().putLong(DATE_LAST, currentDate.getTime()).apply();
            Log.d("ARPDAU","true");
            return true;
        } else {
            Date currentDate = new Date();

            long diff = currentDate.getTime() - previousTime;
            // The gap is measured in fractional days and must exceed 1, so exactly 24 hours
            // returns false. For example, 30 hours gives 1.25 and saves the new time, while 20
            // hours gives about 0.83 and keeps the old one.
            double diffDays = diff / (24.0 * 60 * 60 * 1000);

            if(diffDays > 1){
                appPreference.edit().putLong(DATE_LAST, currentDate.getTime()).apply();
                Log.d("ARPDAU","true");
                return true;
            } else {
                Log.d("ARPDAU","false");
                return false;
            }
        }
    }
}

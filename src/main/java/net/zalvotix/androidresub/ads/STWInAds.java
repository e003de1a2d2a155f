/*
 * Singleton that keeps the app's ad provider, a saved flag that disables ads, and one delay timer
 * per ad placement. init() runs once; it creates the single provider and reads the disable flag
 * back from app preferences. StartTimerForADS posts every placement's timer to the main looper.
 * When a timer fires, it marks its placement ready. isAdAvailable combines that ready flag with
 * the server availability set through setServerAvailableForPlace. showOfferwall passes the call to
 * the provider, so init must run first.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.zalvotix.androidresub.ZalvoTixApplication;

public class STWInAds
{



    private STWInAdsDelegate[] adsProviders;


    public enum TypeAd
    {
        InGameplay,
        OnRunGame,
        ReturnToLobby,
        AfterEntries
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static STWInAds ourInstance = new STWInAds();

    public static final int VIDEO_AD_CODE = 1234;
    public static final int INTERSTITIAL_REQUEST_CODE = 1235;

    public static STWInAds getInstance()
    {
        return  ourInstance;
    }

    public boolean isInitTimer;
    /**
     * Delays are in seconds, because StartTimer multiplies by 1000. With 0, each placement becomes
     * ready as soon as the main looper runs the posted task.
     */
    public final int TIME_DELAY_AD_IN_GAMEPLAY = 0;
    public final int TIME_DELAY_AD_RETURN_TO_LOBBY = 0;
    public final int TIME_DELAY_AD_ON_RUN_GAME = 0;
    private final String DISABLE_ADS = "In.Ads.Disable";

    public int runGameplayAdsMinutes = 10;
    public int showAfterXEntries = 10;
    private boolean isInit = false;
    private boolean disableAds = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one timer for each TypeAd value; AfterEntries reuses the on-run-game delay.
     */
    private DelayerAd[] delayerAdMass = new DelayerAd[] {
            new DelayerAd(TIME_DELAY_AD_IN_GAMEPLAY, TypeAd.InGameplay),
            new DelayerAd(TIME_DELAY_AD_RETURN_TO_LOBBY, TypeAd.ReturnToLobby),
            new DelayerAd(TIME_DELAY_AD_ON_RUN_GAME, TypeAd.OnRunGame),
            new DelayerAd(TIME_DELAY_AD_ON_RUN_GAME, TypeAd.AfterEntries)};

    private STWInAds()
    {
    }

    public void StartTimerForADS()
    {
        // Runs only once for the singleton; later calls do nothing, even if the timers have not
        // fired yet.
        if (isInitTimer)
        {
            return;
        }
        for (int i = 0; i < delayerAdMass.length; i++)
        {
            delayerAdMass[i].StartTimer();
        }
        isInitTimer = true;
    }

    public void setServerAvailableForPlace(TypeAd type, boolean avalable)
    {
        // Every TypeAd value has an entry, so a null result, which is ignored, only comes from a
        // null type.
        DelayerAd la = getDelayerAd(type);
        if (la != null)
        {
            la.serverAvailable = avalable;
        }
    }

    public void disableAds()
    {
        // Only the first call writes. apply() saves the flag asynchronously, and init reads it
        // back.
        if (!disableAds)
        {
            disableAds = true;
            ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(DISABLE_ADS, true).apply();
        }
    }


    public STWInAds init(Activity context)
    {
        // Later calls return at once, so the provider is built from the first activity only.
        if (isInit)
        {
            return this;
        }
        // Exactly one provider is created, and showOfferwall uses index 0.
        adsProviders = new STWInAdsDelegate[1];
        adsProviders[0] = new STWInAdsFyber(context);
        // Restores the flag saved by disableAds, defaulting to false.
        disableAds = ZalvoTixApplication.APP.getAppPreferences().getBoolean(DISABLE_ADS, false);
        isInit = true;
        return this;
    }

    DelayerAd getDelayerAd(TypeAd typeAd)
    {
        for (int i = 0; i < delayerAdMass.length; i++)
        {
            if (delayerAdMass[i].id == typeAd)
            {
                return delayerAdMass[i];
            }
        }
        return null;
    }



    public void showOfferwall(Activity activity){
        if(adsProviders.length > 0)
            adsProviders[0].showOfferwall(activity);
    }


    public class DelayerAd
    {
        public int delay;
        public boolean serverAvailable = true;
        public TypeAd id;
        public boolean isReady =false;
        public DelayerAd(int val, TypeAd ad)
        {
            delay  = val;
            id = ad;
        }

        public void StartTimer()
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once set, isReady stays true; nothing here resets it.
                    isReady = true;
                }
            }, delay * 1000);
        }

        public boolean isAdAvailable() {
            // For example, if the timer has fired but setServerAvailableForPlace(type, false) was
            // called, this returns false.
            return isReady && serverAvailable;
        }
    }
}

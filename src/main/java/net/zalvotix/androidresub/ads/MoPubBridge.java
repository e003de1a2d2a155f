/*
 * Shows MoPub rewarded videos and reports the outcome to an AdBridge.Listener. The constructor
 * registers this object for rewarded-video callbacks and starts SDK initialization. show() records
 * the user id and marks a request as pending. If the SDK is ready, playProcessing shows a cached
 * ad or starts a load; otherwise onInitializationFinished picks the request up later. A successful
 * load plays the ad if a request is still pending. onRewardedVideoCompleted sets isCompleted, and
 * the close callback reads it to choose between onCompleted and onCanceled. isPlaying is cleared
 * on failure, playback error, close or dispose, so a later show() can start again.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

import net.zalvotix.androidresub.InstrumentedUtil;

public class MoPubBridge implements AdBridge,
        SdkInitializationListener,
        MoPubRewardedVideoListener {
    private final String adUnitId;
    private AdBridge.Listener listener;
    private boolean isPlaying;
    private boolean isCompleted;
    private boolean sdkInitialized;
    private String userId;

    public MoPubBridge(Activity activity, String adId) {
        adUnitId = adId;

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adId).build();
        // The listener is registered through a static call before initialization starts, so
        // callbacks for this ad unit reach this object.
        MoPubRewardedVideos.setRewardedVideoListener(this);
        MoPub.initializeSdk(activity, sdkConfiguration, this);
    }

    @Override
    public void setListener(AdBridge.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        // Only clears the pending flag. A load already in progress will not be shown when it
        // arrives, and the listener registration stays in place.
        isPlaying = false;
    }

    @Override
    public void onInitializationFinished() {
        sdkInitialized = true;
        // Resumes a show() request that arrived before the SDK was ready.
        if (isPlaying) {
            playProcessing();
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        // A load can finish with no request pending, for example after dispose. The ad is then
        // only reported as available.
        if (isPlaying) {
            innerPlay(userId);
        }

        if (listener != null) {
            listener.onAvailable();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        // Without clearing this flag, every later show() would return early.
        isPlaying = false;

        if (listener != null) {
            listener.onAddNotAvailable();
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {

    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        isPlaying = false;

        if (listener != null) {
            listener.onCanceled();
        }
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {

    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        isPlaying = false;

        if (listener != null) {
            // isCompleted is set only in onRewardedVideoCompleted. If that callback has not
            // arrived by the time the video closes, the listener hears onCanceled.
            if (isCompleted) {
                listener.onCompleted();
            } else {
                listener.onCanceled();
            }
        }

        // Reset after each close so the next video starts as not completed.
        isCompleted = false;
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        isCompleted = true;
    }

    private void innerPlay(String userId) {
        // The custom data is JSON text such as {"userid":"42","devicetype":"android"}. A null
        // userId becomes "userid":null.
        JsonObject customerIdJsonObj = new JsonObject();
        customerIdJsonObj.addProperty("userid", userId);
        customerIdJsonObj.addProperty("devicetype", "android");
        String customerId = String.valueOf(customerIdJsonObj);
        InstrumentedUtil.trackLeanplum("Rewarded Video View");

        MoPubRewardedVideos.showRewardedVideo(adUnitId, customerId);
    }

    private void playProcessing() {
        // Shows a cached ad at once. Otherwise it starts a load, and onRewardedVideoLoadSuccess
        // finishes the show.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            innerPlay(userId);
        } else {
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        }
    }

    @Override
    public void show(String userId) {
        // A show() made while a request is pending is ignored, and its userId is not stored.
        if (isPlaying){
            return;
        }

        this.userId = userId;
        isPlaying = true;
        // Before initialization finishes, the request simply waits for onInitializationFinished.
        if (sdkInitialized) {
            playProcessing();
        }
    }
}

/*
 * Runs the app's startup work as a use case that reports progress. It first calls
 * Initialize.doInitialization with the stored application context. It then fetches asset
 * descriptions and avatar names from the Api and downloads each referenced image at original size
 * through Glide's RequestManager, one at a time. with(Context) must be called before request,
 * because request reads its context from ctxRef. Each download blocks the calling thread until it
 * finishes or fails.
 */
package net.zalvotix.androidresub.launch;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import net.zalvotix.androidresub.AssetUtil;
import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class Init extends ProgressUseCase<Initialize>{
    private final Api api;
    private final RequestManager requestManager;
    /**
     * Held weakly, and set only by with().
     */
    private WeakReference<Context> ctxRef;

    public Init(Api api, RequestManager requestManager) {
        this.api = api;
        this.requestManager = requestManager;
    }

    public Init with(Context ctx) {
        // Only the application context is kept, so an Activity passed in is never referenced.
        ctxRef = new WeakReference<>(ctx.getApplicationContext());
        return this;
    }

    @Override
    protected Initialize request(ProgressListener progressListener) {
        // Requires with() to have been called first, since ctxRef stays null until then.
        Initialize initialize = Initialize.doInitialization(ctxRef.get(), progressListener);
        try {
            MyAccountAssetsModel assets = api.getAssets();
            // A null asset model skips these downloads but does not stop the avatar step below.
            if (assets != null) {
                AssetUtil.init(assets);
                // downloadOnly(...).get() waits until the file is downloaded, so the fourteen
                // asset images load one after another. If any of them fails, an ExecutionException
                // abandons the remaining downloads and the avatar step.
                requestManager.load(AssetUtil.getTurnOnNotifications2Time())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getPaypalEnter())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getPaypalSaved())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getNotifications())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getNotificationsOn())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getLoggedInMobile())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getLoggedInFb())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getSignUpLogin())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getCompletePlayerProfileFirstTime())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getCompletePlayerProfile2Time())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getPlayerProfileCompleted())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getCompleteProfileFb())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getCompleteProfileMobile())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                requestManager.load(AssetUtil.getChooseAvatar())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

            }

            String[] avatars = api.getAvatars();
            if (avatars != null) {
                AssetUtil.init(avatars);
                for (String avatar : avatars) {
                    // Avatar entries from the Api are names, and Client turns each one into a full
                    // image URL before the download.
                    String imageAvatarURL = Client.getImageURL(avatar);
                    requestManager.load(imageAvatarURL)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                }
                // This is the only successful return. A null avatar list or any caught exception
                // falls through to return null, even though doInitialization has already run.
                return initialize;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Loads one Android drawable resource through Glide and, when that load fails, passes the same
 * request to the next item in the chain if there is one, otherwise reports failure. Each of the
 * four entry points builds its own Glide request from resourceContext and resourceId. The result
 * reaches the caller as a boolean callback, as an image loaded into an ImageView, as a drawable
 * handed to an ImageLoaderTarget, or not at all for a prefetch.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderUrlResourceItem extends ImageLoaderChainItem {

    /**
     * Resource id to load. Only the constructor sets it.
     */
    private int resourceId;

    public ImageLoaderUrlResourceItem(int resourceId, Context context) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    public void getImage(final ImageLoaderCallback callback) {
        // The id is boxed as an Integer and passed without fromResource(), unlike the other three
        // methods. The outcome still arrives as a boolean through the wrapping callback.
        Glide.with(resourceContext)
                .load(Integer.valueOf(resourceId))
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        // Success is reported at once. On failure the caller's own callback goes
                        // down the chain, so a later item answers it. False is reported only when
                        // no chain is set.
                        if (loaded) {
                            callback.callback(true);
                        }
                        else if (hasChain) {
                            chain.getImage(callback);
                        }
                        else {
                            callback.callback(false);
                        }
                    }
                }));
    }

    @Override
    public void getImage(final ImageView imageView, final ImageLoaderCallback callback) {
        Glide.with(resourceContext)
                .fromResource()
                .load(resourceId)
                .into(new GlideImageLoaderViewCallback(imageView, new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        if (loaded) {
                            callback.callback(true);
                        }
                        else if (hasChain) {
                            // The same ImageView is handed on, so a chained item loads its image
                            // into the view this item failed to fill.
                            chain.getImage(imageView, callback);
                        }
                        else
                            callback.callback(false);
                    }
                }));
    }

    @Override
    public void getTarget(final ImageLoaderTarget target) {
        Glide.with(resourceContext)
                .fromResource()
                .load(resourceId)
                .into(new SimpleTarget<GlideDrawable>(){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // There is no success flag here. The target learns of success only by
                        // receiving the drawable.
                        target.onDrawableLoaded(resource);
                    }

                    // onBitmapFailed is called only by the last item in a chain. Every earlier
                    // item forwards the target instead.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // do the chained image
                        if (hasChain)
                            chain.getTarget(target);
                        else
                            target.onBitmapFailed();
                    }
                });
    }

    @Override
    public void fetch() {
        Glide.with(resourceContext)
                .fromResource()
                .load(resourceId)
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        // A prefetch reports nothing to anyone. Success is ignored, and a failure
                        // only starts the next item's fetch when a chain exists.
                        if (!loaded && hasChain) {
                            chain.fetch();
                        }
                    }
                }));
    }
}

/*
 * Image source that loads its URL with Glide and, when the load fails, passes the same request to
 * the next chain item, or reports failure if it is the last item. Results arrive asynchronously
 * through Glide targets. GlideImageLoaderCallback serves report-only and fetch requests,
 * GlideImageLoaderViewCallback fills an ImageView, and an inline target handles getTarget.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoaderUrlItem extends ImageLoaderChainItem {
    /**
     * Never null when built through ImageLoader.getItemByUrl, which skips null URLs.
     */
    private String urlImage;

    public ImageLoaderUrlItem(String url, Context context) {
        super(context);
        this.urlImage = url;
    }

    @Override
    public void getImage(ImageLoaderCallback callback) {
        // Loads without a view only to learn whether the URL resolves; the outer callback gets
        // true, or the chain's answer when the load fails.
        Glide.with(resourceContext)
                .load(Uri.parse(urlImage))
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        if (loaded) callback.callback(true);
                        else if (hasChain) {
                            chain.getImage(callback);
                        } else callback.callback(false);
                    }
                }));
    }

    @Override
    public void getImage(ImageView newImage, ImageLoaderCallback callback) {
        // On failure the next item gets the same view, so a later source can still fill it.
        Glide.with(resourceContext)
                .load(Uri.parse(urlImage))
                .into(new GlideImageLoaderViewCallback(newImage, new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        if (loaded) callback.callback(true);
                        else if (hasChain) {
                            chain.getImage(newImage, callback);
                        } else callback.callback(false);
                    }
                }));
    }

    @Override
    public void getTarget(final ImageLoaderTarget target) {
        // A failed load moves on to the next item, or goes to target.onBitmapFailed() at the end
        // of the chain.
        Glide.with(resourceContext)
                .fromUri()
                .load(Uri.parse(urlImage))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        target.onDrawableLoaded(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (hasChain) chain.getTarget(target);
                        else target.onBitmapFailed();
                    }
                });
    }

    @Override
    public void fetch() {
        // Prefetch only: on success the chain stops here and the drawable is discarded, while a
        // failure lets the next item try; nothing is reported to a caller.
        Glide.with(resourceContext)
                .fromUri()
                .load(Uri.parse(urlImage))
                .into(new GlideImageLoaderCallback(new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean loaded) {
                        if (!loaded) {
                            if (hasChain) chain.fetch();
                        }
                    }
                }));
    }
}

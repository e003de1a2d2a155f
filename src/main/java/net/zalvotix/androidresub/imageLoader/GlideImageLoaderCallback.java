/*
 * Glide target that displays nothing and only turns Glide's load result into an
 * ImageLoaderCallback report: true when the drawable is ready and false when loading fails. With
 * the no-argument constructor, both events go unreported.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideImageLoaderCallback extends SimpleTarget<GlideDrawable> {
    boolean hasCallback = false;
    ImageLoaderCallback callback;

    public GlideImageLoaderCallback() {
    }

    public GlideImageLoaderCallback(ImageLoaderCallback callback) {
        hasCallback = true;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (hasCallback) callback.callback(true);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (hasCallback) callback.callback(false);
    }

}

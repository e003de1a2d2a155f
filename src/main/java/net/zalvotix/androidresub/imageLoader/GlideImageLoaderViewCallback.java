/*
 * Glide target that puts a loaded drawable into an ImageView and then reports true to the optional
 * ImageLoaderCallback; a failed load reports false. When there is no view, the success is still
 * reported to the callback.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GlideImageLoaderViewCallback extends SimpleTarget<GlideDrawable> {

    boolean hasCallback = false;
    ImageLoaderCallback callback;
    private ImageView currentView;

    public GlideImageLoaderViewCallback(ImageView view) {
        currentView = view;
    }

    public GlideImageLoaderViewCallback(ImageView view, ImageLoaderCallback callback) {
        hasCallback = true;
        this.callback = callback;
        this.currentView = view;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // With the one-argument constructor the callback is null, so a loaded image is shown
        // but not reported.
        if (currentView != null || callback != null) {
            // The image is set before the callback runs, so the callback sees the view already
            // updated; a null resource with a view skips the report.
            if (currentView != null && resource != null) {
                currentView.setImageDrawable(resource);
                if (hasCallback && callback != null) callback.callback(true);
            } else if (hasCallback && callback != null) callback.callback(true);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (hasCallback && callback != null) callback.callback(false);
    }

}

/*
 * Base for all image sources, holding the Context used for resource lookups and Glide. Subclasses
 * load into a view or a target, only report success, or prefetch; the one-argument getImage passes
 * a callback that ignores the result.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoaderItem {
    protected Context resourceContext;

    public ImageLoaderItem(Context context) {
        resourceContext = context;
    }

    public void getImage(ImageView newImage) {
        if (newImage != null) {
            getImage(newImage, new ImageLoaderCallback() {
                @Override
                public void callback(boolean loaded) {
                }
            });
        }
    }

    public abstract void getImage(ImageLoaderCallback callback);

    public abstract void getImage(ImageView newImage, ImageLoaderCallback callback);

    public abstract void getTarget(ImageLoaderTarget target);

    public abstract void fetch();


}

package net.zalvotix.androidresub;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalvotix.androidresub.ui.SlotsActivity;

/**
 * Loads a server image by name into a view as soon as it is constructed. The source is cached on
 * disk, the same way Initialize preloads these images, so a preloaded image comes from the cache.
 */
public class GlideLoaderImage {

    public GlideLoaderImage(ImageView imageView, String imageName) {
        Glide.with(imageView.getContext())
                .load(Uri.parse(SlotsActivity.getImageUrl(imageName)))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}

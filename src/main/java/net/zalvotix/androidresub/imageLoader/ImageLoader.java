/*
 * Fluent builder for a fallback chain of image sources. Each getItemBy* call appends an item: the
 * first becomes this loader's chain, and later ones are linked after the item held in last.
 * Requests go to the first item, which tries its own source and passes the request to the next
 * item when it fails. A loader with no items reports failure at once, and fetch then does nothing.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoader extends ImageLoaderChainItem {

    /**
     * Static count of URLs added through getItemByUrl across all loaders; the shown code only ever
     * increments it.
     */
    public static int timerLoadingImages = 0;
    ImageLoaderChainItem last;

    private ImageLoader(Context context) {
        super(context);
    }

    @Override
    public void getImage(ImageLoaderCallback callback) {
        // With a null callback, or a null view in the overload below, the call does nothing and
        // reports nothing.
        if (callback != null) {
            if (hasChain) build().getImage(callback);
            else callback.callback(false);
        }
    }

    @Override
    public void getImage(ImageView newImage, ImageLoaderCallback callback) {
        if (newImage != null && callback != null) {
            if (hasChain) build().getImage(newImage, callback);
            else callback.callback(false);
        }
    }

    @Override
    public void getTarget(ImageLoaderTarget target) {
        if (target != null) {
            if (hasChain) build().getTarget(target);
            else target.onBitmapFailed();
        }
    }

    @Override
    public void fetch() {
        if (hasChain)
            build().fetch();
    }

    public static ImageLoader create(Context context) {
        ImageLoader imageLoader = new ImageLoader(context);
        return imageLoader;
    }

    /**
     * last is the tail of the chain, so each append takes constant time and keeps insertion order,
     * which is also the fallback order.
     */
    private void setRootOrChild(ImageLoaderChainItem newLinkChain) {
        if (newLinkChain != null) {
            if (hasChain) {
                last.setChain(newLinkChain);
            } else {
                setChain(newLinkChain);
            }
            last = newLinkChain;
        } else Log.d("ImageLoader", "error setRootOrChild");
    }

    public ImageLoader getItemById(String resourceId) {
        // Passing the same name twice marks the local item as current, so it is looked up in the
        // resources instead of skipped.
        return getItemById(resourceId, resourceId);
    }

    public ImageLoader getItemById(String resourceId, String resourceDrawable) {
        if (resourceId != null && resourceDrawable != null) {
            ImageLoaderLocalItem imageLoaderItem = new ImageLoaderLocalItem(resourceId, resourceDrawable, resourceContext);
            setRootOrChild(imageLoaderItem);
        }
        return this;
    }

    public ImageLoader getItemByUrlResourceId(int resourceId) {
        ImageLoaderUrlResourceItem imageLoaderItem = new ImageLoaderUrlResourceItem(resourceId, resourceContext);
        setRootOrChild(imageLoaderItem);
        return this;
    }

    public ImageLoader getItemByUrl(String url) {
        if (url != null) {
            ImageLoader.timerLoadingImages++;
            ImageLoaderUrlItem imageLoaderItem = new ImageLoaderUrlItem(url, resourceContext);
            setRootOrChild(imageLoaderItem);
        }
        return this;
    }

    public ImageLoaderItem build() {
        if (hasChain) return chain;
        return null;
    }
}

/*
 * Image source that looks up a drawable in the app's resources by name and falls back to the next
 * chain item when it cannot. getIdentifier returns 0 for an unknown name, so the methods treat
 * resId > 0 as found. When needUpdate is set, the item skips its lookup and defers straight to the
 * chain, or reports failure if it is the last item.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

public class ImageLoaderLocalItem extends ImageLoaderChainItem {
    private String idImage;
    boolean needUpdate = false;

    /**
     * needUpdate is false only when both names are non-null and equal ignoring case. Example:
     * (coin, COIN) uses the local drawable, while (coin, coin_v2) defers to the next item.
     */
    public ImageLoaderLocalItem(String resourceId, String resourceDrawable, Context context) {
        super(context);
        idImage = resourceId;
        if (resourceId == null) {
            needUpdate = true;
            Log.e("LocalItem", "Erorr id file is null:" + resourceDrawable);
        } else if (resourceDrawable == null) {
            needUpdate = true;
            Log.e("LocalItem", "Erorr local file is null:" + resourceId);
        } else if (resourceDrawable.equalsIgnoreCase(resourceId)) {
            needUpdate = false;
        } else needUpdate = true;
    }

    @Override
    public void getImage(ImageLoaderCallback callback) {
        if (needUpdate) {
            if (hasChain) chain.getImage(callback);
            else callback.callback(false);
        } else {
            // Only checks that the drawable exists; nothing is loaded for a callback-only request.
            int resId = getDrawableId(idImage);
            if (resId > 0) {
                callback.callback(true);
            } else if (hasChain) {
                chain.getImage(callback);
            } else callback.callback(false);
        }
    }

    @Override
    public void getImage(ImageView newImage, ImageLoaderCallback callback) {
        if (needUpdate) {
            if (hasChain) chain.getImage(newImage, callback);
            else callback.callback(false);
        } else {
            int resId = getDrawableId(idImage);
            if (resId > 0) {
                // The callback runs before the image resource is set on the view.
                callback.callback(true);
                if (newImage != null) {
                    newImage.setImageResource(resId);
                }
            } else {
                if (hasChain) {
                    chain.getImage(newImage, callback);
                } else callback.callback(false);
            }
        }
    }

    @Override
    public void getTarget(ImageLoaderTarget target) {
        if (needUpdate) {
            if (hasChain) chain.getTarget(target);
            else target.onBitmapFailed();
        } else {
            Resources res = resourceContext.getResources();
            int resId = res.getIdentifier(idImage, "drawable", resourceContext.getPackageName());
            if (resId > 0) {
                // Unlike the other lookups, this one loads the Drawable itself and hands it to the
                // target.
                Drawable draw = res.getDrawable(resId);
                target.onDrawableLoaded(draw);
            } else {
                if (hasChain) {
                    chain.getTarget(target);
                } else target.onBitmapFailed();
            }
        }
    }

    @Override
    public void fetch() {
        // Local drawables need no prefetching, so fetch is forwarded to the next item in every
        // branch when there is one.
        if (needUpdate) {
            if (hasChain) chain.fetch();
        } else {
            int resId = getDrawableId(idImage);
            if (resId > 0) {
                if (hasChain) {
                    chain.fetch();
                }
            } else if (hasChain) {
                chain.fetch();
            }
        }
    }


    /**
     * Resolves a drawable name to its resource id in this app's package, or 0 when no such
     * drawable exists.
     */
    private int getDrawableId(String idImage) {
        return resourceContext.getResources().getIdentifier(idImage,
                "drawable", resourceContext.getPackageName());
    }

}

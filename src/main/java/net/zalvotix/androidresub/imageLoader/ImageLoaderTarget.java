/*
 * Receives the result of getTarget: either a loaded Drawable, or a failure once every item in the
 * chain has failed.
 */
package net.zalvotix.androidresub.imageLoader;

import android.graphics.drawable.Drawable;

public interface ImageLoaderTarget {
    public void onBitmapFailed();

    public void onDrawableLoaded(Drawable drawable);
}

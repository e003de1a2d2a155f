/*
 * One link in the fallback chain: it holds the next item, and hasChain tells the item whether
 * there is one to defer to when its own source fails.
 */
package net.zalvotix.androidresub.imageLoader;

import android.content.Context;

public abstract class ImageLoaderChainItem extends ImageLoaderItem {
    protected ImageLoaderChainItem chain;
    protected boolean hasChain = false;

    public ImageLoaderChainItem(Context context) {
        super(context);
    }

    public boolean hasChainItem() {
        return hasChain;
    }

    public void setChain(ImageLoaderChainItem chain) {
        this.chain = chain;
        hasChain = true;
    }
}

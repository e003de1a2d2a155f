/*
 * Sets Glide's caches when Glide applies this module. The memory cache and bitmap pool get the
 * sizes that MemorySizeCalculator computes for the device. Disk caching goes to an image-cache
 * folder under the app's external files directory, capped at DISC_CACHE_SIZE. registerComponents
 * adds nothing and only logs the Glide instance.
 */
package net.zalvotix.androidresub.image_loader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

public class StWGlideModule implements GlideModule {

    private static final String TAG = "StWGlideModule";
    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes, the size limit of the disk cache.
     */
    private static final int DISC_CACHE_SIZE = 150 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply cache size
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // A factor of 1.0 keeps the calculated default, so 20,000,000 stays 20,000,000. A factor
        // of 0.5 would give 10,000,000, with the cast dropping any fraction.
        int customMemoryCacheSize = (int) (1.0 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.0 * defaultBitmapPoolSize);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // The cache folder is app-specific external storage, separate from the app's internal
        // files directory.
        String downloadDirectoryPath = new File(context.getExternalFilesDir(null), "image-cache").getPath();
        // set disc cache size
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, DISC_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        Log.d(TAG, "registerComponents: " + glide);
    }
}

package net.zalvotix.androidresub.imageLoader;

/**
 * Told once whether an image request succeeded.
 */
public interface ImageLoaderCallback {
    void callback(boolean success);
}

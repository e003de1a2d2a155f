// Stand-in for the MoPub SDK (not served by any registry): initialization callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}

// Stand-in for the MoPub SDK (not served by any registry): the reason an ad is not available.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

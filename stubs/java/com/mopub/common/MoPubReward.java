// Stand-in for the MoPub SDK (not served by any registry): the reward of a completed rewarded
// video. The stand-in never rewards, so none is ever created.
package com.mopub.common;

public class MoPubReward {
}

/*
 * Tells whether a fragment manager currently finds a fragment under a given tag.
 */
package net.zalvotix.androidresub.ui.util;

import androidx.fragment.app.FragmentManager;

public class FragmentUtils {
    public static final boolean isFragmentAvailable(FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag) != null;
    }
}

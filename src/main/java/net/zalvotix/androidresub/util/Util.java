/*
 * Detects battery saver mode and the system animation scales, and shows or removes a battery-saver
 * alert dialog based on them. resolvePowerSaverMode combines isPowerSaverModeEnabled, a stored
 * preference and the animator duration scale, which it reads by reflection. The dialog is looked
 * up and added under one fragment tag, so repeated calls do not stack dialogs.
 */
package net.zalvotix.androidresub.util;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;

public class Util {

    private static final String POWER_SAVER_MODE_ENABLE_DIALOG_TAG = "POWER_SAVER_MODE_ENABLE_DIALOG";
    private static final String TRACK_REELS_TAG = "TRACK_REELS";

    public static boolean isPowerSaverModeEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Battery saver can only be queried from Lollipop on; older versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                return powerManager.isPowerSaveMode();
            }
        }
        return false;
    }

    public static void resolvePowerSaverMode(Context ctx, FragmentManager fragmentManager) {
        SharedPreferences preferences = ZalvoTixApplication.APP.getAppPreferences();
        boolean powerSaverModeEnabled = isPowerSaverModeEnabled(ctx);
        AlertDialogFragment dialogFragment = (AlertDialogFragment) fragmentManager
                .findFragmentByTag(POWER_SAVER_MODE_ENABLE_DIALOG_TAG);

        // The dialog logic runs only when battery saver is on and the TRACK_REELS preference,
        // default false, is set. Otherwise any dialog still shown is removed.
        if (powerSaverModeEnabled && preferences.getBoolean(TRACK_REELS_TAG, false)) {
            FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(ctx);
            float durationScale = -1f;
            try {
                // getDurationScale is not public API, so the static method is called by
                // reflection. A failure is tracked and leaves the scale at -1, which is then
                // handled like a disabled scale.
                durationScale = (float) ObjectAnimator.class.getMethod("getDurationScale").invoke(null);
            } catch (Throwable e) {
                firebaseWrapper.track("getDurationScaleOverrideErr");
            }
            // A scale of 0 or less means animators will not run, so the alert asks the user to
            // turn battery saver off; a positive scale is only tracked.
            if (durationScale <= 0f) {
                if (dialogFragment == null) {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.for_an_optimal_gameplay_experience_please_turn_off_battery_saver_mode);
                    // commitNow applies the transaction at once, so findFragmentByTag on the next
                    // call already sees the dialog.
                    fragmentManager.beginTransaction()
                            .add(alertDialogFragment, POWER_SAVER_MODE_ENABLE_DIALOG_TAG)
                            .commitNow();
                }
            } else {
                firebaseWrapper.track("RNS ObjectAnimator DurationScale overridden");
            }
        } else {
            if (dialogFragment != null) {
                fragmentManager
                        .beginTransaction()
                        .remove(dialogFragment)
                        .commitNow();
            }
        }
    }

    /**
     * Returns the animator duration scale, or 0 when the setting is missing; before Jelly Bean MR1
     * the value lives in Settings.System.
     */
    public static float checkSystemAnimationsDuration(Context context) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        }
        return Settings.System.getFloat(contentResolver, Settings.System.ANIMATOR_DURATION_SCALE, 0f);
    }


    public static boolean areSystemAnimationsEnabled(Context context) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        float animationsDurationScale;
        float transitionAnimationsDurationScale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            animationsDurationScale = Settings.Global
                    .getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationsDurationScale = Settings.Global
                    .getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } else {
            animationsDurationScale = Settings.System
                    .getFloat(contentResolver, Settings.System.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationsDurationScale = Settings.System
                    .getFloat(contentResolver, Settings.System.TRANSITION_ANIMATION_SCALE, 1);
        }
        // Missing settings default to 1 and count as enabled; animations are reported off if
        // either the animator or the transition scale is exactly 0.
        return animationsDurationScale != 0.0f && transitionAnimationsDurationScale != 0.0f;
    }
}

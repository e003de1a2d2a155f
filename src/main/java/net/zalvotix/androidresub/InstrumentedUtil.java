package net.zalvotix.androidresub;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.ApiImpl;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.marketing.LeanplumWrapper;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.LogActionOneShots;
import net.zalvotix.androidresub.service.actions.LogConnectionCode;
import net.zalvotix.androidresub.ui.SlotsActivity;

/**
 * Process-wide holder for the application context and the current foreground activity.
 */
public class InstrumentedUtil {

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Held weakly so a destroyed activity is not kept alive by this static field.
     */
    private static WeakReference<Activity> actRef = new WeakReference<>(null);
    private static Context context;
    private static AlertDialog alertDialog;

    /**
     * Dismisses any dialog raised on the previous activity.
     */
    public static void attachActivity(Activity activity) {
        actRef = new WeakReference<>(activity);

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public static void detachActivity(Activity activity) {
        // Clears only when the same activity detaches. A late detach from an old activity after a
        // new one attached leaves the new one in place.
        if (actRef.get() == activity) {
            actRef = new WeakReference<>(null);
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }

    /**
     * Only one error dialog exists at a time. The activity is re-read inside the runnable because
     * it may change before the UI thread runs it.
     */
    public static void showErrorCode(final RespCode respCode, final int code) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        final Activity activity = actRef.get();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                final Activity act = actRef.get();
                if (act != null && !act.isFinishing()) {
                    if (act instanceof SlotsActivity) {
                        // No dialog is shown while SlotsActivity reports its state as saved.
                        if (((SlotsActivity) act).isStateSaved()) {
                            return;
                        }
                    }
                    // The message is formatted with the request code and the call result code.
                    final String errorString = act.getString(R.string.we_couldnt_get_a_connection_to_the_network,
                            respCode.getCode(), code);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new AlertDialog.Builder(act, R.style.Theme_AppCompat_Dialog_Alert)
                            .setTitle(R.string.connection_lost)
                            .setMessage(errorString)
                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                            .show();
                }
            });
        }
    }

    /**
     * Keeps only the application context, set once; later calls are ignored.
     */
    public static void init(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context get(Context ctx) {
        if (context == null) {
            init(ctx);
        }
        return context;
    }

    /**
     * Returns null until init has been called.
     */
    public static Context get() {
        return context;
    }

    private static ZalvoTixApplication getStwApp(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        if (appContext instanceof ZalvoTixApplication) {
            return (ZalvoTixApplication) appContext;
        }
        return null;
    }

    private static ZalvoTixApplication getStwApp() {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            if (appContext instanceof ZalvoTixApplication) {
                return (ZalvoTixApplication) appContext;
            }
        }
        return null;
    }

    public static InAnalytics getInAnalytics() {
        return context == null ? null : InAnalytics.getInstance(context);
    }

    /**
     * Outside ZalvoTixApplication, each call builds a new ApiImpl over shared preferences
     * named after the application class.
     */
    public static Api getApi(Context ctx) {
        final ZalvoTixApplication stwApp = getStwApp(ctx);
        return stwApp == null ?
                new ApiImpl(ctx.getApplicationContext(), new LocalDataSource(ctx.getSharedPreferences(ZalvoTixApplication.class.getSimpleName(), Context.MODE_PRIVATE)))
                : stwApp.getApi();
    }

    /**
     * Gets the DataSource from DataStoreHolder, backed by the application's shared preferences.
     */
    public static DataSource getDataSource(Context ctx) {
        final Context appContext = ctx.getApplicationContext();
        // Uses the same preferences file name as getApi's fallback.
        return DataStoreHolder.get(appContext.getSharedPreferences(ZalvoTixApplication.class.getSimpleName(), Context.MODE_PRIVATE));
    }

    private static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static DataSource getDataSource() {
        final ZalvoTixApplication stwApp = getStwApp();
        // Null before init or when the application is not ZalvoTixApplication.
        return stwApp == null ? null : stwApp.getDataSource();
    }

    public static void logConnectionCode(RespCode respCode, int callResultCode) {
        // Logs first, then shows the dialog.
        logConnectionWithoutMessage(respCode, callResultCode);
        showErrorCode(respCode, callResultCode);
    }


    public static void logConnectionWithoutMessage(RespCode respCode) {
        // 200 is the result code used when none is given.
        logConnectionWithoutMessage(respCode, 200);
    }

    public static void logConnectionWithoutMessage(RespCode respCode, int callResultCode) {
        OneShotIntentService.sendActionToService(get(), new LogConnectionCode(respCode, callResultCode));
    }

    public static void logConnectionCode(RespCode respCode) {
        logConnectionCode(respCode, 200);
    }

    public static void logTimeout(long start, RespCode respCode) {
        // Truncated to whole seconds before the threshold test. Example: with threshold 5, 5999 ms
        // gives 5 and is not logged, while 6000 ms gives 6 and is logged.
        final long thrown = System.currentTimeMillis() - start;
        //seconds
        final long thrownInSeconds = thrown / 1000;

        final Context appContext = get(context);

        final long threshold = InitializeUtil.getResponseThresholdLog();

        String action;
        switch (respCode) {
            case INITIALIZE: {
                action = "initialize";
                break;
            }
            case CHANGE_SETTINGS: {
                action = "changesettings";
                break;
            }
            case CLAIM_HOURLY_BONUS: {
                action = "claimhourlybonus";
                break;
            }
            case SET_FACEBOOK_ID: {
                action = "setfacebookid";
                break;
            }
            case FEEDBACK_BUTTON_PRESSED: {
                action = "buttonPressed";
                break;
            }
            case FEEDBACK: {
                action = "feedback";
                break;
            }
            case GIFT_ALL: {
                action = "giftAll";
                break;
            }
            case GIFT_FRIEND: {
                action = "giftfriend";
                break;
            }
            case REDEEM_GIFTS: {
                action = "redeemgifts";
                break;
            }
            case GAME_DATA: {
                action = "gamedata";
                break;
            }
            case SPIN_DATA: {
                action = "spindata";
                break;
            }
            case TRANSACTIONS: {
                action = "transactions";
                break;
            }
            case LEADER_BOARD: {
                action = "leaderboard";
                break;
            }
            case FULFILL: {
                action = "fulfill";
                break;
            }
            case UPDATED_VALUES: {
                action = "updatedvalues";
                break;
            }
            case SOCIAL: {
                action = "social";
                break;
            }
            case POPUP_CLICKED: {
                action = "popupclicked";
                break;
            }
            default: {
                // Codes not listed are logged under "empty".
                action = "empty";
            }
        }


        if (thrownInSeconds > threshold) {
            OneShotIntentService.sendActionToService(appContext, new LogActionOneShots(action, thrownInSeconds));
        }
    }

    public static String getDeviceId() {
        // Empty string before init.
        return context == null ? "" : Initialize.getDeviceId(context);
    }

    private static LeanplumWrapper getLeanplumWrapper() {
        final ZalvoTixApplication stwApp = getStwApp();
        return stwApp == null ? null : LeanplumWrapper.get(stwApp);
    }

    public static void trackLeanplum(String eventName) {
        final LeanplumWrapper lp = getLeanplumWrapper();
        if (lp != null) {
            lp.track(eventName);
        }
    }

    public static void trackLeanplum(String eventName, Map<String, ?> attributes) {
        final LeanplumWrapper lp = getLeanplumWrapper();
        if (lp != null) {
            lp.track(eventName, attributes);
        }
    }

    public static void trackLeanplum(String eventName, String... attributes) {
        final LeanplumWrapper lp = getLeanplumWrapper();
        if (lp != null) {
            lp.track(eventName, TrackerUtil.mapOf(attributes));
        }
    }


}

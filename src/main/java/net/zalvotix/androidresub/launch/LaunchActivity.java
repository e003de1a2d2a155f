/*
 * Startup screen that shows a progress bar and a message and carries out what LaunchPresenter asks
 * through LaunchContract.View. It can open the lobby, show connection or version errors, show the
 * unverified and over-limit dialogs, or update progress. initPresenter builds the presenter from
 * the app preferences, the Api, and reward, notification, logout and inherited analytics and
 * account objects. User actions on the dialogs come back through the Listener callbacks, and
 * lifecycle calls such as onDestroy are forwarded to the presenter.
 */
package net.zalvotix.androidresub.launch;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.notification.NotificationController;
import net.zalvotix.androidresub.tasks.LogOutTask;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.ui.unverified.UnverifiedDialogFragment;
import net.zalvotix.androidresub.ui.widget.Alerts;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.VersionChecker;

public class LaunchActivity extends SlotsActivity<LaunchContract.Presenter>
        implements UnverifiedDialogFragment.Listener,
                   OverLimitDialogFragment.Listener,
                   LaunchContract.View {

    private final static String TAG = "LaunchActivity";

    // Over limit tag
    private static final String OVER_LIMIT_DEVICES_TAG = "OVER_LIMIT_DEVICES";
    // TAG for the UnverifiedDialogFragment
    private static final String UNVERIFIED_DIALOG_TAG = "UNVERIFIED_DIALOG";

    /**
     * Set in onCreate. The show* progress methods assume both views are present.
     */
    private ProgressBar progressBar;
    private AutoResizeTextView text;

    public static final String NOTIFICATION_EXTRA = "payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        VersionChecker.checkVersion(this);

        this.text = (AutoResizeTextView) findViewById(R.id.text_random_id);
        this.progressBar = (ProgressBar) findViewById(android.R.id.progress);

        // Client is given the application context rather than this activity.
        Client.init(getApplicationContext());
    }

    @Override
    protected LaunchContract.Presenter initPresenter() {
        SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        LocalDataSource dataSource = new LocalDataSource(prefs);
        LogOutTask logOutTask = new LogOutTask((this));
        FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(this);
        Api api = InstrumentedUtil.getApi(this);
        RewardConfirmationAssistant rewardAssistant = RewardConfirmationAssistant.getInstance(api, firebaseWrapper);
        // The controller receives whichever intent is current at the moment initPresenter runs.
        NotificationController notificationController = NotificationController.create(this, dataSource, getIntent());
        return new LaunchPresenter(api, this.getApplicationContext(), dataSource,
                analyticsProvider, logOutTask, rewardAssistant, setAccountTask, cognitoAuthTask, notificationController);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the id extra from the newest launch
        // intent instead of the first one.
        this.setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ZalvoTixApplication.APP != null) {
            SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
            // reset the visited-lobby flag
            SharedPreferences.Editor editor = prefs.edit();
            // commit() writes synchronously, so the flag is already stored as false when onStart
            // returns.
            editor.putBoolean("PREF_KEY_VISITED_LOBBY_YET", false);
            editor.commit();
        }
    }

    @Override
    public void logPageView() {
        try {
            // Obtain the shared Tracker instance.
            ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
            Tracker tracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
                    // Any exception here, including a failed cast or a null tracker, is caught and
                    // only logged at debug level.
                    tracker.setScreenName(TAG);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch(Exception e){
            Log.d(TAG, "error: logPageView str 708");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id extra names a notification to dismiss. It is cancelled on every resume for as
        // long as that intent stays current.
        if (getIntent().hasExtra("id")){
            cancelNotification(this, getIntent().getIntExtra("id", 0));
        }
    }

    public void cancelNotification(Context ctx,int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        // If getSystemService returns null, nothing is cancelled.
        if (nMgr != null) {
            nMgr.cancel(notifyId);
        }
    }

    @Override
    public void singIn() {
        presenter.signIn();
    }

    @Override
    public void logOut() {
        presenter.logOut();
    }

    @Override
    public void openLobby() {
        resolvePromoCode();
        // NEW_TASK | CLEAR_TASK ask Android to start the lobby in a fresh task with the current
        // one cleared, so this screen is not left beneath it. resolvePromoCode runs before the
        // switch.
        switchActivityFlag(LobbyActivity.class,
                Collections.singletonList(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                "LAUNCHED_FROM_LAUNCHER", true);
    }

    @Override
    public void showError() {
        Alerts.showConnectionError(this);
        // The exception is never thrown. It only carries a message for IOUtils.log.
        Exception ex = new Exception("Error connecting! (no data)");
        IOUtils.log(TAG, ex);
    }

    @Override
    public void showBadVersion() {
        Alerts.showBadVersionError(this);
        Exception ex = new Exception("Version too low!");
        IOUtils.log(TAG, ex);
    }

    @Override
    public void showUnverified() {
        UnverifiedDialogFragment.newInstance().show(getSupportFragmentManager(), UNVERIFIED_DIALOG_TAG);
    }

    @Override
    public void hideUnverified() {
        // Expects the dialog added by showUnverified under the same tag to still be attached.
        DialogFragment dialogFragment = (DialogFragment)
                getSupportFragmentManager().findFragmentByTag(UNVERIFIED_DIALOG_TAG);
        dialogFragment.dismiss();
    }

    @Override
    public void showOverDeviceLimit() {
        OverLimitDialogFragment dialogFragment = OverLimitDialogFragment.newInstance(
                R.string.oops,
                R.string.youve_reached_maximum_of_5_devices,
                R.string.ok);
        // commitNow adds the dialog synchronously instead of queueing the transaction.
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, OVER_LIMIT_DEVICES_TAG)
                .commitNow();
    }

    @Override
    public void showOverUserLimit() {
        OverLimitDialogFragment dialogFragment = OverLimitDialogFragment.newInstance(
                R.string.oops,
                R.string.youv_reached_maximum_of_5_users,
                R.string.ok);
        // Uses the same tag as the device-limit dialog, so the two dialogs share one tag in the
        // fragment manager.
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, OVER_LIMIT_DEVICES_TAG)
                .commitNow();
    }

    @Override
    public void showProgress(float progress) {
        // Progress arrives as a fraction and is scaled to an int. For example, 0.456f becomes 45.6
        // and truncates to 45.
        progressBar.setProgress((int)(progress * 100.0f));
    }

    @Override
    public void showProgressText(float progress, String message) {
        progressBar.setProgress((int)(progress * 100.0f));
        // The bar and the text are updated together from one presenter call.
        text.setText(message);
    }

    @Override
    public void onOkClick() {
        // OK on the dialog ends the whole process with exit status 0.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's teardown runs after the base class has finished its own onDestroy.
        presenter.onDestroy();
    }
}

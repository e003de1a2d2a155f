/*
 * Shows a menu of four legal documents over the bar background image from the initialize data, and
 * sends each choice to LegalWebviewActivity with a LegalSection value under
 * BUNDLE_KEY_LEGAL_SECTION. onCreate inflates the layout first. If Initialize.get(true) returns
 * null it redirects to LaunchActivity; otherwise it runs afterCreate, which reads that data. Back
 * navigation, from the hardware key or the View overload, goes to SettingsActivity.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LegalStuffActivity extends SlotsActivity {
    /**
     * TAG is also the analytics screen name that logPageView sends.
     */
    private static final String TAG = "LegalStuffActivity";

    @Override
    public void onBackPressed() {
        // Back always opens SettingsActivity, whichever screen opened this one.
        switchActivity(SettingsActivity.class);
    }

    /**
     * Has the public void (View) shape that android:onClick handlers need, so a layout button can
     * reuse the back navigation.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void logPageView() {
        // Sends one screen-view hit, labelled with TAG, through the application's APP_TRACKER.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        ImageView legal_background = (ImageView) findViewById(R.id.legal_background);
        String bar_background = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        // The background is the server's bar background path, turned into a URL by getImageUrl and
        // loaded into legal_background.
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(bar_background)).getImage(legal_background);

        final View mainHolder = findViewById(R.id.main_holder);
        // The resize is posted so it runs after the first layout pass, once the holder and its
        // container have sizes; in onCreate they are still unmeasured.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        // Each button background gets a pressed tint and a click action; null is passed because
        // the open methods ignore their View argument.
        IOUtils.setPressableTintState(this, findViewById(R.id.legal_sweepstakes_button_background), new Runnable() {
            @Override
            public void run() {
                openRules(null);
            }
        });

        IOUtils.setPressableTintState(this, findViewById(R.id.legal_terms_button_background), new Runnable() {
            @Override
            public void run() {
                openTerms(null);
            }
        });

        IOUtils.setPressableTintState(this, findViewById(R.id.legal_privacy_button_background), new Runnable() {
            @Override
            public void run() {
                openPrivacy(null);
            }
        });

        IOUtils.setPressableTintState(this, findViewById(R.id.legal_eula_button_background), new Runnable() {
            @Override
            public void run() {
                openEULA(null);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the branch so that findViewById in afterCreate finds the
        // views.
        setContentView(R.layout.activity_legal_stuff);

        // A null Initialize means the app data is not loaded, so the user goes to LaunchActivity
        // and afterCreate, which reads that data, is skipped.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    /**
     * Each open method puts its LegalSection as a serializable extra, and LegalWebviewActivity
     * switches on that value to choose the URL.
     */
    public void openRules(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION,
                LegalWebviewActivity.LegalSection.RULES);
    }

    public void openTerms(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION,
                LegalWebviewActivity.LegalSection.TERMS);
    }

    public void openPrivacy(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION,
                LegalWebviewActivity.LegalSection.PRIVACY);
    }

    public void openEULA(View view) {
        switchActivity(LegalWebviewActivity.class,
                LegalWebviewActivity.BUNDLE_KEY_LEGAL_SECTION,
                LegalWebviewActivity.LegalSection.EULA);
    }
}

/*
 * Shows a web page in a WebView under a title, with the URL and title passed as intent extras
 * under the two BUNDLE_KEY constants. onCreate sends the user to the launch screen when initialize
 * data is missing; otherwise afterCreate fits the layout, sets up the WebView and loads the URL.
 * Both back paths lead to the lobby.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

/**
 * Shows a hotspot page with its title in a web view
 */
public class HotSpotWebViewActivity extends SlotsActivity {

    /**
     * Callers put the title and URL into the starting intent under these keys.
     */
    public static final String BUNDLE_KEY_HOTSPOT_TITLE = "BUNDLE_KEY_HOTSPOT_TITLE";
    public static final String BUNDLE_KEY_HOTSPOT_URL = "BUNDLE_KEY_HOTSPOT_URL";
    private static final String TAG = "HotSpotWebViewActivity";


    //------------------------------------------------------
    // Public Functions
    //------------------------------------------------------

    public void onBackPressed() {
        // Replaces the default back behaviour by going straight to the lobby.
        switchActivity(LobbyActivity.class);
    }

    /**
     * Overload that takes a view, so a layout click handler can trigger the same back navigation.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    //------------------------------------------------------
    // App Specific Functions
    //------------------------------------------------------


    /**
     * Log page views to send to google analytics
     * send to google analytics
     */
    @Override
    public void logPageView() {
        // Get tracker.
        final Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        // Choose Size
        final View mainHolder = findViewById(R.id.main_holder);
        // Posted so fitting runs after the holder has been laid out.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        WebView webView = (WebView) findViewById(R.id.hotspot_web_view);

        // Together with the wide viewport setting, pages load zoomed out to fit the view's width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Keep link navigation inside the web view
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same view instead of opening another app.
                view.loadUrl(url);
                return false;
            }
        });

        ((AutoResizeTextView) findViewById(R.id.hotspot_title)).setText(getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_TITLE));
        // Loads whatever URL the caller put in the intent; the title above comes the same way.
        webView.loadUrl(getIntent().getStringExtra(BUNDLE_KEY_HOTSPOT_URL));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_webview);

        // Without initialize data the screen sends the user to the launch screen and skips
        // afterCreate.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }


    }
}

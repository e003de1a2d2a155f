/*
 * Shows one legal document in a WebView. The URL comes from the initialize messages, chosen by the
 * LegalSection extra that LegalStuffActivity stores under BUNDLE_KEY_LEGAL_SECTION. onCreate sets
 * the layout, then redirects to LaunchActivity when no Initialize data is loaded. Links tapped in
 * the page open in the same WebView, and back returns to LegalStuffActivity.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.Messages;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LegalWebviewActivity extends SlotsActivity {
    private static final String TAG = "LegalWebviewActivity";

    /**
     * Sent through the Intent and read back with getSerializableExtra; enum constants are
     * serializable in any case.
     */
    public enum LegalSection implements Serializable {
        RULES,
        TERMS,
        PRIVACY,
        EULA
    }

    @Override
    public void onBackPressed() {
        switchActivity(LegalStuffActivity.class);
    }

    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void afterCreate() {
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        Messages messages = Initialize.get(true).getData().getMessages();
        WebView webView = (WebView) findViewById(R.id.legal_web_view);
        // Overview mode together with a wide viewport lays the page out at its declared width and
        // zooms out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Loading the new URL here and returning true keeps link navigation inside this WebView,
        // so links do not open in an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                view.loadUrl(newUrl);
                return true;
            }
        });


        // Callers must put a LegalSection under BUNDLE_KEY_LEGAL_SECTION, because switching on a
        // missing (null) value throws. Each of the four constants maps to one URL getter on
        // Messages.
        switch ((LegalSection) getIntent().getSerializableExtra(BUNDLE_KEY_LEGAL_SECTION)) {
            case PRIVACY:
                webView.loadUrl(messages.getPrivacyURL());
                break;
            case EULA:
                webView.loadUrl(messages.getEulaURL());
                break;
            case RULES:
                webView.loadUrl(messages.getRulesURL());
                break;
            case TERMS:
                webView.loadUrl(messages.getTermsURL());
                break;
        }
    }

    /**
     * The Intent extra key that LegalStuffActivity writes the chosen section under.
     */
    public static final String BUNDLE_KEY_LEGAL_SECTION = "BUNDLE_KEY_LEGAL_SECTION";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_webview);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }
}

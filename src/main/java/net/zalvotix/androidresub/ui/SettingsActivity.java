/*
 * Runs the settings screen, reading client data and user state from Initialize. onCreate shows the
 * version text, then either sends the user to LaunchActivity when no Initialize exists or calls
 * afterCreate. afterCreate loads the background, shows only the social links that have an account
 * name, sets the support identifiers and wires the tinted buttons. The toggle handlers change
 * Initialize or send the new notification settings through ChangeSettings on a background task,
 * with a blocking dialog shown while it runs. Both back navigation and returnToLobby lead to
 * LobbyActivity.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.ChangeSettings;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class SettingsActivity extends SlotsActivity {


    private static final String TAG = "SettingsActivity";
    private static final String PROD_FLAVOR = "prod";
    private static final String RELEAE_TYPE = "release";
    private static final String DEBUG_TYPE = "debug";
    public static final String PREF_KEY_SOUND_EFFECTS = "_sound_effects_";

    private boolean isReleaseBuild() {
        return true;
    }

    private AnalyticsProvider analyticsProvider;

    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }

    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication)this.getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        // Where path is a String representing the screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Redraws only the sound-effects button, picking the on or off drawable from the flag stored
     * in Initialize. The notification toggles call it too, but it does not read their state.
     */
    private void updateButtons() {
        Initialize initialize = Initialize.get(true);
        ((Button) findViewById(R.id.settings_sound_effects)).setBackgroundResource(initialize.isSoundEffectsEnabled() ?
                R.drawable.alert_on :
                R.drawable.alert_off);
    }

    /**
     * Must run only once Initialize exists, because every step calls
     * Initialize.get(true).getData() without a null check.
     */
    public void afterCreate() {
        updateButtons();

        final View mainHolder = findViewById(R.id.main_holder);
        // setup header items after view is loaded
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        // Load the page background image.
        final ImageView backgroundImageView = (ImageView) findViewById(R.id.settings_background);
        // The settings screen reuses the bar background image, passed through getImageUrl before
        // it goes to the loader.
        String backgroundImageUrl = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        backgroundImageUrl = getImageUrl(backgroundImageUrl);
        ImageLoader.create(getApplicationContext()).getItemByUrl(backgroundImageUrl).getImage(backgroundImageView);



        // only show facebook link if there's a fb page associated with the client
        if (Initialize.get(true).getData().getMessages().getFacebookUser() != null
                && !Initialize.get(true).getData().getMessages().getFacebookUser().trim().equals("")) {
            // The link and its spacer are shown together, so a hidden link leaves no gap. A name
            // that is null, empty or only whitespace leaves both hidden.
            findViewById(R.id.settings_facebook_link).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_facebook_link_spacer).setVisibility(View.VISIBLE);
        }

        // only show twitter link if there's a twitter page associated with the client
        if (Initialize.get(true).getData().getMessages().getTwitterUser() != null
                && !Initialize.get(true).getData().getMessages().getTwitterUser().trim().equals("")) {
            findViewById(R.id.settings_twitter_link).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_twitter_link_spacer).setVisibility(View.VISIBLE);

        }

        // only show youtube link if there's a youtube account associated with the client
        if (Initialize.get(true).getData().getMessages().getYoutubeUser() != null
                && !Initialize.get(true).getData().getMessages().getYoutubeUser().trim().equals("")) {
            findViewById(R.id.settings_youtube_link).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_youtube_link_spacer).setVisibility(View.VISIBLE);
        }

        // set Helpshift identifiers to match the game user
        setHelpshiftIdentifiers();

        // setup pressed tint states for buttons
        IOUtils.setPressableTintState(this, findViewById(R.id.settings_how_it_works_button_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
                openHowItWorks(null);
            }
        });
        IOUtils.setPressableTintState(this, findViewById(R.id.settings_contact_us_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
                openContactUs(null);
            }
        });

        IOUtils.setPressableTintState(this, findViewById(R.id.settings_faqs_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
                openFAQ(null);
            }
        });


        IOUtils.setPressableTintState(this, findViewById(R.id.settings_legal_stuff_background), new Runnable() {
            @Override
            public void run() {
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.all_buttons);
                openLegalStuff(null);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The version suffix is appended only when isReleaseBuild reports false; otherwise the
        // version string gets an empty suffix.
        boolean isRelease = isReleaseBuild();

        setContentView(R.layout.activity_settings);
        analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());

        String extraText = "";

        if (!isRelease) {
            extraText = " release prodNew";
        }

        AutoResizeTextView buildVersionText = (AutoResizeTextView) findViewById(R.id.buildVersionGame);
        // The version string resource takes a numeric build value and the suffix as its two format
        // arguments.
        buildVersionText.setText(getString(R.string.version, 202195300, extraText));

        Initialize initialize = Initialize.get(true);
        // The version text is set before this check, so it is filled in even when the screen
        // leaves at once for LaunchActivity.
        if (initialize == null) {
            switchActivity(LaunchActivity.class);
            return;
        } else {
            afterCreate();
        }
    }


    public void openWinners(View view) {
        switchActivity(RecentWinnersActivity.class);
    }

    @Override
    public void returnToLobby(View view) {
            switchActivity(LobbyActivity.class);
    }

    public void openFAQ(View view) {
       // Opens the support library's FAQ screen with this activity as its host.
       Support.showFAQs(this);
    }

    public void openHowItWorks(View view) {
        switchActivity(HowItWorksActivity.class);
    }

    public void openLegalStuff(View view) {
        switchActivity(LegalStuffActivity.class);
    }


    public void openFacebook(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://page/1000000000000000"));
        PackageManager packageManager = getPackageManager();
        // fall back to the web page when no app can open the fb:// link
        if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            intent.setData(Uri.parse("https://www.facebook.com/pages/Example-Game/1000000000000000"));
        }
        // A second check runs after any fallback, so startActivity is skipped when nothing can
        // open even the web link.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }

    public void openTwitter(View view) {
        Intent intent;
        try {
            // get the Twitter app if possible
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + Initialize.get(true).getData().getMessages().getTwitterUser()));
            // NEW_TASK is added only on the app path; the browser intent is started without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            // no Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + Initialize.get(true).getData().getMessages().getTwitterUser()));
        }
        startActivity(intent);
    }

    public void openYoutube(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/user/" + Initialize.get(true).getData().getMessages().getYoutubeUser())));
    }

    public void openInstagram(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplegame/")));
    }

    public void toggleSoundEffects(View view) {
        Initialize initialize = Initialize.get(true);
        // Flips the stored sound-effects flag, then redraws the button so it matches the new
        // value.
        initialize.setSoundEffectsEnabled(!initialize.isSoundEffectsEnabled());
        updateButtons();
    }

    public void toggleNotifications(View view) {
        // The user is read on the UI thread before the task starts, and the background call uses
        // this snapshot.
        final User user = Initialize.get(true).getUser();
        final ProgressDialog dialog = ProgressDialog.show(
                SettingsActivity.this,
                getString(R.string.settings_alert_title_saving),
                getString(R.string.settings_alert_body_saving),
                true,
                false);
        final SettingsActivity act = this;
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {

                // Sends the inverted account-notification opt-out and leaves the daily-drawing
                // opt-out unchanged. The registration id comes from app preferences, with an empty
                // default when none is stored.
                ChangeSettings.changeSettings((Activity) act,
                        !user.isAccountNotificationOptOut(),
                        user.isDailyDrawingNotificationOptOut(),
                        ZalvoTixApplication.APP.getAppPreferences().getString("registration_id", "")
                );

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Once the screen is destroyed, dismissing the dialog or touching views is skipped.
                if (!isDestroyed()) {
                    dialog.dismiss();
                    updateButtons();
                }
            }
        }.execute();
    }

    public void toggleDailyPrize(View view) {

        // Returns without a dialog or server call when no user is available.
        User user = theUser();
        if (user == null)
            return;

        // The analytics event describes the state after the toggle. For example, a user who is not
        // opted out is being unsubscribed, so the unsubscribed event is sent.
        if (!user.isDailyDrawingNotificationOptOut()) {
            analyticsProvider.setUserPushNotificationUnsubscribed();
        } else {
            analyticsProvider.setUserPushNotificationSubscribed();
        }

        final ProgressDialog dialog = ProgressDialog.show(
                SettingsActivity.this,
                getString(R.string.settings_alert_title_saving),
                getString(R.string.settings_alert_body_saving),
                true,
                false);
        final SettingsActivity act = this;
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {
                // Unlike toggleNotifications, the user is fetched again on the background thread
                // just before the call.
                User user = Initialize.get(true).getUser();
                // Keeps the account-notification opt-out and inverts only the daily-drawing
                // opt-out.
                ChangeSettings.changeSettings((Activity) act, user.isAccountNotificationOptOut(),
                        !user.isDailyDrawingNotificationOptOut(),
                        ZalvoTixApplication.APP.getAppPreferences().getString("registration_id", "")
                );

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips dismissing the dialog and touching views once the activity is destroyed,
                // for the same reason as in toggleNotifications.
                if (!isDestroyed()) {
                    dialog.dismiss();
                    updateButtons();
                }
            }
        }.execute();
    }
}

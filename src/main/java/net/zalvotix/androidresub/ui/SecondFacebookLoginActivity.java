/*
 * Shows a Facebook connect prompt and acts as the FacebookContract view for a FacebookPresenter.
 * onCreate redirects to LaunchActivity when Initialize data is missing; otherwise it fits the
 * welcome image and loads the connect-friends button graphic into it. initPresenter assembles the
 * presenter from app preferences, a Firebase wrapper and a reward confirmation assistant.
 * facebookLogin optionally logs an analytics event and then hands the login to the presenter,
 * while back, skip and close all lead to the lobby.
 */
package net.zalvotix.androidresub.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.source.local.LocalDataSource;
import net.zalvotix.androidresub.facebook.FacebookContract;
import net.zalvotix.androidresub.facebook.FacebookPresenter;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.fragments.RewardConfirmationAssistant;
import net.zalvotix.androidresub.util.LayoutUtils;

import org.joda.time.LocalDateTime;

public class SecondFacebookLoginActivity extends SlotsActivity<FacebookContract.Presenter> implements FacebookContract.View {
    private static final String TAG = "2FacebookLoginActivity";
    /**
     * Intent extra key for a login type.
     */
    public static final String BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE";

    /**
     * Serializable, so its values can be carried as Serializable extras.
     */
    public enum FacebookLoginTypes implements Serializable {
        UNLOCK, WELCOME, CONNECT_FRIENDS
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("2FacebookLoginActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_facebook_login);

        // Returns before any view work, since the code below reads Initialize data.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
            return;
        }

        final ImageView fconnectWelcomeText = (ImageView) findViewById(R.id.fconnect_welcome_text);
        fconnectWelcomeText.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(fconnectWelcomeText);
            }
        });

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
            return;
        }

        // The button image URL is built from the content endpoint; the loader is given an id
        // derived from the URL without its folders, the URL itself and a plain id, chained in that
        // order.
        String imageUrl = Client.getImageURL(Initialize.get(true).getData().getContentEndpoint(), Initialize.image_fb_connect_friends_button);

        ImageLoader.create(getApplicationContext())
                .getItemById(Client.removeFolders(imageUrl), "fb_connect_friends_button")
                .getItemByUrl(imageUrl)
                .getItemById("fb_connect_friends_button")
                .getImage(fconnectWelcomeText);
    }

    public void onBackPressed(View view) {
        onBackPressed();
    }
    public void skipLogin(View view) {
        switchActivity(LobbyActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Plays the launch sound each time the activity becomes visible.
        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.slotlaunch);
    }

    @Override
    protected FacebookContract.Presenter initPresenter() {
        // inAnalytics, setAccountTask and cognitoAuthTask are not declared in this class and are
        // passed to the presenter as they are.
        SharedPreferences prefs = ZalvoTixApplication.APP.getAppPreferences();
        LocalDataSource localDataSource = new LocalDataSource(prefs);
        FirebaseWrapper firebaseWrapper = FirebaseWrapper.get(this);
        RewardConfirmationAssistant confirmationAssistant = RewardConfirmationAssistant.getInstance(
                InstrumentedUtil.getApi(this),
                firebaseWrapper
        );

        return new FacebookPresenter(
                inAnalytics,
                localDataSource,
                confirmationAssistant,
                setAccountTask,
                cognitoAuthTask
        );
    }

    public void facebookLogin(View view) {
        // The event is sent only when Initialize.trackAndroid() is true and carries the current
        // local time as a string.
        if (Initialize.trackAndroid()) {
            FirebaseWrapper
                    .get(this)
                    .track("secFcbLgAct", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        presenter.logInWithMobile(false);
    }

    @Override
    public void close() {
        switchActivity(LobbyActivity.class);
    }
}

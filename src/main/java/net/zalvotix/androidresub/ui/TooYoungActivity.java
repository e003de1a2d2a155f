package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.LayoutUtils;

/**
 * Screen with a background, a link to the rules page, and a way back to the payment type screen
 * for the same game.
 */
public class TooYoungActivity extends BaseClaimPrizeActivity {


    private static final String TAG = "TooYoungActivity";

    /**
     * Requires Initialize.get(true) to be non-null.
     */
    public void afterCreate() {

        // Load the page background image.
        ImageView backgroundImageView = (ImageView) findViewById(R.id.too_young_background);
        String backgroundImageUrl = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        backgroundImageUrl = getImageUrl(backgroundImageUrl);
        ImageLoader.create(getApplicationContext()).getItemByUrl(backgroundImageUrl).getImage(backgroundImageView);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_too_young);

        final View mainHolder = findViewById(R.id.main_holder);
        // setup header items after view is loaded
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });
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

    public void goToRules(View view) {
        switchActivity(LegalStuffActivity.class);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_too_young, menu);
        return true;
    }

    public void returnToPaymentType(View view) {
        // Passes gameId so the payment type screen reopens for the same game.
        switchActivity(PrizePaymentTypeActivity.class, "_game_id_", gameId);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the payment type screen, not the previous activity.
        returnToPaymentType(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Pages through how-it-works entries from the initialize data; each entry is a String array with
 * an image URL at [0] and a title at [1]. afterCreate builds a row of paging dots with spacers
 * between them, so the dot for page index is child index * 2. update, which runs on every resume,
 * marks that dot active, loads the title and image, and hides the previous and next buttons at the
 * ends. previous and next set the current dot back to inactive before changing index. Back
 * navigation depends on the Senders value in the intent.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

/**
 * Explains how the Game Works by paging through titled images
 */
public class HowItWorksActivity extends SlotsActivity {

    /**
     * Intent extra key holding a Senders value that decides where back navigation goes.
     */
    public static final String BUNDLE_KEY_SENDER = "BUNDLE_KEY_SENDER";
    private static final String TAG = "HowItWorksActivity";
    /**
     * Zero-based current page; previous and next keep it between 0 and the last entry.
     */
    int index = 0;
    /**
     * Holds dots and spacers in turn; page index maps to child index * 2.
     */
    private LinearLayout pagingDotsHolder;

    //------------------------------------------------------
    // Public Functions
    //------------------------------------------------------


    public void onBackPressed() {

        // MY_ENTRIES and MY_ACCOUNT return to the lobby with the entries flag true, LOBBY returns
        // with it false, and a missing extra leads to SettingsActivity.
        Senders senderType = (Senders) getIntent().getSerializableExtra(BUNDLE_KEY_SENDER);
        if (senderType !=null && (senderType.equals(Senders.MY_ENTRIES) || senderType.equals(Senders.MY_ACCOUNT) || senderType.equals(Senders.LOBBY))) {
            switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", !senderType.equals(Senders.LOBBY));
        } else {
            switchActivity(SettingsActivity.class);
        }
    }

    /**
     * Log page views to send to google analytics
     * send to google analytics
     */
    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Overload that takes a view, for layout click handlers.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        // The view event is logged before the initialize check, so it is logged even when the user
        // is sent to the launch screen.
        InstrumentedUtil.trackLeanplum("HowItWorks_View");

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }

    }

    //------------------------------------------------------
    // App Specific Functions
    //------------------------------------------------------

    public void afterCreate() {
        // Choose Size
        final View holder = findViewById(R.id.main_holder);
        // Posted so fitting runs after the holder has been laid out.
        holder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(holder);
            }
        });


        ImageView background = (ImageView) findViewById(R.id.how_it_works_background);
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).getImage(background);

        pagingDotsHolder = (LinearLayout) findViewById(R.id.hiw_paging_dots_holder);

        // Entry count as a float, used for the loop bound and the weights.
        final float divisor = (float) Initialize.get(true).getData().getHiwImages().size();

        for (int i = 0; i < divisor; ++i) {

            ImageView dot = new ImageView(this);

            // Every dot starts inactive; update marks the current one active.
            ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage(dot);

            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            // Added before its params are changed, because getLayoutParams() is only LinearLayout
            // params once the view is in the LinearLayout.
            pagingDotsHolder.addView(dot);

            ((LinearLayout.LayoutParams) dot.getLayoutParams()).weight = 1.0f / (2.0f + divisor);
            ((LinearLayout.LayoutParams) dot.getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams) dot.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

            // No spacer after the last dot. Example with 3 entries: dot, spacer, dot, spacer, dot,
            // with dot weights 1/5 and spacer weights 1/23.
            if (i < Initialize.get(true).getData().getHiwImages().size() - 1) {
                View spacer = new View(this);
                pagingDotsHolder.addView(spacer);
                ((LinearLayout.LayoutParams) spacer.getLayoutParams()).weight = 1.0f / (20.0f + divisor);
                ((LinearLayout.LayoutParams) spacer.getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams) spacer.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    protected void onResume() {
        // update runs after onCreate on first show and on every return, so the active dot, title
        // and image are redrawn.
        super.onResume();
        update();
    }

    @Override
    protected void onStop() {
        // Logs the close event only when the activity is finishing, not when it is just sent to
        // the background.
        if (isFinishing()) {
            InstrumentedUtil.trackLeanplum("HowItWorks_X");
        }

        super.onStop();
    }

    void update() {
        // Skips the spacers: page 2 is child 4.
        int position = index * 2;

        ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_active).getImage((ImageView) pagingDotsHolder.getChildAt(position));

        AutoResizeTextView title = (AutoResizeTextView) findViewById(R.id.hiw_title);

        // Both the title and image loads are skipped when there are no entries.
        if (title != null && Initialize.get(true).getData().getHiwImages().size() != 0) {
            title.setText(Initialize.get(true).getData().getHiwImages().get(index)[1]);
        }

        if (Initialize.get(true).getData().getHiwImages().size() != 0) {
            ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(Initialize.get(true).getData().getHiwImages().get(index)[0])).getImage((ImageView) findViewById(R.id.hiw_image));
        }

        // Both buttons are shown first and then hidden at the ends. With 3 entries, page 0 hides
        // previous and page 2 hides next; with 1 entry both are hidden.
        findViewById(R.id.hiw_previous).setVisibility(View.VISIBLE);
        findViewById(R.id.hiw_next).setVisibility(View.VISIBLE);

        if (index <= 0) {
            findViewById(R.id.hiw_previous).setVisibility(View.INVISIBLE);
        }

        // With no entries, size - 1 is -1, so next is hidden as well.
        if (index >= Initialize.get(true).getData().getHiwImages().size() - 1) {
            findViewById(R.id.hiw_next).setVisibility(View.INVISIBLE);
        }
    }

    public void previous(View view) {
        int position = index * 2;

        // The leaving page's dot goes back to inactive before index changes.
        ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage((ImageView) pagingDotsHolder.getChildAt(position));

        // Clamped at 0, so pressing on the first page redraws the same page.
        index = Math.max(index - 1, 0);

        update();
    }

    public void next(View view) {
        int position = index * 2;

        // The leaving page's dot goes back to inactive before index moves.
        ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.hero_inactive).getImage((ImageView) pagingDotsHolder.getChildAt(position));

        // Clamped at the last entry, so pressing on the last page redraws the same page.
        index = Math.min(index + 1, Initialize.get(true).getData().getHiwImages().size() - 1);

        update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.how_it_works, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen that opened this one, passed under BUNDLE_KEY_SENDER and read in onBackPressed.
     */
    public enum Senders implements Serializable {
        MY_ENTRIES, LOBBY, MY_ACCOUNT
    }
}

/*
 * Shows the recent winners list nine at a time in fixed slots with previous and next paging.
 * onCreate sets the layout, fits the main holder and loads the background image. onResume reloads
 * the list from Initialize and calls refreshWinners, which sorts the list, sets arrow visibility
 * and fills each slot for the current page. The previous and next handlers change the page within
 * its limits and refresh again. Each avatar first shows a guest placeholder and is replaced by a
 * Facebook picture loaded on a worker thread when the winner has a Facebook id.
 */
package net.zalvotix.androidresub.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.RecentWinner;
import net.zalvotix.androidresub.util.LayoutUtils;

public class RecentWinnersActivity extends SlotsActivity {
    private static final String TAG = "RecentWinnersActivity";

    /**
     * Assigned on every resume; refreshWinners sorts this list object in place.
     */
    List<RecentWinner> winners;

    /**
     * Zero-based page index; page n covers list indices 9n to 9n+8.
     */
    protected int page = 0;

    /**
     * Slot views for one page; the count of nine must match the 9 used in refreshWinners,
     * previousWinners and nextWinners.
     */
    int[] winnerViews = new int[] {
            R.id.winner_view1,
            R.id.winner_view2,
            R.id.winner_view3,
            R.id.winner_view4,
            R.id.winner_view5,
            R.id.winner_view6,
            R.id.winner_view7,
            R.id.winner_view8,
            R.id.winner_view9
    };

    public void afterCreate() {
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        ImageView winnersBackground = (ImageView) findViewById(R.id.winners_background);
        String imageUrl = getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background());
        ImageLoader.create(getApplicationContext()).getItemByUrl(imageUrl).getImage(winnersBackground);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_winners);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        }
        else {
            afterCreate();
        }
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName("RecentWinnersActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void refreshWinners() {
        // Compares rhs against lhs, so the list ends up in descending getDate() order, with later
        // values first.
        Collections.sort(winners, new Comparator<RecentWinner>() {
            @Override
            public int compare(RecentWinner lhs, RecentWinner rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        if (page == 0)
            findViewById(R.id.winners_previous).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.winners_previous).setVisibility(View.VISIBLE);

        // index of the last page that holds any winners (0 when the list is empty)
        if (page == (winners.size() - 1) / 9)
            findViewById(R.id.winners_next).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.winners_next).setVisibility(View.VISIBLE);

        // Slot i shows index page*9+i; with 20 winners, page 2 fills slots 0 and 1 (indices 18 and
        // 19) and hides the other seven.
        for (int i = 0; i < 9; i++) {
            View subViewHolder = findViewById(winnerViews[i]);

            if (page * 9 + i < winners.size()) {
                RecentWinner winner = winners.get(page * 9 + i);

                ((TextView) subViewHolder.findViewWithTag("winnername")).setText(winner.getName());
                ((TextView) subViewHolder.findViewWithTag("winnerdate")).setText(winner.getDate());
                ((TextView) subViewHolder.findViewWithTag("winnerplace")).setText(winner.getLocation());
                ((TextView) subViewHolder.findViewWithTag("winneramount")).setText(String.format("$%d.00", winner.getAmount()));

                // The placeholder is set first so a slot reused from the previous page does not
                // keep the old winner's picture while the Facebook image loads.
                ImageLoader.create(getApplicationContext()).getItemByUrlResourceId(R.drawable.account_pic_guest)
                        .getImage((ImageView) subViewHolder.findViewWithTag("winnerimage"));
                if (winner.getFacebookid() != null) {
                    backgroundLoadFacebookImage((ImageView) subViewHolder.findViewWithTag("winnerimage"), winner.getFacebookid());
                }

                subViewHolder.setVisibility(View.VISIBLE);
            }
            else {
                subViewHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fetches the picture off the UI thread and sets the bitmap on the UI thread in onPostExecute.
     */
    protected void backgroundLoadFacebookImage(final ImageView imageView, String facebookid) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return Facebook.getFacebookPicture(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }.execute(facebookid);
    }

    public void previousWinners(View view) {
        // Clamped at 0, so pressing previous on the first page just refreshes.
        page = Math.max(0, page - 1);

        refreshWinners();
    }

    public void nextWinners(View view) {
        // Clamped at the last page; with 9 winners (9-1)/9 is 0, so next stays on page 0.
        page = Math.min((winners.size() - 1) / 9, page + 1);

        refreshWinners();
    }

    private void afterResume() {
        // Re-read on each resume, so the list follows the current Initialize data.
        winners = Initialize.get(true).getData().getRecentWinners();

        refreshWinners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same guard as onCreate, because afterResume reads Initialize data directly.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        }
        else {
            afterResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recent_winners, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and does nothing; other items go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to SettingsActivity.
        switchActivity(SettingsActivity.class);
    }
}

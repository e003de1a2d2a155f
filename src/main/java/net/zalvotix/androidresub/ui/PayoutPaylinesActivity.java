/*
 * Shows the paylines page of a game's payout screens, which comes after the wilds page and before
 * the rules page. onCreate sends the user to LaunchActivity when Initialize data is absent;
 * otherwise afterCreate resolves the game from the "_game_id_" extra. It then loads the bar
 * background and the game's main icon, and sets the holder visible once the icon load finishes.
 * Each navigation passes the "bitmaps" extra and the game id forward unchanged, so every page in
 * the sequence works from the same symbol map.
 */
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
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutPaylinesActivity extends SlotsActivity {
  private static final String TAG = "PayoutPaylinesActivity";

  Game game;

  /**
   * Needs Initialize data to be present, which onCreate checks before calling it; game is assigned
   * here, and every navigation method depends on it.
   */
  public void afterCreate() {
    game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra("_game_id_"));

    final View holder = findViewById(R.id.main_holder);

    final ImageView background = (ImageView) findViewById(R.id.payout_paylines_background);
    final ImageView gameIcon = (ImageView) findViewById(R.id.game_icon);

    ImageLoader.create(getApplicationContext())
        .getItemByUrl(
            this.getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
        .getImage(background);

    ImageLoader.create(getApplicationContext())
        .getItemByUrl(Client.getImageURL(game.getImageUrls().getMainIcon()))
        .getImage((ImageView) gameIcon, new ImageLoaderCallback() {
          @Override
          public void callback(boolean success) {
            complete();
          }

          private void complete() {
            holder.setVisibility(View.VISIBLE);
          }
        });

    // Games with no intro image have the extra dot and its spacer set to GONE, so neither takes
    // any space in the layout.
    if (game.getIntro() == null) {
      findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
      findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
    }

    // Deferred until after layout so the holder's measured size is available for the fixed-ratio
    // fit.
    holder.post(new Runnable() {
      @Override
      public void run() {
        LayoutUtils
            .fitFixedRatioViewToContainer(holder);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payout_paylines);

    // Without Initialize data the game cannot be resolved, so control goes to LaunchActivity and
    // afterCreate is skipped.
    if (Initialize.get(true) == null) {
      switchActivity(LaunchActivity.class);
    } else {
      afterCreate();
    }
  }

  @Override
  public void logPageView() {
    // Reports a screen view to the app tracker, with TAG as the screen name.
    Tracker t =
        ((ZalvoTixApplication) getApplication()).getTracker(
            ZalvoTixApplication.TrackerName.APP_TRACKER);
    t.setScreenName(TAG);
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_payout, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    int id = item.getItemId();

    // noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed without doing anything; any other item is handled by the
      // superclass.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back always leads to the slot machine rather than to the previous payout page.
    returnToSlotMachine(null);
  }

  public void returnToSlotMachine(View v) {
    // Relies on game having been set by afterCreate.
    switchActivity(
        SlotMachineActivity.class, "_game_id_", game.getId(),
        "EXTRA_SUPRESS_INTRO_SONG", true);
  }

  public void previousPayout(View v) {
    switchActivity(
        PayoutWildsActivity.class, "bitmaps",
        getIntent().getSerializableExtra("bitmaps"),
        "_game_id_", game.getId());
    // Left-to-right slide for moving backward, the mirror of the rtl pair in nextPayout.
    overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
  }

  public void nextPayout(View v) {
    switchActivity(
        PayoutRulesActivity.class, "bitmaps",
        getIntent().getSerializableExtra("bitmaps"),
        "_game_id_", game.getId());
    // Rules is the next page after paylines in the sequence.
    overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
  }
}

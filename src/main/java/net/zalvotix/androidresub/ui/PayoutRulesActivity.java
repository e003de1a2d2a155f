/*
 * Shows the rules page, the last of a game's payout screens: it is reached from the paylines page
 * and offers only a way back or a return to the slot machine. Like the other payout pages, it
 * redirects to LaunchActivity when Initialize data is absent and otherwise builds itself in
 * afterCreate from the game named by the "_game_id_" extra. afterCreate fits the holder after
 * layout, then loads the bar background, the rules graphic and the game's main icon. The holder is
 * made visible when an icon load completes. The rules graphic is fitted to its container only
 * after it loads successfully.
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

public class PayoutRulesActivity extends SlotsActivity {
  private static final String TAG = "PayoutRulesActivity";

  Game game;

  public void afterCreate() {
    game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra("_game_id_"));

    // With no intro image, the extra dot and its spacer are set to GONE, as on the other payout
    // pages.
    if (game.getIntro() == null) {
      findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
      findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
    }

    final View holder = findViewById(R.id.main_holder);
    // Posted so the fixed-ratio fit uses the holder's measured size.
    holder.post(new Runnable() {
      @Override
      public void run() {
        LayoutUtils
            .fitFixedRatioViewToContainer(holder);
      }
    });


    final ImageView background = (ImageView) findViewById(R.id.payout_rules_background);
    final ImageView gameIcon = (ImageView) findViewById(R.id.game_icon);

    ImageLoader.create(getApplicationContext())
        .getItemByUrl(
            this.getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
        .getImage(background);

    final ImageView rulesImage = (ImageView) findViewById(R.id.payout_rules_image);
    // The id lookup (passed with "paytable_rules") and the URL built by getImageUrl both come from
    // the same "paytable_rules_image" graphic id in the Initialize data.
    ImageLoader.create(getApplicationContext())
        .getItemById(Initialize.get(true).getData().getGraphicById("paytable_rules_image"), "paytable_rules")
        .getItemByUrl(getImageUrl(Initialize.get(true).getData().getGraphicById("paytable_rules_image")))
        .getImage((ImageView) rulesImage, new ImageLoaderCallback() {
          @Override
          public void callback(boolean success) {
            // On failure the rules image view is left unfitted.
            if (success) {
              // Queued on the view, so the fit happens after this callback has returned rather
              // than inside it.
              rulesImage.post(new Runnable() {
                @Override
                public void run() {
                  LayoutUtils.fitImageViewToContainerNew(rulesImage);
                }
              });
            }
          }
        });

    ImageLoader.create(getApplicationContext())
        .getItemByUrl(Client.getImageURL(game.getImageUrls().getMainIcon()))
        .getImage((ImageView) gameIcon, new ImageLoaderCallback() {
          @Override
          public void callback(boolean success) {
            // Success is ignored, so the holder is shown whether or not the icon loaded.
            complete();
          }

          private void complete() {
            holder.setVisibility(View.VISIBLE);
          }
        });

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
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payout_rules);

    // Without Initialize data neither the game nor the graphics can be resolved, so control goes
    // to LaunchActivity and afterCreate is skipped.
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
      // The settings item is consumed without doing anything; any other item goes to the
      // superclass.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back always leads to the slot machine rather than to the paylines page.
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
        PayoutPaylinesActivity.class, "bitmaps",
        getIntent().getSerializableExtra("bitmaps"), "_game_id_",
        game.getId());
    // Left-to-right slide for moving backward through the payout pages.
    overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
  }
}

/*
 * Shows a game's intro image as the first page of its payout screens, drawn over the shared bar
 * background. onCreate looks up the game named by the "_game_id_" extra in the Initialize data. It
 * then defers layout fitting and the intro image load until the holder has been laid out, and sets
 * the holder visible once that load reports back, whether it succeeded or not. From here the user
 * either returns to the slot machine with the intro song suppressed, or moves on to PayoutActivity
 * with the "bitmaps" extra passed through unchanged.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutIntroActivity extends SlotsActivity {
  private static final String TAG = "PayoutIntroActivity";

  /**
   * Stays null when Initialize data is unavailable, because onCreate returns before the lookup;
   * returnToSlotMachine allows for that, while nextPayout calls getId on it directly and so needs
   * the lookup to have run.
   */
  Game game;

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
  public void onBackPressed() {
    returnToSlotMachine(null);
  }

  public void returnToSlotMachine(View v) {
    // With no game, the slot machine is started with a null game id rather than failing here.
    switchActivity(
        SlotMachineActivity.class, "_game_id_",
        (game != null) ? game.getId() : null, "EXTRA_SUPRESS_INTRO_SONG", true);
  }

  public void nextPayout(View v) {
    switchActivity(
        PayoutActivity.class, "bitmaps",
        getIntent().getSerializableExtra("bitmaps"), "_game_id_",
        game.getId());
    // Right-to-left slide for moving forward; the other payout pages use the ltr pair when going
    // back.
    overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payout_intro);


    ImageView background = (ImageView) findViewById(R.id.payout_background);
    // The whole chain is guarded because the Initialize data or its background entry may be
    // missing; a failure is only logged, and the screen carries on without a background.
    try {
      ImageLoader.create(getApplicationContext())
          .getItemByUrl(
              this.getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
          .getImage(background);
    }
    catch (Exception e) {
      IOUtils.log(TAG, e);
    }

    // Without Initialize data no game can be resolved, so the screen is left with just its layout
    // and whatever background loaded.
    if (Initialize.get(true) == null) return;

    game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra("_game_id_"));



    final View holder = findViewById(R.id.main_holder);

    // Posted so the fixed-ratio fit and the later image fit run after the holder has been
    // measured.
    holder.post(new Runnable() {
      @Override
      public void run() {
        LayoutUtils.fitFixedRatioViewToContainer(holder);
        ImageLoader.create(getApplicationContext())
            .getItemByUrl(Client.getImageURL(game.getIntro()))
            .getImage((ImageView) findViewById(R.id.payout_intro_image), new ImageLoaderCallback() {
              private void complete() {
                try {
                  ImageView intro = (ImageView) findViewById(R.id.payout_intro_image);
                  LayoutUtils.fitImageViewToContainerNew(intro);
                }
                catch (Exception e) {
                  IOUtils.log(TAG, "Exception fitting payout_intro_image to container (because it was null?)", e);
                }

                // Runs for both outcomes, so the holder is shown even when the intro image failed
                // to load or could not be fitted.
                holder.setVisibility(View.VISIBLE);
              }

              @Override
              public void callback(boolean success) {
                if (success) {
                  complete();
                }
                else {
                  // The failed URL is logged, but the page still proceeds to complete().
                  Log.e(TAG, "Error loading image: " + Client.getImageURL(game.getIntro()));

                  complete();
                }
              }
            });
      }
    });
  }
}

/*
 * Shows the wilds, bonus and free-spins page of a game's payout screens, which sits between
 * PayoutActivity and the paylines page. onCreate first takes the symbol-URL map from the "bitmaps"
 * extra. When Initialize data is present, afterCreate resolves the game from "_game_id_" and shows
 * only the sections that game has. It then loads the background, the game icon and the wild, free
 * and bonus symbol images from that map, and fills in the payout texts from the game's combo and
 * free-spin lists. The same "bitmaps" extra and game id are handed on to whichever page the user
 * moves to next.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PayoutWildsActivity extends SlotsActivity {
  private static final String TAG = "PayoutWildsActivity";

  Game game;
  /**
   * Maps a symbol key to an image URL; afterCreate reads "*" for the wild symbol, "+" for free
   * spins and "$" for bonus. onCreate replaces this empty map with the one carried in the intent.
   */
  private Map<String, String> bitmaps = new HashMap<String,String>();

  public void afterCreate() {
    game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra("_game_id_"));

    if (game.getIntro() == null) {
      findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
      findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
    }

    // A section is set to GONE, not just hidden, when the game lacks that feature, so the
    // remaining sections close up.
    findViewById(R.id.pay_bonus).setVisibility(game.hasBonus() ? View.VISIBLE : View.GONE);
    findViewById(R.id.pay_wilds).setVisibility(game.isHasWilds() ? View.VISIBLE : View.GONE);
    findViewById(R.id.pay_free).setVisibility(game.isHasFreeSpins() ? View.VISIBLE : View.GONE);

    final ImageView background = (ImageView) findViewById(R.id.payout_wilds_background);

    ImageLoader.create(getApplicationContext())
        .getItemByUrl(
            this.getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
        .getImage(background);

    // The loader is given both an id (the icon path with its folders removed, together with the
    // game's entry in IMAGES_ICONS_FOR_GAME) and the full icon URL.
    ImageLoader.create(getApplicationContext())
        .getItemById(Client
            .removeFolders(
                game.getImageUrls().getMainIcon()),
            Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
        .getItemByUrl(getImageUrl(game.getImageUrls().getMainIcon()))
        .getImage((ImageView) findViewById(R.id.game_icon));

    String wilds = "";
    // Starts at -1 and is incremented first, so it equals the current position in getComboList and
    // picks the matching entry in the parallel getComboPays list.
    int index = -1;
    for (String item : game.getComboList()) {
      index++;
      // Only combos starting with "*" are listed, and each line uses the combo's character count;
      // for example, "***" with a pay of 50 gives "3 = 50".
      if (item.startsWith("*")) {
        wilds += String.format("%d = %s\n", item.length(), game.getComboPays().get(index));
      }
    }

    // Symbol images come from the map supplied in the intent, not from the game model.
    ImageLoader.create(getApplicationContext())
            .getItemByUrl(bitmaps.get("*"))
            .getImage((ImageView) findViewById(R.id.wild_symbol));

    ((TextView) findViewById(R.id.wilds_payout_text)).setText(wilds);

    ImageLoader.create(getApplicationContext())
            .getItemByUrl(bitmaps.get("+"))
            .getImage((ImageView) findViewById(R.id.free_symbol));

    ImageLoader.create(getApplicationContext())
            .getItemByUrl(bitmaps.get("$"))
            .getImage((ImageView) findViewById(R.id.bonus_symbol));

    ((TextView) findViewById(R.id.bonus_payout_text)).setText(
        getString(
            R.string.payout_wilds_bonus_header, game.getBonusGameThreshold()));

    String freeSpinsText = "";
    // Starts at 5, so it stays 5 when every free-spin entry is zero.
    int maxFreespins = 5;
    // Walks the symbol counts from 5 down to 1 (indices 4 to 0), so getFreespins needs at least
    // five entries; higher counts are listed first, and zero entries become blank lines that keep
    // the line count at five.
    for (int i = maxFreespins - 1; i >= 0; i--) {
      if (game.getFreespins().get(i) == 0) {
        freeSpinsText += "\n";
      } else {
        // Each nonzero entry overwrites this, so it ends up as the lowest count that awards spins;
        // for example, [0, 0, 5, 10, 20] gives the lines for 5, 4 and 3, two blank lines, and a
        // header value of 3.
        maxFreespins = i + 1;
        freeSpinsText += String.format("%d = %d Free Spins\n", i + 1, game.getFreespins().get(i));
      }
    }

    ((TextView) findViewById(R.id.free_payout_text)).setText(freeSpinsText);
    ((TextView) findViewById(R.id.free_payout_text1)).setText(
        getString(
            R.string.payout_wilds_free_spins_header, maxFreespins));


    final View holder = findViewById(R.id.main_holder);
    // Posted so the fixed-ratio fit uses the holder's measured size.
    holder.post(new Runnable() {
      public void run() {
        LayoutUtils
            .fitFixedRatioViewToContainer(holder);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Initialize bitmaps so they can be passed among activities
    bitmaps = (HashMap<String, String>) getIntent().getSerializableExtra("bitmaps");

    // bitmaps has already been replaced at this point, before afterCreate looks up the symbol URLs
    // in it.
    setContentView(R.layout.activity_payout_wilds);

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
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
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
        PayoutActivity.class, "bitmaps",
        getIntent().getSerializableExtra("bitmaps"), "_game_id_",
        game.getId());
    // Left-to-right slide for going back to PayoutActivity.
    overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
  }

  public void nextPayout(View v) {
    switchActivity(
        PayoutPaylinesActivity.class,
            "bitmaps",
        getIntent().getSerializableExtra("bitmaps"),
            "_game_id_", game.getId());
    // Right-to-left slide for moving forward to the paylines page.
    overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
  }
}

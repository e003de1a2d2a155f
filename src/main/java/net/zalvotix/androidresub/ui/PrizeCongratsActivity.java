/*
 * Shows a prize congratulations screen whose only choices are to share the win or to go to the
 * lobby. Sharing first reports the click to OneShotIntentService as a "WINNERFB"/"SHARE" popup
 * action carrying the Facebook share graphic id. It then opens a plain-text share chooser, but
 * only if share text is available. Ending the share and pressing back both switch to
 * LobbyActivity. onCreate only sets the layout and fits the holder after layout.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.util.LayoutUtils;

public class PrizeCongratsActivity extends BaseClaimPrizeActivity {
  private static final String TAG = "PrizeCongratsActivity";

  /**
   * Request code passed with the share chooser so that its result can be told apart from other
   * activity results.
   */
  private final static int SHARE_REQUEST_CODE = 18;

  /**
   * Left empty; everything this screen needs is set up in onCreate.
   */
  public void afterCreate() {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_prize_congrats);





    final View holder = findViewById(R.id.main_holder);

    // Posted so the fixed-ratio fit runs once the holder has been measured.
    holder.post(new Runnable() {
      @Override
      public void run() {
        LayoutUtils
            .fitFixedRatioViewToContainer(holder);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Back leads to the lobby rather than to the previous screen.
    switchActivity(LobbyActivity.class);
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
    getMenuInflater().inflate(R.menu.menu_prize_congrats, menu);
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

  public void endFacebookShare(View v) {
    switchActivity(LobbyActivity.class);
  }

  public void shareFacebook(View v) {

    // The click is reported before the share text is checked, so it is sent even when no chooser
    // opens.
    OneShotIntentService.sendActionToService(
      this,
      new SendPopupClickedOneShotApiAction(
        this,
        "WINNERFB",
        "SHARE",
        Initialize.get(true).getData().getGraphicById("facebook_share_win_image")));

    String shareBody = InitializeUtil.getCashShareText();
    // TextUtils.isEmpty treats both null and "" as empty; in either case nothing happens after the
    // report.
    if (!TextUtils.isEmpty(shareBody)) {
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
      // Wrapped in a chooser so the user picks the target app each time.
      startActivityForResult(Intent.createChooser(
        sharingIntent, "Share via"), SHARE_REQUEST_CODE);
    }
  }
}

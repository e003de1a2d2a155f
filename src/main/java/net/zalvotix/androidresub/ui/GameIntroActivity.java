/*
 * Shows the intro image of the game whose id arrives in the _game_id_ extra and fits the image to
 * its container once it has loaded. Both back and goToGame open SlotMachineActivity with the same
 * id, so the intro always leads into the game.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public class GameIntroActivity extends SlotsActivity {

    private static final String TAG = "GameIntroActivity";

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_intro);
        final ImageView mainHolder = (ImageView) findViewById(R.id.main_holder);
        // The intro image location is looked up in the Initialize data for the game id taken from
        // the intent.
        final String introLocation =
                Initialize.get(true)
                        .getGameForGameId(getIntent().getStringExtra("_game_id_"))
                        .getIntro();
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(introLocation))
                .getImage(mainHolder,
                        new ImageLoaderCallback() {
                            @Override
                            public void callback(boolean result) {
                                // The view is resized only after a successful load, when the
                                // image's dimensions are known.
                                if (result) {
                                    LayoutUtils.fitImageViewToContainerNew(mainHolder);
                                }
                            }
                        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen but continues into the game; null is passed
        // because goToGame does not use its view.
        goToGame(null);
    }

    public void goToGame(View view) {
        switchActivity(SlotMachineActivity.class, "_game_id_", getIntent().getStringExtra("_game_id_"));
    }
}

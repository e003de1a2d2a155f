/*
 * A full-screen loading dialog, kept as one shared instance, that stays up while a game package is
 * downloaded and unpacked. Init sets per-game state and showDialog shows it once. onCreateView
 * builds the immersive window and starts a self-rescheduling progress tick and a two-minute
 * timeout on one Handler. onActivityCreated loads the background image and starts a loader that
 * unpacks the cached game zip into app storage. On success the bar fills and the next screen opens
 * after a short pause; on failure or timeout an error dialog or a return to the lobby follows. The
 * isFinishLoading flag stops both the ticker and the timeout, and isShowDialog blocks repeat shows
 * until onDestroy clears it.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.GlideLoaderImage;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.TrackerUtil;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.GameIntroActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.loader.GameLoader;
import net.zalvotix.androidresub.util.IOUtils;

public class LoadingGameDialog extends DialogFragment implements AlertDialogFragment.Listener {
    /**
     * Created once at class load and handed out by getInstance, so fields outlive each show; Init
     * must reset per-game state before the dialog is shown again.
     */
    private static LoadingGameDialog ourInstance = new LoadingGameDialog();
    /**
     * Root of the layout inflated in onCreateView; onActivityCreated looks up the background
     * ImageView in it, which works because the view is created first.
     */
    public View mainView;
    String gameId;
    /**
     * Set true in onLoadFinished, on success or error; upProgress stops ticking and the timeout
     * runnable does nothing once it is set. Init clears it.
     */
    boolean isFinishLoading;
    boolean notLoaded;
    /**
     * Delay in milliseconds before the next progress tick, recomputed by updateSpeedBar after
     * every tick.
     */
    int speedLoading;
    String urlImage;
    /**
     * True from Init until onLoadFinished completes its success path or error runs.
     */
    public boolean isLoading;
    private final String ERROR_MESSAGE_TAG = "ERROR_MESSAGE";
    private ProgressBar mBar;
    /**
     * Runs the progress ticks, the timeout and the delayed screen switch, so cancelTimers clears
     * all three at once.
     */
    private Handler mGoToSlotHandler;
    /**
     * Guard read by showDialog; set after a successful show and cleared in onDestroy.
     */
    private boolean isShowDialog;
    private TrackerUtil trackerUtil;

    public static LoadingGameDialog getInstance() {
        return ourInstance;
    }

    boolean getVisableValue() {
        return isShowDialog;
    }

    void setVisableValue(boolean value) {
        isShowDialog = value;
    }

    /**
     * Shows the dialog only when SlotsActivity.currentActivity is non-null, the guard flag is
     * false and the fragment is not already added. Any exception from show is logged and
     * swallowed, and the flag stays false, so a later call can try again.
     */
    public void showDialog(FragmentManager fragmentManager, String TAG) {
        // Local tracker that shadows the field; it is used at the second track call only because
        // that branch also requires a non-null activity.
        TrackerUtil trackerUtil = null;
        boolean isCurrentActivityNull = SlotsActivity.currentActivity == null;
        if (!isCurrentActivityNull) {
            trackerUtil = TrackerUtil.getInstance(SlotsActivity.currentActivity);
            trackerUtil.track("ldGmDial",
                    "isCurActEmpt",
                    String.valueOf(false),
                    "getVisVal",
                    String.valueOf(getVisableValue()));
        }
        if (!isCurrentActivityNull && !getVisableValue()) {
            try {
                boolean isAdded = super.isAdded();
                trackerUtil.track("lgGmDial",
                        "isCurActEmpt",
                        String.valueOf(false),
                        "getVisVal",
                        String.valueOf(getVisableValue()),
                        "isAdded",
                        String.valueOf(isAdded));
                if (!isAdded) {
                    super.show(fragmentManager, TAG);
                    // Set only after show returns, so a failed show does not block later attempts.
                    setVisableValue(true);
                }
            } catch (Exception ex) {
                Log.e(this.getClass().getSimpleName(), ex.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks, the timeout and any delayed switch so they cannot run after the
        // fragment is destroyed.
        if (mGoToSlotHandler != null) {
            cancelTimers();
        }
        // Cleared so the next showDialog on the shared instance can show it again.
        setVisableValue(false);
    }

    /**
     * Resets per-game state on the shared instance and returns it for chaining. updateSpeedBar(1)
     * sets the first tick delay to 157 ms.
     */
    public LoadingGameDialog Init(String gameid, String imageUrl) {
        notLoaded = false;
        updateSpeedBar(1);
        isFinishLoading = false;
        gameId = gameid;
        urlImage = imageUrl;
        isLoading = true;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Initialize initialize = Initialize.get(true);
        trackerUtil = TrackerUtil.getInstance(getContext());
        trackerUtil.track("ldngGamDialOnActCreat",
                "initIsEmpty",
                String.valueOf(initialize == null));
        // When Initialize.get(true) returns null, neither the background nor the loader starts;
        // the ticker still runs and the two-minute timeout later reports an error, because
        // isFinishLoading stays false.
        if (initialize != null) {

            ImageView backGroundIm = mainView.findViewById(R.id.loading_screen_id);

            // A null image URL leaves the layout's default background.
            if (urlImage != null) {
                Glide.with(getActivity())
                        .fromUri()
                        .load(Uri.parse(SlotsActivity.getImageUrl(urlImage)))
                        .into(backGroundIm);
            }

            tryCompleteBackgroundsLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal must happen before the dialog's content is set, which is why it is done
        // here at the start of onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window does not take input focus.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Must exist before upProgress and returnToLobby below, which both post to it.
        mGoToSlotHandler = new Handler();

        mainView = inflater.inflate(R.layout.fragment_loading_game, null);

        mBar = (ProgressBar) mainView.findViewById(R.id.progress_game_id);

        // Hides the status and navigation bars; the sticky immersive flag lets a swipe reveal them
        // only briefly.
        int uiOptions =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        ImageView backGroundIm = (ImageView) mainView.findViewById(R.id.loading_image_id);

        // Loads the loading image only when the layout contains that view.
        if (backGroundIm != null) {
            new GlideLoaderImage(backGroundIm, Initialize.image_loading_game);
        }

        upProgress();

        returnToLobby();

        return mainView;
    }

    /**
     * Each tick adds 1 to the bar, derives the next delay from the new value and reposts itself.
     * It stops once progress reaches 100 or loading has finished. Starting from 0, the delays for
     * values 1 through 100 add up to 100·150 + 7·5050 = 50,350 ms, so an unfinished load creeps to
     * 100 in about 50 seconds.
     */
    void upProgress() {
        if (!isFinishLoading && mBar.getProgress() != 100) {
            mBar.incrementProgressBy(1);
            updateSpeedBar(mBar.getProgress());
            if (mGoToSlotHandler != null)
                mGoToSlotHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upProgress();
                    }
                }, speedLoading);
        }
    }

    //start fast end slow
    void updateSpeedBar(int value) {
        // Value 1 gives 157 ms, value 50 gives 500 ms and value 100 gives 850 ms, so late ticks
        // come more than five times slower than early ones.
        speedLoading = 150 + (7 * value);
    }

    /**
     * Called from the timeout after error(). It posts to the UI thread of the current activity and
     * shows a plain alert whose button only closes it; nothing is shown if that activity is
     * finishing.
     */
    void internetIsVerySlow() {
        trackerUtil.track("loadGmDialNetIsSlw");

        final Activity act = SlotsActivity.currentActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!act.isFinishing()) {
                    new AlertDialog.Builder(act)
                            .setTitle("Error")
                            .setMessage("Internet is very slow, could not load the game!")
                            .setNegativeButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Passes false, so the dialog shows the internet-connection texts.
     */
    void error() {
        error(false);
    }

    /**
     * Uses the child fragment manager and a fixed tag, so a second error while one dialog is up
     * reuses it instead of stacking another. showNow commits at once, so the next lookup by tag
     * already finds it. The flag picks the space texts when true and the internet texts when
     * false.
     */
    private void showErrorDialog(boolean lackOfSpace) {
        FragmentManager manager = getChildFragmentManager();
        AlertDialogFragment dialogFragment = (AlertDialogFragment) manager.findFragmentByTag(
                ERROR_MESSAGE_TAG);
        if (dialogFragment == null) {
            dialogFragment = AlertDialogFragment.newInstance(
                    lackOfSpace ? R.string.more_space_needed : R.string.need_internet_connection,
                    lackOfSpace ? R.string.there_isnt_enough_room_on_you : R.string.you_will_need_to_be_connected,
                    R.string.got_it);
            dialogFragment.showNow(manager, ERROR_MESSAGE_TAG);
        }
    }

    /**
     * Dismisses the tagged error dialog if it is still present; otherwise does nothing.
     */
    private void hideErrorDialog() {
        FragmentManager manager = getChildFragmentManager();
        AlertDialogFragment dialogFragment = (AlertDialogFragment) manager.findFragmentByTag(
                ERROR_MESSAGE_TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /**
     * Shows the error dialog only while the activity state is not saved and this fragment is
     * added, since a fragment transaction after state save throws; otherwise it goes straight to
     * the lobby. It then clears every pending runnable, including the ticker and timeout.
     */
    void error(boolean lackOfSpace) {
        trackerUtil.track("loadGmDialErr");

        final SlotsActivity curActivity = SlotsActivity.currentActivity;
        if (!curActivity.isStateSaved() && isAdded()) {
            showErrorDialog(lackOfSpace);
        } else {
            curActivity.switchActivity(LobbyActivity.class);
        }
        cancelTimers();
        notLoaded = true;
        isLoading = false;
    }

    void cancelTimers() {
        // A null token removes every callback and message posted to this handler.
        mGoToSlotHandler.removeCallbacksAndMessages(null);
    }

    // report an error if loading hasn't finished within two minutes
    void returnToLobby() {
        mGoToSlotHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If loading finished first, the timeout does nothing. Otherwise both error() and
                // internetIsVerySlow run, so the error dialog (or the lobby switch) and the
                // slow-internet alert can both appear.
                if (!isFinishLoading) {
                    error();
                    internetIsVerySlow();
                }
            }
        }, 120 * 1000); //milliseconds
    }

    /**
     * Does nothing once instance state is saved. restartLoader with id 1 discards any earlier
     * loader under that id, so each call starts a fresh load for the current gameId.
     */
    public void tryCompleteBackgroundsLoading() {
        trackerUtil.track("loadGmDialTryCompl",
                "isStatSvd",
                String.valueOf(isStateSaved()));
        if (!isStateSaved()) {
            getLoaderManager().restartLoader(1,
                                             null,
                                             new LoaderManager.LoaderCallbacks<Game>() {
                                                 @Override
                                                 public Loader<Game> onCreateLoader(int id,
                                                                                    Bundle args) {
                                                     return new GameLoader(SlotsActivity.currentActivity,
                                                             gameId) {
                                                         @Override
                                                         public Game loadResourceInBackground()
                                                                 throws IOException {
                                                             // Runs on the loader's background thread; any null
                                                             // return ends up as an error in onLoadFinished.
                                                             Game game = super.loadResourceInBackground();
                                                             if (game == null) {
                                                                 trackerUtil.track("ldGmDialGameNull");
                                                                 return null;
                                                             } else {
                                                                 trackerUtil.track("ldGmDialGameNotNull");
                                                             }

                                                             File dir = new File(getContext().getFilesDir(),
                                                                     "unpackedgame");
                                                             // Clears earlier unpacked content so files from a
                                                             // previous game do not remain next to the new one.
                                                             IOUtils.deleteFile(dir);
                                                             String gameZipUrl = game.getGameZipUrl();
                                                             // An empty URL is only tracked; the cache lookup
                                                             // below still runs with it.
                                                             if (TextUtils.isEmpty(gameZipUrl)) {
                                                                 trackerUtil.track("lgdZipUrlIsEmpt");
                                                             }

                                                             ZipInputStream z = Client.getCachedGame(
                                                                     gameZipUrl);
                                                             if (z == null) {
                                                                 trackerUtil.track("ldGmDialGameZisNull");
                                                                 return null;
                                                             } else {
                                                                 trackerUtil.track("ldGmDialGameZisNotNull");
                                                             }

                                                             if (!IOUtils.unpackZip(dir, z)) {
                                                                 return null;
                                                             }
                                                             // The archive is expected to hold a folder named
                                                             // after the game id; if its icons subfolder is
                                                             // missing, list returns null and the game is flagged
                                                             // with an error.
                                                             File unpackedgame = new File(getContext().getFilesDir(),
                                                                     "unpackedgame/" + game.getId());

                                                             String[] list = new File(unpackedgame,
                                                                     "icons").list();
                                                             game.error = list == null;
                                                             return game;
                                                         }
                                                     };
                                                 }

                                                 @Override
                                                 public void onLoadFinished(Loader<Game> loader,
                                                                            Game data) {
                                                     // Set before the error check so the ticker and the
                                                     // timeout stop on both outcomes.
                                                     isFinishLoading = true;
                                                     // Any of three conditions counts as failure: no
                                                     // game, no zip URL, or no icons folder after
                                                     // unpacking.
                                                     final boolean error = data == null || data.getGameZipUrl() == null || data.error;
                                                     if (SlotsActivity.currentActivity == null) {
                                                         trackerUtil.track("loadGmDialLoadFnsh",
                                                                 "curActIsEmpt",
                                                                 String.valueOf(true),
                                                                 "isErr",
                                                                 String.valueOf(error));
                                                     } else {
                                                         trackerUtil.track("loadGmDialLoadFnsh",
                                                                 "curActIsEmpt",
                                                                 String.valueOf(false),
                                                                 "isErr",
                                                                 String.valueOf(error),
                                                                 "isStSvd",
                                                                 String.valueOf(
                                                                         SlotsActivity.currentActivity.isStateSaved()));
                                                     }
                                                     if (error) {
                                                         //check Internet error
                                                         final ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(
                                                                 Context.CONNECTIVITY_SERVICE);
                                                         // A null active network means no connection.
                                                         final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                                                         final boolean isConnected = activeNetwork != null;
                                                         // The connection state is passed as the
                                                         // lack-of-space flag: with a network the dialog
                                                         // shows the space texts, and without one it shows
                                                         // the internet texts.
                                                         error(isConnected);
                                                         return;
                                                     }

                                                     // Jumps the bar to its maximum; the ticker has
                                                     // already stopped because isFinishLoading is set.
                                                     mBar.setProgress(mBar.getMax());

                                                     if (SlotsActivity.currentActivity != null && !SlotsActivity.currentActivity.isStateSaved()) {
                                                         // The slot screen, or first the game's intro when it
                                                         // has one, opens after a 1000 ms pause that shows the
                                                         // full bar. It receives the game id under "_game_id_".
                                                         final Class<?> next = data.getIntro() != null ? GameIntroActivity.class : SlotMachineActivity.class;
                                                         mGoToSlotHandler.postDelayed(new Runnable() {
                                                                                          @Override
                                                                                          public void run() {
                                                                                              trackerUtil.track("loadGmDialLoadFnshOpenSlots",
                                                                                                      "curIsEmpt",
                                                                                                      String.valueOf(
                                                                                                              SlotsActivity.currentActivity ==
                                                                                                                      null));
                                                                                              // The activity is read again when the runnable runs,
                                                                                              // 1000 ms after the check above.
                                                                                              SlotsActivity.currentActivity.switchActivity(
                                                                                                      next,
                                                                                                      "_game_id_",
                                                                                                      gameId);
                                                                                          }
                                                                                      },
                                                                 1000);
                                                     }

                                                     // Reached on every success path, whether or not the
                                                     // switch was scheduled.
                                                     isLoading = false;
                                                 }

                                                 @Override
                                                 public void onLoaderReset(Loader<Game> loader) {
                                                     // Reset only logs; no state here depends on the
                                                     // loader's data.
                                                     Log.d("Error loading", "onLoaderReset");
                                                 }
                                             });

        }
    }

    /**
     * Both the button and dismissal of the error dialog send the player back to the lobby.
     */
    private void processErrorDialogAction() {
        SlotsActivity.currentActivity.switchActivity(LobbyActivity.class);
    }

    @Override
    public void onClick() {
        processErrorDialogAction();
        // The button path also dismisses the dialog.
        hideErrorDialog();
    }

    @Override
    public void onDismiss() {
        processErrorDialogAction();
    }
}

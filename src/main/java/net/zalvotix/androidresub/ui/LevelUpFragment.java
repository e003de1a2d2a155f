/*
 * Shows a full-screen dialog with a transparent background announcing a new level and a bonus
 * amount with its unit: entries, coins or spins. Below that it shows either an image for the unit
 * or the icon of a newly unlocked game. onCreateDialog inflates rootView and then calls
 * afterOnCreateDialog. It calls it directly when Initialize data is loaded, or otherwise after
 * Initialize.get(false) has run on a background thread, hopping back to the UI thread.
 * afterOnCreateDialog reads the LevelUp argument, fills the views and schedules an automatic
 * dismissal on onlyHandler; tapping main_holder dismisses sooner. onDismiss and onDestroy cancel
 * the pending timer.
 */
package net.zalvotix.androidresub.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.text.DecimalFormat;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

public class LevelUpFragment extends AppCompatDialogFragment {
    private static final String TAG = "LevelUpFragment";

    /**
     * Returns a bare instance. Before it is shown, callers must set arguments holding a LevelUp
     * under BUNDLE_KEY_LEVEL_UP, since afterOnCreateDialog reads them.
     */
    public static LevelUpFragment newInstance() {
        return new LevelUpFragment();
    }

    /**
     * Filled from the arguments in afterOnCreateDialog and null before that.
     */
    private LevelUp levelUp;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // With no dialog there is no window to size, so nothing is done.
        if (dialog == null)
            return;
        // The window takes the full display size in pixels, ignores outside touches, and is
        // transparent and fullscreen so that the layout's own artwork fills the screen.
        DisplayMetrics metrics = DisplayUtils.getMetrics(getActivity());
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout(width, height);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog()
                .getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void afterOnCreateDialog() {
        levelUp = (LevelUp) getArguments().getSerializable(BUNDLE_KEY_LEVEL_UP);
        // rootView is null when inflation threw in onCreateDialog; the else branch then dismisses
        // the dialog.
        if (rootView != null) {
            final View mainHolder = rootView.findViewById(R.id.main_holder);
            if (mainHolder != null) {
                // Posted so the fit runs after layout, when the holder and its container have
                // sizes.
                mainHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
                    }
                });

                mainHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLevelUp();
                    }
                });
            }

            final View multiplier_holder = rootView.findViewById(R.id.level_up_bonus_multiplier_holder);
            View bonus_values_holder = rootView.findViewById(R.id.level_up_bonus_values_holder);
            View unlocked_game_banner = rootView.findViewById(R.id.level_up_unlocked_game_banner);
            AutoResizeTextView bonus_values = (AutoResizeTextView) rootView.findViewById(R.id.level_up_bonus_values);
            AutoResizeTextView bonus_values_type = (AutoResizeTextView) rootView.findViewById(R.id.level_up_bonus_values_type);
            AutoResizeTextView new_level = (AutoResizeTextView) rootView.findViewById(R.id.level_up_new_level);
            // Concatenating with an empty string turns the level into text for setText.
            new_level.setText("" + levelUp.getLevel());

            // Groups thousands, so 12500 shows as "12,500" in an English locale.
            DecimalFormat formatter = new DecimalFormat("#,###");

            Initialize initialize = Initialize.get(true);
            // On the background-thread path Initialize can still be null. The dialog then closes
            // before any timer is scheduled.
            if (initialize == null) {
                dismiss();
                return;
            }

            // Units are matched case-insensitively. A null unit falls into the TOKENS branch. Any
            // other unknown unit matches no branch and leaves the bonus views as the layout
            // defines them.
            if (levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("ENTRIES")) {
                multiplier_holder.setVisibility(View.GONE);
                ImageView unlocked_game_icon = (ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon);
                // The unit image is loaded only when no game is unlocked; otherwise
                // setNewGameIconImage puts the game's icon into the same view.
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    // getItemById gets the graphic name with its folders removed plus the
                    // "levelup_entries" label, and getItemByUrl gets the full URL built by
                    // getImageUrl.
                    ImageLoader.create(getContext())
                            .getItemById(
                                    Client.removeFolders(initialize.getData().getGraphicById("level_up_entries_image")),
                                    "levelup_entries")
                            .getItemByUrl(SlotsActivity.getImageUrl(initialize.getData().getGraphicById("level_up_entries_image")))
                            .getImage(unlocked_game_icon);
                }
                // All three units display getBonusTokens; only the label text differs.
                bonus_values.setText(formatter.format(levelUp.getBonusTokens()));
                bonus_values_type.setText("ENTRIES!");
                // A new game id that is null, empty or only whitespace hides the unlocked-game
                // banner.
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    unlocked_game_banner.setVisibility(View.GONE);
                } else {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }
            } else if (levelUp.getBonusUnit() == null || levelUp.getBonusUnit().equalsIgnoreCase("TOKENS")) {
                multiplier_holder.setVisibility(View.GONE);
                ImageView unlocked_game_icon = (ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon);
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    // Unlike the entries and spins branches, this one builds the item id with
                    // getImageNameOnly on the full URL instead of removeFolders on the graphic
                    // path.
                    final String COIN_IMAGE_URL = SlotsActivity.getImageUrl(initialize.getData().getGraphicById("level_up_coin_image"));
                    Log.d(TAG, "ImageURL is " + COIN_IMAGE_URL);
                    ImageLoader.create(getContext())
                            .getItemById(
                                    Client.getImageNameOnly(COIN_IMAGE_URL),
                                    "levelup_coins")
                            .getItemByUrl(COIN_IMAGE_URL)
                            .getImage(unlocked_game_icon);
                }
                bonus_values.setText(formatter.format(levelUp.getBonusTokens()));
                bonus_values_type.setText("COINS!");
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    unlocked_game_banner.setVisibility(View.GONE);
                } else {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }
            } else if (levelUp.getBonusUnit() != null && levelUp.getBonusUnit().equalsIgnoreCase("SPINS")) {
                multiplier_holder.setVisibility(View.GONE);
                ImageView unlocked_game_icon = (ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon);
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    ImageLoader.create(getContext())
                            .getItemById(
                                    Client.removeFolders(initialize.getData().getGraphicById("level_up_spins_image")),
                                    "freespins_icon")
                            .getItemByUrl(SlotsActivity.getImageUrl(Initialize.get(true).getData().getGraphicById("level_up_spins_image")))
                            .getImage(unlocked_game_icon);
                }
                bonus_values.setText(formatter.format(levelUp.getBonusTokens()));
                bonus_values_type.setText("SPINS!");
                if (levelUp.getNewGame() == null || levelUp.getNewGame().trim().equals("")) {
                    unlocked_game_banner.setVisibility(View.GONE);
                } else {
                    if (levelUp.getNewGame() != null) {
                        setNewGameIconImage(levelUp.getNewGame());
                    }
                }
            }

            rootView.findViewById(R.id.main_holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLevelUp();
                }
            });

            // The delay is 3 seconds plus the server's auto-close setting; a setting of 2 gives
            // 3000 + 2000 = 5000 ms.
            onlyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the user has already closed the dialog, the flag stops a second dismiss;
                    // onDismiss also removes this callback.
                    if (!dismissed) {
                        dismissLevelUp();
                    }
                }
            }, (int) (3000 + 1000 * initialize.getData().getClientSettings().getAutoCloseLevelUpSeconds()));
        } else {
            dismiss();
        }
    }

    /**
     * Looks up the unlocked game by id and loads its main icon into the unlocked-game icon view.
     * The storage location comes from Constants.IMAGES_ICONS_FOR_GAME, keyed by the game id. It
     * returns without loading when Initialize or the game is missing.
     */
    private void setNewGameIconImage(String new_game_id) {
        Initialize initialize = Initialize.get(true);
        if (initialize == null)
            return;
        Game new_game = initialize.getGameForGameId(new_game_id);
        if (new_game == null)
            return;

        Context context = getContext();
        String fileName = Client.removeFolders(new_game.getImageUrls().getMainIcon());
        String storagePath = Constants.IMAGES_ICONS_FOR_GAME.get(new_game.getId());
        String asset_url = SlotsActivity.getImageUrl(new_game.getImageUrls().getMainIcon());
        ImageView level_up_unlocked_game_icon = (ImageView) rootView.findViewById(R.id.level_up_unlocked_game_icon);
        ImageLoader.create(context)
                .getItemById(fileName, storagePath)
                .getItemByUrl(asset_url)
                .getImage(level_up_unlocked_game_icon);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, normally the main
     * thread, so the auto-dismiss runs there.
     */
    private Handler onlyHandler = new Handler();
    /**
     * Set to true in onDismiss and read by the auto-dismiss callback.
     */
    private boolean dismissed = false;

    /**
     * The inflated dialog layout; it stays null if inflation threw.
     */
    private View rootView;

    public static final String BUNDLE_KEY_LEVEL_UP = "BUNDLE_KEY_LEVEL_UP";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature is requested before setContentView, which Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflation errors are logged and swallowed, leaving rootView null for afterOnCreateDialog
        // to handle.
        try {
            rootView = inflater.inflate(R.layout.fragment_level_up, null);
            dialog.setContentView(rootView);
        } catch (Exception e) {
            Log.d(TAG, "error - null");
        }

        // When data is already loaded, the views are filled before the dialog is returned.
        // Otherwise loading runs off the main thread and the views are filled later on the UI
        // thread.
        if (Initialize.get(true) != null) {
            afterOnCreateDialog();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Initialize.get(false);
                    // The UI update is skipped if the fragment has detached while loading.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                afterOnCreateDialog();
                            }
                        });
                    }
                }
            }).start();
        }

        return dialog;
    }


    /**
     * Dismisses only while the fragment is added. Any exception from dismiss, for example after
     * the host has saved its state, is logged instead of thrown.
     */
    public void dismissLevelUp() {
        try {
            if (isAdded()) {
                dismiss();
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-dismiss so it cannot run against a destroyed fragment.
        onlyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Marks the dialog as closed for the timer check and cancels the timer.
        dismissed = true;
        onlyHandler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows one game's paytable: its icon, a background image, and up to ten columns, each listing one
 * symbol's pay values. The game id and a map from symbol to image URL arrive as the "_game_id_"
 * and "bitmaps" extras. afterCreate walks the game's combo list in step with getComboPays to fill
 * the columns. Navigation goes to PayoutIntroActivity (only when the game has an intro), to
 * PayoutWildsActivity, or back to SlotMachineActivity. The first two receive the same extras.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public class PayoutActivity extends SlotsActivity {
    private static final String TAG = "PayoutActivity";

    /**
     * Column containers in display order. table_index takes the next one for each new leading
     * symbol, so at most ten distinct symbols fit.
     */
    static private int[] viewIds = {R.id.pay_col_1, R.id.pay_col_2, R.id.pay_col_3, R.id.pay_col_4, R.id.pay_col_5, R.id.pay_col_6, R.id.pay_col_7, R.id.pay_col_8, R.id.pay_col_9, R.id.pay_col_10};

    /**
     * Resolved in afterCreate from the "_game_id_" extra; the navigation methods read its id.
     */
    Game game;

    public void afterCreate() {
        game = Initialize.get(true).getGameForGameId(getIntent().getStringExtra("_game_id_"));

        // Without an intro page, the extra page dot and its spacer are removed, and the previous
        // button is hidden but keeps its space (INVISIBLE rather than GONE).
        if (game.getIntro() == null) {
            findViewById(R.id.payout_extra_dot).setVisibility(View.GONE);
            findViewById(R.id.payout_extra_dot_space).setVisibility(View.GONE);
            findViewById(R.id.payout_previous_button).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.payout_previous_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    previousPayout(null);
                }
            });
        }

        Initialize initialize = Initialize.get(true);

        View game_icon = (View) findViewById(R.id.game_icon);
        if (initialize != null && game != null) {
            // If the icon fails to load, the error is logged and the user is sent back to the slot
            // machine.
            try {
                ImageLoader.create(getApplicationContext())
                        .getItemById(
                                Client.removeFolders(game.getImageUrls().getMainIcon()),
                                Constants.IMAGES_ICONS_FOR_GAME.get(game.getId()))
                        .getItemByUrl(
                                Client.getImageURL(initialize.getData().getContentEndpoint(),
                                        game.getImageUrls().getMainIcon()))
                        .getImage((ImageView)game_icon);
            } catch (Exception e) {
                Log.e(TAG, null, e);
                returnToSlotMachine(null);
            }
        }

        // Starts as "|" so that the first combo not starting with it opens a column, moving
        // table_index from -1 to 0.
        String current_symbol = "|";
        int table_index = -1;
        // combo_index is the position in getComboPays and advances for every combo, skipped ones
        // included, which keeps the two lists aligned. pays_index counts combos within the current
        // column.
        int combo_index = 0;
        int pays_index = 0;
        LinearLayout holder = null;
        for (String combo : game.getComboList()) {
            // Combos starting with "*" get no row but still use up one pay entry.
            if (combo.startsWith("*")) {
                combo_index++;
                continue;
            }

            // Grouping depends on combos for the same symbol being adjacent. A combo whose first
            // character differs from current_symbol starts the next column and resets its row
            // count.
            if (!combo.startsWith(current_symbol)) {
                pays_index = 0;
                table_index++;
                holder = (LinearLayout) findViewById(viewIds[table_index]);
                // Only the first character is used as the symbol key for the bitmaps lookup.
                current_symbol = combo.substring(0, 1);
                // fill the symbol icons of this payout column
                for (View payout_icon : getViewsByTag(holder, "payout_icon")) {
                    // Every view tagged "payout_icon" in this column gets the image URL mapped to
                    // the current symbol.
                    ImageLoader.create(getApplicationContext())
                            .getItemByUrl(bitmaps.get(current_symbol))
                            .getImage((ImageView)payout_icon);
                }
            }
            if (holder != null) {
                // A column's first four combos fill rows payout_5, payout_4, payout_3 and
                // payout_2, in that order; later combos in the same column are counted but not
                // shown. For example, AAAAA, AAAA, AAA give pays_index 0, 1, 2 and make payout_5,
                // payout_4 and payout_3 visible.
                if (pays_index == 0) {
                    holder.findViewById(R.id.payout_5_holder).setVisibility(View.VISIBLE);
                    ((AutoResizeTextView) holder.findViewById(R.id.payout_5)).setText(
                            String.format(" = %s", NumberUtils.commaSeparatedNumber(((Integer) game.getComboPays().get(combo_index)).intValue())
                            ));
                } else if (pays_index == 1) {
                    holder.findViewById(R.id.payout_4_holder).setVisibility(View.VISIBLE);
                    ((AutoResizeTextView) holder.findViewById(R.id.payout_4)).setText(
                            String.format(" = %s", NumberUtils.commaSeparatedNumber(((Integer) game.getComboPays().get(combo_index)).intValue())
                            ));
                } else if (pays_index == 2) {
                    holder.findViewById(R.id.payout_3_holder).setVisibility(View.VISIBLE);
                    ((AutoResizeTextView) holder.findViewById(R.id.payout_3)).setText(
                            String.format(" = %s", NumberUtils.commaSeparatedNumber(((Integer) game.getComboPays().get(combo_index)).intValue())
                            ));
                } else if (pays_index == 3) {
                    holder.findViewById(R.id.payout_2_holder).setVisibility(View.VISIBLE);
                    ((AutoResizeTextView) holder.findViewById(R.id.payout_2)).setText(
                            String.format(" = %s", NumberUtils.commaSeparatedNumber(((Integer) game.getComboPays().get(combo_index)).intValue())
                            ));
                }
            }
            // Both counters advance for every combo that reaches this point.
            combo_index++;
            pays_index++;
        }

        final View mainHolder = findViewById(R.id.main_holder);
        // Posted so the fixed-ratio fit runs after layout, when sizes are known.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            }
        });

        ImageView pay_background = (ImageView) findViewById(R.id.payout_background);
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(
                        getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background()))
                .getImage(pay_background);
    }

    /**
     * Maps each symbol character to an image URL; onCreate replaces it from the "bitmaps" extra
     * before afterCreate reads it.
     */
    private Map<String, String> bitmaps = new HashMap<String, String>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before afterCreate, which looks up each column's symbol image in this map.
        bitmaps = (HashMap<String, String>)getIntent().getSerializableExtra("bitmaps");

        setContentView(R.layout.activity_payout);

        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);

        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // Back follows the page order: to the intro page when the game has one, otherwise straight
        // to the slot machine.
        if (game.getIntro() == null) {
            returnToSlotMachine(null);
        } else {
            // Passes the raw "bitmaps" extra on, so the intro page receives the same symbol map
            // this screen got.
            switchActivity(PayoutIntroActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
            // Left-to-right animations mark backward moves; nextPayout uses the right-to-left ones
            // for forward moves.
            overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
        }
    }

    public void returnToSlotMachine(View view) {
        // Used by back navigation and as the fallback when the game icon fails to load.
        switchActivity(SlotMachineActivity.class, "_game_id_", game.getId(), "EXTRA_SUPRESS_INTRO_SONG", true);
    }

    /**
     * Next page of the paytable sequence, carrying the same "bitmaps" and "_game_id_" extras.
     */
    public void nextPayout(View view) {
        switchActivity(PayoutWildsActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_rtl, R.animator.slide_in_rtl);
    }

    public void previousPayout(View view) {
        switchActivity(PayoutIntroActivity.class, "bitmaps", getIntent().getSerializableExtra("bitmaps"), "_game_id_", game.getId());
        overridePendingTransition(R.animator.slide_out_ltr, R.animator.slide_in_ltr);
    }
}

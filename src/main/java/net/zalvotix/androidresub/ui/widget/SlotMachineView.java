/*
 * Draws a five-reel slot machine inside a FrameLayout and runs each spin from request to landing.
 * startSpin checks the spinRetrievedDataProperly gate, then preBounce records the bet and starts a
 * SpinDataRetriever in the background while a short 100 ms step runs on every reel. When reel 4's
 * step ends, spinReels starts an endlessly repeating scroll on all reels. On each frame,
 * ReelAnimatorListener waits until the reel's minimum spin time has passed and finishSpin has
 * stored landing indices and reopened the gate; finishReel then repaints tiles near the current
 * scroll position with the result and animates a landing plus two bounces. Instant-winner games
 * lay cash images over symbols, drawn from the lists that setGame builds.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.data.source.remote.Api;
import net.zalvotix.androidresub.data.source.remote.CheckSpinDataModel;
import net.zalvotix.androidresub.data.source.remote.CheckSpinDataResponseModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderTarget;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.util.IOUtils;

import org.joda.time.LocalDateTime;

public class SlotMachineView extends FrameLayout {

    private static final String TAG = "SlotMachineView";

    /**
     * Layout ratios applied to the view's width (and, for the top margin, its height) in setReels;
     * REEL_SIZE_REMULTIPLIER shrinks the base icon size to the tile height.
     */
    private static final float REEL_SIZE_REMULTIPLIER = 0.78f;
    private static final float REELS_WIDTH_MULTIPLIER = 0.1635f;
    private static final float REELS_LEFT_MARGIN_SPACER_MULTIPLIER = 0.002f;
    private static final float REELS_LEFT_MARGIN_MULTIPLIER = 0.094f;
    private static final float REELS_TOP_MARGIN_MULTIPLIER = 0.11f;
    private static final float ICON_SIZE_MULTIPLIER = 0.2f;
    /**
     * REEL_TIMEOUT_BUFFER_MILLIS is how long a ready reel may wait past its minimum time for data
     * before the connection-issue view shows; INTER_REEL_DELAY is added once per reel index, so
     * later reels stop later.
     */
    private static final long REEL_TIMEOUT_BUFFER_MILLIS = 10000;
    private static final long INTER_REEL_DELAY = 500;

    /**
     * Sizes every per-reel array; several listeners also treat reel index 4 as the last reel, so
     * the two must stay in step.
     */
    public static final int REELS_NUMBER = 5;
    /*
     * Bounce counter of each reel during a spin
     */
    public int[] bounceCount = new int[REELS_NUMBER];

    /**
     * Latest bounce animator started by afterBounce for each reel; spinReels ends any that is
     * still running before starting a new spin.
     */
    public ObjectAnimator afterAnimators[] = new ObjectAnimator[REELS_NUMBER];
    /**
     * Gate between spins: startSpin clears it, and only the successful branch of finishSpin sets
     * it again; a reel cannot land while it is false.
     */
    public volatile boolean spinRetrievedDataProperly = true;
    /**
     * When true, most spin steps send a Firebase event through firebaseWrapper; it has no effect
     * on the spin itself.
     */
    private boolean trackReels;
    private Listener listener;
    private Api api;
    /**
     * Host activity, used for runOnUiThread and dp-to-pixel conversion; left null in layout-editor
     * mode.
     */
    private SlotsActivity context;

    // Sizes
    int reelSize = 0;
    /**
     * Maps a payout value to its cash-overlay image URL; setGame fills it, and instant wins look
     * up their cash value here.
     */
    HashMap<Integer, String> cashBitmaps = new HashMap<>();
    private Random mRandom = new Random();

    public SlotMachineView(Context context) {
        super(context);
        // In the layout editor the context is not the activity, so the cast is skipped there.
        if (!isInEditMode()) {
            this.context = (SlotsActivity) context;
        }
        firebaseWrapper = FirebaseWrapper.get(context);
    }

    public SlotMachineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.context = (SlotsActivity) context;
        }
        firebaseWrapper = FirebaseWrapper.get(context);
    }

    public SlotMachineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.context = (SlotsActivity) context;
        }
        firebaseWrapper = FirebaseWrapper.get(context);
    }

    /**
     * Supplies the error and spin callbacks, the Api used by retry requests (a null api keeps
     * retries on the standard request path), and whether analytics events are sent.
     */
    public void setListener(Listener listener, Api api, boolean trackReels) {
        this.listener = listener;
        this.api = api;
        this.trackReels = trackReels;
    }

    /**
     * Used only as the receiver for getStandardWithParams in the background task.
     */
    static final SpinData SPIN_DATA_PROTOTYPE = new SpinData();

    /**
     * Supplies the sound controller and spin sound stream used when reels land, so setHolder must
     * run before the first reel lands.
     */
    private SlotMachineActivity holder;
    private final FirebaseWrapper firebaseWrapper;

    public void setHolder(SlotMachineActivity holder) {
        this.holder = holder;
    }

    private Game game;

    public Game getGame() {
        return game;
    }

    /**
     * Chooses a name suffix from whether this is the instant-winner game, rebuilds iwResourcesMap
     * for the eight fixed payouts, then, for either instant-winner game, builds the overlay choice
     * lists. Example: payout 25 in the instant-winner game maps to "local_25_iw_hr". Must run
     * before setReels, which draws a random index over iwResourcesMap.size(); nextInt throws on an
     * empty map.
     */
    public void setGame(Initialize init, Game game) {
        this.game = game;
        String type = game.getId().equals(init.getInstantWinnerGame()) ? "hr" : "mm";

        iwResourcesMap.clear();
        iwResourcesMap.put(1, "local_1_iw_" + type);
        iwResourcesMap.put(2, "local_2_iw_" + type);
        iwResourcesMap.put(5, "local_5_iw_" + type);
        iwResourcesMap.put(10, "local_10_iw_" + type);
        iwResourcesMap.put(25, "local_25_iw_" + type);
        iwResourcesMap.put(50, "local_50_iw_" + type);
        iwResourcesMap.put(100, "local_100_iw_" + type);
        iwResourcesMap.put(200, "local_200_iw_" + type);

        // The classic game fails this equality too, so it gets the "mm" and "madmoney" names.
        String listType = game.getId().equals(init.getInstantWinnerGame()) ? "highroller" : "madmoney";

        // Build the list of possible icons
        cashBitmaps.clear();
        iwChoices.clear();
        iwChoicesLocal.clear();

        // iwChoices and iwChoicesLocal receive one entry per payout in the same order, so an index
        // drawn for one list is valid for the other; a payout outside the eight mapped keys gets a
        // null local name.
        if (game.getId().equals(init.getInstantWinnerGame())) {
            for (Integer payout : init.getData().getIwNewPayouts()) {
                cashBitmaps.put(payout, SlotsActivity.getImageUrl(init.getData().getGraphicById("iw_" + listType + "_" + payout)));
                iwChoices.add(cashBitmaps.get(payout));
                iwChoicesLocal.add(iwResourcesMap.get(payout));
            }
            isIWGame = true;
        } else if (game.getId().equals(init.getInstantWinnerClassicGame())) {
            for (Integer payout : init.getData().getIwClassicPayouts()) {
                cashBitmaps.put(payout, SlotsActivity.getImageUrl(init.getData().getGraphicById("iw_" + listType + "_" + payout)));
                iwChoices.add(cashBitmaps.get(payout));
                iwChoicesLocal.add(iwResourcesMap.get(payout));
            }
            isIWGame = true;
        } else {
            isIWGame = false;
        }
    }

    /**
     * Weak references let onSizeChanged rebuild the reels from the last data without this view
     * keeping the data or activity alive.
     */
    public void setGameData(GameData data, SlotMachineActivity slotMachineActivity) {
        dataRef = new WeakReference<>(data);
        smaRef = new WeakReference<>(slotMachineActivity);
        setReels(data.data.reels, slotMachineActivity);
    }

    public void destructor() {
    }

    /**
     * Rebuilds every reel on resize, since all sizes and margins in setReels come from getWidth
     * and getHeight; before setGameData, both references hold null and nothing happens.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GameData gameData = dataRef.get();
        SlotMachineActivity smaHolder = smaRef.get();
        if (gameData != null && smaHolder != null) {
            setReels(gameData.data.reels, smaHolder);
        }
    }

    public void postLayout() {
    }

    /**
     * Set by setGame; true for both instant-winner games, and it enables cash overlays in
     * getBitmapForIndex and generateCashLayout.
     */
    private boolean isIWGame;
    private RelativeLayout connectionIssueIVHolder;

    /**
     * Last accepted spin result, handed to spinFinished when reel 4 lands; set to null while a
     * retry is pending.
     */
    private SpinData results;

    /**
     * Bet and lines of the spin in progress, reused by the retry request in finishSpin;
     * lastSpinStarted is the base time for each reel's minimum spin time.
     */
    private int lastBet;
    private int lastLines;
    private long lastSpinStarted;
    private SpinDataRetriever spinDataRetriever;

    public void setConnectionIssueIVHolder(RelativeLayout connectionIssueIVHolder) {
        this.connectionIssueIVHolder = connectionIssueIVHolder;
    }

    /**
     * Fetches one spin result off the main thread. Parameters are game id, bet, lines and an
     * optional Boolean that selects the checkSpinData retry path. onPostExecute hands a
     * displayable error to the Listener, or hands the data, possibly null, to finishSpin, which
     * retries on null.
     */
    private class SpinDataRetriever extends AsyncTask<Object, Void, SpinDataRetriever.Result> {

        final Context context;

        private SpinDataRetriever() {
            this.context = getContext();
        }

        /**
         * A response with status FAILURE and error code DISPLAYMSG becomes an error Result, and
         * its message is shown through Listener.onError instead of finishing the spin.
         */
        private static final String STATUS_FAILURE = "FAILURE";
        private static final String CODE_DISPLAY_MESSAGE = "DISPLAYMSG";

        @Override
        protected Result doInBackground(Object... params) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            if (trackReels) {
                firebaseWrapper.track("sltMachReqStrt", map);
            }
            String gameId = (String) params[0];
            int bet = (Integer) params[1];
            int lines = (Integer) params[2];

            SpinData spinData = null;
            try {
                // Sends the user's last-spin time in milliseconds; if the user or timestamp is
                // missing, this throws, the catch below handles it, and spinData stays null.
                String timeStamp = Long.toString(Initialize.get().getUser().getLastSpinTimestamp().getTime());
                // Remote only when a fourth argument is Boolean true and an api was set; preBounce
                // passes three arguments, and the retry in finishSpin passes true.
                boolean remote = params.length >= 4 && params[3] instanceof Boolean
                        && ((Boolean) params[3]).booleanValue() && api != null;
                InstrumentedUtil.trackLeanplum("Spins", "slot machine name", gameId);
                if (remote) {
                    // On retry, calls checkSpinData for this game and timestamp. SUCCESS builds
                    // SpinData from the returned user and spin data, any other status falls back
                    // to a standard request, and a null response leaves spinData null so
                    // finishSpin retries again.
                    CheckSpinDataResponseModel checkSpinDataResponseModel = api.checkSpinData(gameId, timeStamp);
                    if (checkSpinDataResponseModel != null) {
                        if ("SUCCESS".equalsIgnoreCase(checkSpinDataResponseModel.getStatus().getStatusCode())) {
                            CheckSpinDataModel checkSpinDataModel = checkSpinDataResponseModel.getData();
                            User user = checkSpinDataModel.getUser();
                            SpinData.Data statusData = checkSpinDataModel.getSpinData();
                            spinData = new SpinData(user, statusData);
                        } else {
                            spinData = SPIN_DATA_PROTOTYPE.getStandardWithParams(context, false, true, gameId, Integer.toString(bet), Integer.toString(lines), timeStamp);
                        }
                    }
                } else {
                    spinData = SPIN_DATA_PROTOTYPE.getStandardWithParams(context, false, true, gameId, Integer.toString(bet), Integer.toString(lines), timeStamp);
                }
                // Posts to onProgressUpdate so Listener.trackSpin runs on the main thread once the
                // request has returned without throwing.
                publishProgress();
            } catch (Exception e) {
                Log.e(TAG, "Error getting spindata.", e);
            }
            if (spinData != null) {
                net.zalvotix.androidresub.model.common.Status status = spinData.getStatus();
                if (status != null) {
                    if (STATUS_FAILURE.equals(status.getStatusCode())) {
                        if (CODE_DISPLAY_MESSAGE.equals(status.getErrorCode())) {
                            return new Result(new IllegalStateException(spinData.getStatus().getErrorMessage()));
                        }
                    }
                }
                // For instant-winner games without an unviewed instant win, a fresh random
                // cashLayout is drawn for the landing tiles; with one, every landing tile shows
                // the win amount instead.
                if (isIWGame) {
                    if (!isInstantWin(spinData)) {
                        generateCashLayout();
                    }
                }

            }
            if (trackReels) {
                // retVal is true when the request produced no data.
                Map<String, String> map1 = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "retVal", String.valueOf(spinData == null));
                firebaseWrapper.track("sltMachReqFnsh", map1);
            }
            return new Result(spinData);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (listener != null) {
                listener.trackSpin();
            }
        }

        @Override
        protected void onCancelled() {
            // The field is cleared on cancel and on completion, so finishSpin cancels only a task
            // that is still pending.
            spinDataRetriever = null;
        }

        @Override
        protected void onPostExecute(Result result) {
            spinDataRetriever = null;
            if (result.throwable != null) {
                if (listener != null) {
                    listener.onError(result.throwable.getMessage());
                }
            } else {
                finishSpin(result.spinData);
            }
        }

        class Result {
            Throwable throwable;
            SpinData spinData;

            Result(Throwable throwable) {
                this.throwable = throwable;
            }

            Result(SpinData spinData) {
                this.spinData = spinData;
            }

        }
    }

    /**
     * True only when the result carries an instant-winner entry of type "instant" (any case) that
     * is not marked viewed; a missing level anywhere gives false.
     */
    private boolean isInstantWin(SpinData spinData) {
        if (spinData != null &&
                spinData.data != null &&
                spinData.data.result != null &&
                spinData.data.result.instantWinner != null &&
                spinData.data.result.instantWinner.type.equalsIgnoreCase("instant") &&
                !spinData.data.result.instantWinner.viewed) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread with the task's result. Missing data, or fewer reel indices than
     * reels, drops the results and re-requests through the remote path after 750 ms with the
     * stored bet and lines, and this repeats for each attempt that returns no data. Valid data
     * reopens the spin gate, notifies update listeners, copies the server's last-spin time into
     * the cached user, and gives each reel its landing index and optional instant-win amount,
     * which the spinning reels read on their next frame.
     */
    void finishSpin(SpinData spinData) {
        Integer instantWinValue = null;
        if (spinData == null ||
                spinData.data == null ||
                spinData.data.result == null ||
                (spinData.data.result.reelIndices == null ||
                        spinData.data.result.reelIndices.length < reels.length)) {
            if (spinDataRetriever != null) {
                spinDataRetriever.cancel(true);
            }
            results = null;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    spinDataRetriever = new SpinDataRetriever();
                    spinDataRetriever.execute(game.getId(), lastBet, lastLines, true);
                }
            };

            // Retry the request from the server after a short delay
            try {
                try {
                    // getHandler returns null while the view is detached; the resulting exception
                    // makes the retry run at once instead of after the delay.
                    getHandler().postDelayed(runnable, 750);
                } catch (Exception e) {
                    runnable.run();
                }
            } catch (Error e) {
                IOUtils.log(TAG, e);
            }
        } else {
            if (connectionIssueIVHolder != null) {
                connectionIssueIVHolder.setVisibility(GONE);
            }
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            if (trackReels) {
                firebaseWrapper.track("fnsSpin", map);
            }
            spinRetrievedDataProperly = true;
            notifyUpdate();
            // If the cached Initialize or its user is missing, the method returns before results
            // and landing indices are set.
            Initialize initialize = Initialize.get(true);
            if (initialize == null) {
                return;
            }
            User user = initialize.getUser();
            if (user == null) {
                return;
            }
            user.setLastSpinTimestamp(spinData.getUser().getLastSpinTimestamp());
            results = spinData;
            // Debug logging of each reel's symbol string and, below, of the winning indices; it
            // has no effect on the spin.
            for (int ii = 0; ii < REELS_NUMBER; ii++) {
                String str = "";
                for (String sym : reels[ii].getSymbols()) {
                    str = str + sym;
                }
                Log.d(TAG + "REELSVAL", str);
            }

            if (results.data.result.payouts != null && results.data.result.payouts.length > 0) {
                String payouts = "";
                for (int payout : results.data.result.reelIndices) {
                    payouts = payouts + ":" + payout;
                }
                Log.d(TAG + "REELSVAL", "winner indices:" + payouts);
            }
            if (isInstantWin(results)) {
                instantWinValue = results.data.result.instantWinner.cashValue;
            }
            // Reel ii lands on the server's index ii, and indices beyond reels.length are ignored.
            // instantWinAmount is null when there is no instant win, which returns
            // getBitmapForIndex to its normal overlay choice.
            for (int ii = 0; ii < reels.length; ii++) {
                reels[ii].setLandingIndex(spinData.data.result.reelIndices[ii]);
                reels[ii].instantWinAmount = instantWinValue;
            }
        }
    }

    private Map<String, String> icons;

    public void setIcons(Map<String, String> icons) {
        this.icons = icons;
    }

    /**
     * Images for one tile: icon is the symbol image URL, and iwResource/iwResourceLocal are the
     * optional cash overlay by URL and local name; a null iwResource means the tile shows only the
     * symbol.
     */
    public static class ReelIconPair {
        String icon;
        String symbol;
        String iwResource = null;
        String iwResourceLocal = null;

        @Override
        public boolean equals(Object other) {
            if (other instanceof ReelIconPair) {
                ReelIconPair otherRIP = (ReelIconPair) other;

                if (otherRIP.iwResource == iwResource && otherRIP.icon.equals(icon)) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }
    }

    /**
     * One reel: a ScrollView over a vertical column with one tile per symbol plus three leading
     * tiles. Spinning and landing both work by animating scrollY.
     */
    private class SlotReel extends ScrollView {
        SlotsActivity context;

        public SlotReel(Context context) {
            super(context);
            this.context = (SlotsActivity) context;
        }

        public SlotReel(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = (SlotsActivity) context;

        }

        public SlotReel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.context = (SlotsActivity) context;

        }

        private String[] symbols;
        private ImageView[] tiles;
        private Map<String, String> icons;
        /**
         * landingIndex is the symbol index the reel stops on (set by setReels and finishSpin),
         * reelIndex is the reel's position from 0 to 4, fakedTileIndex is the tile row where
         * fakeLandingReel last painted the result, and reelEnding is set after the final bounce so
         * the spin update listener ignores later frames.
         */
        int landingIndex = -1;
        int reelIndex = -1;
        int fakedTileIndex = 0;
        Integer instantWinAmount = null;
        public boolean reelEnding;
        ObjectAnimator currentAnimation;

        public String[] getSymbols() {
            return symbols;
        }

        public void setSymbols(String[] symbols) {
            this.symbols = symbols;
        }

        public void setIcons(Map<String, String> icons) {
            this.icons = icons;
        }

        public int getReelIndex() {
            return reelIndex;
        }

        public int getLandingIndex() {
            return landingIndex;
        }

        public void setLandingIndex(int landingIndex) {
            this.landingIndex = landingIndex;
        }

        public void setCurrentAnimation(ObjectAnimator currentAnimation) {
            this.currentAnimation = currentAnimation;
        }

        /**
         * Index of the tile at the top of the visible area, by integer division of scrollY by tile
         * height; returns 0 when there are no tiles or they are not measured yet. Example: scrollY
         * 470 with 156 px tiles gives tile 3.
         */
        public int currentTileNumber() {
            if (tiles.length < 1 || tiles[0].getHeight() == 0) {
                return 0;
            }
            return getScrollY() / tiles[0].getHeight();
        }

        public ImageView[] getTiles() {
            return tiles;
        }

        public void setTiles(ImageView[] tiles) {
            this.tiles = tiles;
        }

        /**
         * Returning false ignores user drags, so only animators move the reel.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        /**
         * Non-negative indices wrap modulo the symbol count, so 12 on a 10-symbol reel gives
         * symbols[2]; negative indices are offset from symbols.length - 1.
         */
        String getSymbolForIndex(int index) {
            String[] symbols = getSymbols();
            if (index < 0) {
                return symbols[symbols.length - 1 + index];
            }
            return symbols[index % symbols.length];
        }

        /**
         * Builds the tile images for a symbol index, wrapping the index as getSymbolForIndex does.
         * Overlay rules, in order: an instant-win amount puts that amount's cash image on the
         * tile, falling back to payout 1's images when the amount is unmapped. Otherwise, in an
         * instant-winner game, reel -1 (the initial build in setReels) picks random overlays, and
         * a real reel index reads cashLayout, with tileIndex -1 to 2 mapping to columns 0 to 3.
         */
        private ReelIconPair getBitmapForIndex(int reel, int tileIndex, int index, int excluding) {
            ReelIconPair icon = new ReelIconPair();
            String[] symbols = getSymbols();
            int newIndex;
            if (index < 0) {
                newIndex = symbols.length - 1 + index;
            } else {
                newIndex = index % symbols.length;
            }
            icon.icon = icons.get(symbols[newIndex]);
            icon.symbol = symbols[newIndex];
            if (instantWinAmount != null) {
                icon.iwResource = cashBitmaps.get(instantWinAmount);
                icon.iwResourceLocal = iwResourcesMap.get(instantWinAmount);
                if (icon.iwResource == null) {
                    icon.iwResource = cashBitmaps.get(1);
                }
                if (icon.iwResourceLocal == null) {
                    icon.iwResourceLocal = iwResourcesMap.get(1);
                }
            } else if (isIWGame) {
                // Initial build: rows whose wrapped index modulo (choices + 1) is 2 or 4 stay
                // plain (with 8 choices, indices 11 and 13 do); the rest get a random choice
                // unless it equals the excluding index given to one reel.
                if (reel == -1) {
                    if (newIndex % (iwChoices.size() + 1) != 2 &&
                            newIndex % (iwChoices.size() + 1) != 4) {
                        int whichMask = mRandom.nextInt(iwChoices.size());
                        if (excluding != whichMask) {
                            icon.iwResource = iwChoices.get(whichMask);
                            icon.iwResourceLocal = iwChoicesLocal.get(whichMask);
                        }
                    }
                } else {
                    // Landing: -1 in cashLayout means no overlay for that row.
                    int whichMask = cashLayout[reel][tileIndex + 1];
                    if (whichMask != -1) {
                        icon.iwResource = iwChoices.get(whichMask);
                        icon.iwResourceLocal = iwChoicesLocal.get(whichMask);
                    }
                }
            }
            return icon;
        }

        /**
         * Paints the result near where the reel already is instead of scrolling to the symbol's
         * real tile: the four tiles from fakedTileIndex - 1 to fakedTileIndex + 2 get symbols
         * landingIndex - 1 to landingIndex + 2, and the pixel offset of fakedTileIndex is returned
         * for the land animation. Example: scrollY 1400 with 156 px tiles is tile 8, so
         * fakedTileIndex is 6, tiles 5 to 8 are repainted and 936 is returned.
         */
        public int fakeLandingReel() {
            // Set tiles to current set of icons
            fakedTileIndex = currentTileNumber() - 2;
            // Clamped to 1 so the first repainted tile, fakedTileIndex - 1, is never below index
            // 0.
            if (fakedTileIndex < 1) {
                fakedTileIndex = 1;
            }
            Log.d(TAG + "REELSVAL", "Landing index " + landingIndex);
            for (int ii = -1; ii < 3; ii++) {
                ImageView imageView = tiles[fakedTileIndex + ii];
                ReelIconPair bitmapStr = getBitmapForIndex(reelIndex, ii, landingIndex + ii, -1);
                imageView.setTag(R.id.view_key_reel_icon_symbol, getSymbolForIndex(landingIndex + ii));

                Log.d(TAG + "REELSVAL", "Reel " + reelIndex + "/" + ii + ":" + bitmapStr.symbol);
                int sdkInt = Build.VERSION.SDK_INT;

                ImageLoader imageLoader;
                // Plain tile: the symbol image is the foreground, and any background left from an
                // earlier overlay is cleared; setBackground exists only from API 16, hence the
                // version check.
                if (bitmapStr.iwResource == null) {
                    imageLoader = ImageLoader.create(getContext().getApplicationContext());
                    imageLoader.getItemByUrl(bitmapStr.icon).getImage(imageView);
                    if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackgroundDrawable(null);
                    } else {
                        imageView.setBackground(null);
                    }
                } else {
                    // Overlay tile: the cash image is the foreground, loaded by local id and URL,
                    // and the symbol image is loaded separately into the background, so the cash
                    // image is drawn over the symbol.
                    imageLoader = ImageLoader.create(getContext().getApplicationContext());
                    imageLoader.getItemById("local_" + Client.getImageNameOnly(bitmapStr.iwResource), bitmapStr.iwResourceLocal).getItemByUrl(bitmapStr.iwResource).getImage(imageView);

                    ImageLoaderTarget target = new ImageLoaderTarget() {
                        @Override
                        public void onBitmapFailed() {
                        }

                        @Override
                        public void onDrawableLoaded(Drawable result) {
                            imageView.setBackgroundDrawable(result);
                        }
                    };
                    imageLoader = ImageLoader.create(getContext().getApplicationContext());
                    imageLoader.getItemByUrl(bitmapStr.icon).build().getTarget(target);
                }
            }

            return fakedTileIndex * tiles[0].getHeight();
        }
    }

    /**
     * Overlay URLs and local names for the current game, kept parallel by index; indices into them
     * come from mRandom and cashLayout.
     */
    private List<String> iwChoices = new ArrayList<>();
    private List<String> iwChoicesLocal = new ArrayList<>();

    /**
     * Overlay index per reel (rows) and landing tile row (columns 0 to 3), or -1 for none. It is
     * static, so every SlotMachineView shares it, and the background task redraws it through
     * generateCashLayout.
     */
    private static int[][] cashLayout;

    /**
     * Maps a payout to its local overlay resource name; setGame rebuilds it, and its size bounds
     * the random excluding index in setReels.
     */
    private SparseArray<String> iwResourcesMap = new SparseArray<>();

    /**
     * Fills 5 x 4 random overlay indices, then, for each row where reels 0 and 1 drew the same
     * cash image, blanks one of the two at random. Needs at least one choice, since nextInt throws
     * for zero. Example: a row with reels 0 and 1 both at index 3 ends as -1 and 3, or as 3 and
     * -1.
     */
    private void generateCashLayout() {
        int[] dims = {REELS_NUMBER, 4};
        cashLayout = new int[dims[0]][dims[1]];
        for (int ii = 0; ii < REELS_NUMBER; ii++) {
            for (int jj = 0; jj < dims[1]; jj++) {
                int whichCash = mRandom.nextInt(iwChoices.size());
                cashLayout[ii][jj] = whichCash;
            }
        }
        for (int jj = 0; jj < dims[1]; jj++) {
            if (cashLayout[0][jj] == cashLayout[1][jj]) {
                int cashToBlot = mRandom.nextInt(2);
                cashLayout[cashToBlot][jj] = -1;
            }
        }

    }

    /**
     * Spin lifecycle callbacks: update runs when finishSpin accepts data, and spinFinished runs
     * with the stored results when reel 4 finishes its land animation.
     */
    public abstract class SlotEventListener {
        public abstract void spinFinished(SpinData postExecution);

        public abstract void update();
    }

    /**
     * Called in insertion order; a listener added twice is called twice.
     */
    List<SlotEventListener> listeners = new ArrayList<SlotEventListener>();

    public void addEventListener(SlotEventListener listener) {
        listeners.add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    protected void notifyListeners(SpinData postExecution) {
        for (SlotEventListener listener : listeners) {
            listener.spinFinished(postExecution);
        }
    }

    protected void notifyUpdate() {
        for (SlotEventListener listener : listeners) {
            listener.update();
        }
    }

    /*
     * The reels
     */
    private SlotReel[] reels = new SlotReel[REELS_NUMBER];
    /**
     * Running spin animator per reel, set in spinReel and cleared by its end or cancel listener,
     * so a null slot means that reel is no longer spinning.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[REELS_NUMBER];

    /**
     * Stops a reel's endless spin and lands it. The animator is cancelled and its update listeners
     * removed first so no further frames call back in here; the landing itself is posted to the UI
     * thread.
     */
    private void finishReel(final ObjectAnimator animator, final SlotReel reel, final int index) {

        animator.cancel();
        animator.removeAllUpdateListeners();

        Runnable runnable = new Runnable() {
            ObjectAnimator animator;
            SlotReel reel;
            SlotMachineView slotMachine;

            Runnable init(ObjectAnimator animator, SlotMachineView slotMachine, SlotReel reel) {
                this.slotMachine = slotMachine;
                this.animator = animator;
                this.reel = reel;
                return this;
            }

            @Override
            public void run() {
                // Lands 40 dp short of the painted row in 200 ms; afterBounce then overshoots by
                // 45 dp and returns 5 dp, ending exactly at the returned offset, since -40 + 45 -
                // 5 = 0.
                int pixels = reel.fakeLandingReel();
                ObjectAnimator landAnimator = ObjectAnimator.ofInt(reel, "scrollY", pixels - context.getPixelsInDPs(40f));
                landAnimator.setInterpolator(new LinearInterpolator());
                landAnimator.setDuration(200);
                landAnimator.setStartDelay(0);
                landAnimator.addListener(new ReelCompletionListener().init(slotMachine, reel));
                landAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                        if (trackReels) {
                            firebaseWrapper.track("onAnimFinishEnd", map);
                        }

                        // When a reel lands, any earlier reel still spinning is forced to land
                        // too; for example, reel 3 landing stops reels 0 to 2 if they are still
                        // running.
                        for (int ii = 0; ii < index; ii++) {
                            ObjectAnimator oa = animators[ii];
                            if (oa != null && oa.isRunning()) {
                                oa.cancel();
                                oa.removeAllUpdateListeners();
                                finishReel(oa, reels[ii], ii);
                            }
                        }
                        afterBounce(1, 1, context.getPixelsInDPs(45f), reel, index, slotMachine, false);
                    }
                });
                landAnimator.start();
            }
        }.init(animator, this, reel);
        context.runOnUiThread(runnable);
    }

    /**
     * Runs when a reel's land animation ends: plays the spin-button sample through the holder's
     * sound controller and, for reel 4, reports results to the SlotEventListeners and stops the
     * spin sound stream.
     */
    public class ReelCompletionListener implements Animator.AnimatorListener {
        SlotReel reel;
        SlotMachineView slotMachine;

        public Animator.AnimatorListener init(SlotMachineView slotMachine, SlotReel reel) {
            this.slotMachine = slotMachine;
            this.reel = reel;
            return this;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
            if (trackReels) {
                firebaseWrapper.track("initFinishEnd", map);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_SOUND_SAMPLE_ID", R.raw.spinbutton);
            Message message = new Message();
            message.setData(bundle);
            holder.remoteSoundController.handleMessage(message);
            if (reel.reelIndex == 4) {
                slotMachine.notifyListeners(results);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("EXTRA_SOUND_SAMPLE_ID_STOP", holder.getSpinSoundStreamID());
                Message message2 = new Message();
                message2.setData(bundle2);
                holder.remoteSoundController.handleMessage(message2);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        }
    }

    /**
     * Checks on every frame of a reel's endless spin whether the reel may land. init also adds a
     * listener that clears the reel's slot in animators when the spin animator ends or is
     * cancelled.
     */
    public class ReelAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        ObjectAnimator animator;
        SlotReel reel;
        int possInMass;
        SlotMachineView slotMachine;

        public ValueAnimator.AnimatorUpdateListener init(ObjectAnimator animator, SlotMachineView slotMachine, SlotReel reel, int possInMass) {
            this.slotMachine = slotMachine;
            this.animator = animator;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                    if (trackReels) {
                        firebaseWrapper.track("sltMachSpnRlsStrt" + reel.reelIndex, map);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                    if (trackReels) {
                        firebaseWrapper.track("sltMachSpnRlsEnd", map);
                    }
                    animator.removeListener(this);
                    animators[possInMass] = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                    animator.removeListener(this);
                    animators[possInMass] = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                }
            });
            this.reel = reel;
            this.possInMass = possInMass;
            return this;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Initialize initInstance = Initialize.get(true);
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex), "ending", String.valueOf(reel.reelEnding), "init", String.valueOf(initInstance == null));
            if (reel.reelEnding) {
                if (trackReels) {
                    firebaseWrapper.track("onUpdtReelEnding", map);
                }
                return;
            }

            long dt = System.currentTimeMillis() - lastSpinStarted;
            map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "init", String.valueOf(initInstance == null));
            if (initInstance == null) {
                if (trackReels) {
                    firebaseWrapper.track("onUpdInitNull", map);
                }
                return;
            }
            // The minimum time grows by 500 ms per reel; with a 2 s setting, reel 0 may stop 2000
            // ms after startSpin and reel 4 after 4000 ms.
            long minimumTime = (long) (initInstance.getData().getMessages().getSpinMinimumTimeSeconds() * 1000 + reel.reelIndex * INTER_REEL_DELAY);

            boolean ready = false;
            if (reel.getLandingIndex() != -1 && dt >= minimumTime) {
                ready = true;
            }
            long overMin = dt - minimumTime;
            map.put("readyToDisp", String.valueOf(ready));
            map.put("retrDatProp", String.valueOf(spinRetrievedDataProperly));
            // Ready with data: land. Ready but still waiting for data more than 10 s past the
            // minimum: show the connection-issue view and keep spinning. connectionIssueIVHolder
            // must be set before spinning, since it is used here without a null check.
            if (ready && spinRetrievedDataProperly) {
                if (trackReels) {
                    firebaseWrapper.track("onUpdtReady", map);
                }
                connectionIssueIVHolder.setVisibility(GONE);
                finishReel(animator, reel, possInMass);
            } else if (ready && overMin > REEL_TIMEOUT_BUFFER_MILLIS) {
                map.put("milis", String.valueOf(overMin));
                if (trackReels) {
                    firebaseWrapper.track("onUpdNetEr", map);
                }
                connectionIssueIVHolder.setVisibility(VISIBLE);
            } else {
                if (trackReels) {
                    firebaseWrapper.track("onUpdOther", map);
                }
            }

        }
    }

    /**
     * Moves a landed reel by bounceDisplacement and chains the second bounce. The first call
     * (bounceCount 0) runs 100 ms; its end raises the count to 1 and starts the final bounce back,
     * which runs 15 ms and, on end, resets the count to 0 and marks the reel as ending. bet and
     * lines are only passed along.
     */
    public void afterBounce(int bet, int lines, int bounceDisplacement, SlotReel reel, int possInMass, SlotMachineView slotMachine, boolean finalBounce) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(reel, "scrollY", reel.getScrollY() + bounceDisplacement);
        animator.setInterpolator(new LinearInterpolator());

        if (bounceCount[possInMass] == 0) {
            animator.setDuration(100);
        } else {
            if (bounceCount[possInMass] == 1) {
                animator.setDuration(15);
            }
        }
        animator.setStartDelay(0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                if (trackReels) {
                    firebaseWrapper.track("afterBoundEnd", map);
                }
                bounceCount[possInMass]++;
                if (bounceCount[possInMass] == 1 && !finalBounce) {
                    afterBounce(bet, lines, -context.getPixelsInDPs(5f), reel, possInMass, slotMachine, true);
                }
                if (finalBounce) {
                    bounceCount[possInMass] = 0;
                    reel.reelEnding = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            }
        });
        // Stored so the next spinReels can end this bounce.
        afterAnimators[possInMass] = animator;
        animator.start();
    }

    /**
     * Ends any leftover bounce animators and starts the endless spin on every reel; it is called
     * when reel 4's pre-bounce step ends, and it logs a first-spin event while the user's total
     * spins is at most 0.
     */
    public void spinReels() {
        if (Initialize.get(true).getUser().getTotalSpins() <= 0) {
            InAnalytics.getInstance(context).logEvent("First spin reels");
        }
        Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
        if (trackReels) {
            firebaseWrapper.track("sltMachSpnRls", map);
        }
        for (int ii = 0; ii < REELS_NUMBER; ii++) {
            SlotReel slotReel = reels[ii];
            if (afterAnimators[ii] != null) {
                afterAnimators[ii].end();
            }
            spinReel(slotReel, ii);
        }
    }

    /**
     * Jumps the reel to four reel heights down, then scrolls it back to 0 every 1000 ms until
     * finishReel cancels it; for example, a 468 px reel starts at scrollY 1872. The animator is
     * stored in animators before it starts, and it is started through runOnUiThread on the main
     * thread.
     */
    public void spinReel(final SlotReel slotReel, final int possInMass) {
        // Start spin
        slotReel.setScrollY(slotReel.getHeight() * 4);
        final ObjectAnimator animator = ObjectAnimator.ofInt(slotReel, "scrollY", 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        slotReel.reelEnding = false;
        animator.setStartDelay(0);
        slotReel.setCurrentAnimation(animator);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.addUpdateListener(new ReelAnimatorListener().init(animator, this, slotReel, possInMass));

        Runnable runnable = new Runnable() {
            ObjectAnimator animator;

            @Override
            public void run() {
                animator.start();
            }

            public Runnable init(ObjectAnimator animator) {
                this.animator = animator;
                return this;
            }
        }.init(animator);
        animators[possInMass] = animator;
        context.runOnUiThread(runnable);
    }

    /**
     * Remembers bet and lines for retries, starts the standard spin request, then runs a 100 ms
     * animation on every reel; the one on reel 4 calls spinReels, so the reels begin spinning once
     * this step ends. Does nothing without a game.
     */
    public void preBounce(final int bet, final int lines) {
        if (game == null) {
            return;
        }
        if (trackReels) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
            firebaseWrapper.track("sltMachPreBnce", map);
        }
        lastBet = bet;
        lastLines = lines;
        spinDataRetriever = new SpinDataRetriever();
        spinDataRetriever.execute(game.getId(), bet, lines);

        // 0 dp, so the reels do not move during this step.
        int bounceDisplacement = context.getPixelsInDPs(0f);
        for (int ii = 0; ii < REELS_NUMBER; ii++) {
            final SlotReel reel = reels[ii];
            reel.reelEnding = false;
            final ObjectAnimator animator = ObjectAnimator.ofInt(reels[ii], "scrollY", reel.getScrollY() + bounceDisplacement);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (reel.reelIndex == 4) {
                        if (trackReels) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "index", String.valueOf(reel.reelIndex));
                                    firebaseWrapper.track("sltMachPreBnceEnd", map);
                                }
                            });
                        }
                        spinReels();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (trackReels) {
                        Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                        firebaseWrapper.track("sltMachPreBnceCncl" + reel.reelIndex, map);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (trackReels) {
                        Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()));
                        firebaseWrapper.track("sltMachPreBnceRpt" + reel.reelIndex, map);
                    }
                }

            });
            animator.start();
        }
    }

    /**
     * Starts a spin only if the previous one got its data; otherwise it shows the connection-issue
     * view and does nothing else.
     */
    public void startSpin(int bet, int lines) {
        if (trackReels) {
            Map<String, String> map = AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "spnRtrdDtaPrpl", String.valueOf(spinRetrievedDataProperly));
            firebaseWrapper.track("strtSpinReq", map);
        }
        if (spinRetrievedDataProperly) {
            spinRetrievedDataProperly = false;
            lastSpinStarted = System.currentTimeMillis();
            preBounce(bet, lines);
        } else {
            connectionIssueIVHolder.setVisibility(VISIBLE);
            Log.e(TAG, "Still waiting for last spin to say it retrieved data properly!");
        }
    }

    /**
     * Rebuilds every reel from scratch. It removes all children (including a frame image added by
     * setFrame), sizes reels from the view's width and height, splits each reel string into
     * one-character symbols, and creates one tile per symbol plus three leading tiles. It then
     * adds the reels and starts the activity's fade-in on the UI thread; one random reel gets an
     * excluding overlay index for its initial tiles.
     */
    public void setReels(String[] reelsSymbols, final SlotMachineActivity slotMachineActivity) {
        removeAllViews();
        // Example: at 1000 px wide, reelSize is 200, tiles are 156 px high and each reel is 156 x
        // 468 px; reel 2's left margin is 327 + 94 + 2 = 423 px.
        reelSize = (int) (getWidth() * ICON_SIZE_MULTIPLIER);
        Context appContext = getContext().getApplicationContext();
        int rand = mRandom.nextInt(REELS_NUMBER);
        int excludingIndex = mRandom.nextInt(iwResourcesMap.size());
        Log.d(TAG, "rand: " + rand + "/" + excludingIndex);
        for (int ii = 0; ii < REELS_NUMBER; ii++) {
            final SlotReel reel = new SlotReel(context);

            reel.reelIndex = ii;
            reel.setHorizontalScrollBarEnabled(false);
            reel.setVerticalScrollBarEnabled(false);

            // The pattern splits between every pair of characters, so "ABC" becomes A, B, C.
            String symbols[] = reelsSymbols[ii].split("(?!^)");
            reel.setSymbols(symbols);

            final ImageView[] tiles = new ImageView[reel.getSymbols().length + 3];
            reel.setTiles(tiles);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (reelSize * REEL_SIZE_REMULTIPLIER), (int) (reelSize * REEL_SIZE_REMULTIPLIER * 3));
            frameParams.leftMargin = (int) (getWidth() * REELS_WIDTH_MULTIPLIER * ii + getWidth() * REELS_LEFT_MARGIN_MULTIPLIER + getWidth() * REELS_LEFT_MARGIN_SPACER_MULTIPLIER);
            frameParams.topMargin = (int) (getHeight() * REELS_TOP_MARGIN_MULTIPLIER);
            reel.setLayoutParams(frameParams);
            LinearLayout.LayoutParams tileParams;
            LinearLayout layout = new LinearLayout(context);
            reel.addView(layout);
            layout.setOrientation(LinearLayout.VERTICAL);
            reel.setIcons(icons);
            int width, height;
            // Before layout the view has no width, so the size falls to Integer.MIN_VALUE;
            // onSizeChanged rebuilds the reels once real sizes are known.
            if (frameParams.width > 0) {
                width = frameParams.width;
            } else {
                width = Integer.MIN_VALUE;
            }

            if (frameParams.height > 0) {
                height = frameParams.height;
            } else {
                height = Integer.MIN_VALUE;
            }
            // t starts at -3 and tiles[t + 3] stores the tile for symbol index t, so tile 0 shows
            // index -3.
            for (int t = -3; t < symbols.length; t++) {
                final ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each tile stores its symbol under the view_key_reel_icon_symbol tag;
                // fakeLandingReel overwrites the tag when it repaints the tile.
                imageView.setTag(R.id.view_key_reel_icon_symbol, reel.getSymbolForIndex(t));
                ReelIconPair bitmapStr = reel.getBitmapForIndex(-1, -1, t, rand == ii ? excludingIndex : -1);
                if (bitmapStr.iwResource == null) {
                    Glide.with(appContext)
                            .fromUri().load(Uri.parse(bitmapStr.icon))
                            .override(width, height)
                            .into(imageView);
                } else {
                    ImageLoader.create(appContext)
                            .getItemById("local_" + Client.getImageNameOnly(bitmapStr.iwResource), bitmapStr.iwResourceLocal)
                            .getItemByUrl(bitmapStr.iwResource)
                            .getImage(imageView);

                    // With an overlay, the cash image is the foreground, and the symbol is loaded
                    // as the background through a Glide target.
                    Glide.with(appContext)
                            .fromUri().load(Uri.parse(bitmapStr.icon))
                            .into(new SimpleTarget<GlideDrawable>(width, height) {
                                @Override
                                public void onResourceReady(GlideDrawable result, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    imageView.setBackgroundDrawable(result);
                                }
                            });
                }

                tiles[t + 3] = imageView;
                tileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (reelSize * REEL_SIZE_REMULTIPLIER));
                imageView.setLayoutParams(tileParams);
                layout.addView(imageView);
                slotMachineActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Random start row from tile 3 to tile 32, with landingIndex set 3 lower
                        // to match the tiles[t + 3] layout.
                        int landingIndex = (int) (Math.random() * 30.0) + 3;
                        reel.scrollTo(0, reelSize * landingIndex);
                        reel.landingIndex = landingIndex - 3;
                    }
                });
            }
            // Adding the reel is posted to the UI thread, while reels[ii] is assigned at once,
            // before the reel is attached.
            slotMachineActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            addView(reel);
                        }
                    }
                                             );
            reels[ii] = reel;
        }
        slotMachineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slotMachineActivity.fadeInOnceReady();
            }
        });
    }

    private WeakReference<GameData> dataRef = new WeakReference<>(null);
    private WeakReference<SlotMachineActivity> smaRef = new WeakReference<>(null);

    /**
     * Adds a full-size image from the given URL; as a later child of the FrameLayout, it draws
     * above the views added before it.
     */
    public void setFrame(String path) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader imageLoader = ImageLoader.create(getContext().getApplicationContext());
        imageLoader.getItemByUrl(path).getImage(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    /**
     * onError receives the server's display message for a failed spin; trackSpin runs after each
     * spin request returns without throwing.
     */
    public interface Listener {
        public void onError(String error);

        public void trackSpin();
    }

    /**
     * Returns the tile offset rows below the reel's current top tile; the caller must keep the
     * offset inside the tile array.
     */
    public ImageView getTile(int reelNumber, int offset) {
        SlotReel reel = reels[reelNumber];
        int min = reel.currentTileNumber();
        return reel.getTiles()[min + offset];
    }

}

/*
 * Runs a full-screen pick-three bonus round: the arguments carry the prize values and scratch-card
 * counts for each pick, a worker thread reads the cached game zip for eight spot images, a win
 * background and a positions file, and the UI thread then places eight tappable spots in a frame.
 * Each of the first three taps reveals the next entry of values and scratchValues in order,
 * whichever spot is tapped, and adds it to running totals. If nobody taps within the configured
 * delay, a 3-2-1 countdown plays and taps are simulated. After the third pick the win background
 * and an end screen appear, and the game dismisses itself after a delay or on a button press,
 * notifying the hosting SlotMachineActivity; delayed steps go through onlyHandler, which onDestroy
 * clears.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Dialog fragment whose state is filled in two stages: arguments in onCreateDialog, then image
 * paths and geometry on a worker thread before the spot views are built on the UI thread.
 */
public class BonusGameFragment extends AppCompatDialogFragment{

    private static final String TAG = "BonusGameFragment";
    /**
     * Matched with endsWith against zip entry names, so the entry may sit under any leading
     * folder.
     */
    private static final String BONUS_BACKGROUND = "/bonus/bg.png";
    private static final String WIN_BACKGROUND = "/bonus/win.png";
    /**
     * Set in onCreateDialog and read later from the worker thread and from click and image
     * callbacks.
     */
    View rootView;
    private FrameLayout frame;

    /**
     * Ratio of the background's width after fitting to the screen to its width before; every
     * coordinate read from positions.txt is scaled by it, so it must be set before buildBonusGame
     * runs. Example: a background measured at 720 px and fitted to 1080 px gives 1.5.
     */
    private float resizeMultiplier = 1.0f;
    /**
     * Largest spot height and width seen in positions.txt; value labels are sized to one third of
     * these.
     */
    private float standardHeight = 0.0f;
    private float standardWidth = 0.0f;

    /**
     * Set by any tap on a spot, even a repeated one; the countdown starts only if this is still
     * false when the auto-choose delay runs out.
     */
    private boolean touchedYet = false;

    /**
     * Every countdown, win-screen and auto-dismiss step is posted here so onDestroy can drop them
     * all at once.
     */
    private Handler onlyHandler = new Handler();

    /**
     * Both hold file: URIs built from the unpacked folder path plus the zip entry name.
     */
    String bonusBackgroundBMP;
    String winBackgroundBMP;

    /**
     * Prize for each pick, indexed by numClicks, so it needs at least three entries; scratchValues
     * is indexed the same way.
     */
    int[] values;
    int betAmount;
    int multiplier;
    int[] scratchValues;
    int scratchCards;
    /**
     * Number of accepted picks, from 0 to 3; the countdown, the simulated taps and the click
     * handler stop acting once it reaches 3.
     */
    int numClicks = 0;
    int scratchedTotal;
    String gameZipURL;
    String gameId;
    String bonusColor;

    /**
     * Eight slots filled from zip entries whose single-digit file name gives the slot number, so
     * names 1 to 8 map to indices 0 to 7.
     */
    BonusSpot[] spots = new BonusSpot[]{
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot(),
        new BonusSpot()
    };

    /**
     * Defaults used when positions.txt has no font line; fontColor is hex without the leading '#',
     * which is added when the label colour is parsed.
     */
    int fontSize = 12;
    String fontColor = "#ffffff";

    /**
     * Matches a line such as font=24,ffffff, giving size 24 and colour ffffff; only lowercase hex
     * digits match.
     */
    static Pattern fontRegexp = Pattern.compile("^font=(\\d+),([0-9a-f]+)$");
    /**
     * Matches a spot number followed by six integers: width, height, x centre, y centre, x text
     * and y text, as in 3=200,180,400,300,410,320.
     */
    static Pattern lineRegexp = Pattern.compile("^(\\d+)=(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)$");

    /**
     * Sum of the values revealed so far, shown in the total view and used for the final win
     * amount.
     */
    int runningTotal = 0;

    /**
     * Packs everything into the arguments Bundle under the keys onCreateDialog reads back, so the
     * values survive fragment re-creation; the scratch count goes under the key "scratch".
     */
    public static BonusGameFragment newInstance(int[] values, int multiplier, String gameUrl, int[] scratchValues, int scratch, String bonusColor, String gameId, int betAmount) {
        Log.d(TAG, "bonus game fragment instance created");

        BonusGameFragment frag = new BonusGameFragment();

        Bundle bundle = new Bundle();
        bundle.putIntArray("values", values);
        bundle.putInt("multiplier", multiplier);
        bundle.putString("gameURL", gameUrl);
        bundle.putIntArray("scratchValues", scratchValues);
        bundle.putInt("scratch", scratch);
        bundle.putString("gameId", gameId);
        bundle.putString("bonusColor", bonusColor);
        bundle.putInt("betAmount", betAmount);
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Resizes the window to the full display each time the dialog starts, with a transparent
     * background and fullscreen flags; taps outside do not cancel it.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "bonus game instance onstart caleld");

        if (getDialog() == null) return;

        DisplayMetrics displayMetrics = DisplayUtils.getMetrics(getActivity());
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        getDialog().getWindow().setLayout(width, height);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the arguments and inflates the layout, then waits on two posts: the outer post runs
     * after the first layout so bg.getWidth() is measured, and the inner post runs after
     * fitFixedRatioViewToScreen so the new width can be compared with the old one to derive
     * resizeMultiplier.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.fragment_bonus_game, null);
        rootView = dialogLayout;
        gameId = getArguments().getString("gameId");
        values = getArguments().getIntArray("values");
        gameZipURL = getArguments().getString("gameURL");
        multiplier = getArguments().getInt("multiplier");
        scratchValues = getArguments().getIntArray("scratchValues");
        scratchCards = getArguments().getInt("scratch");
        bonusColor = getArguments().getString("bonusColor");
        betAmount = getArguments().getInt("betAmount");

        dialog.setContentView(dialogLayout);

        dialogLayout.post(new Runnable() {
            @Override
            public void run() {
                View bg = dialogLayout.findViewById(R.id.bonus_game_background);
                // Width before fitting; captured in the outer post because the inner post changes
                // the layout params.
                final float bgWidth = bg.getWidth();

                bg.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitFixedRatioViewToScreen(bg, getActivity());

                        resizeMultiplier = (float)bg.getLayoutParams().width / bgWidth;

                        // Called only after resizeMultiplier is known, because the positions
                        // parsing inside uses it.
                        buildBonusGame();

                        // Fades the whole layout in over 500 ms; the listener then sets alpha to 1
                        // so the view stays opaque once the animation is gone.
                        AlphaAnimation alphaAnimation = new AlphaAnimation( 0, 1 );
                        alphaAnimation.setDuration( 500 );
                        alphaAnimation.setFillAfter( true );

                        dialogLayout.setAnimation( alphaAnimation );
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dialogLayout.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        alphaAnimation.start();
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Simulates taps on the frame's children at indices 0, 3 and 2, one second apart; spot views
     * are added first in order 0 to 7 and value labels are appended after them, so these indices
     * hit spots. The first tap is unconditional, the later two only run while fewer than three
     * picks exist, and taps on an already picked spot do nothing.
     */
    private void chooseAtRandom() {
        frame.getChildAt(0).callOnClick();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(numClicks < 3) {
                    frame.getChildAt(3).callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(numClicks < 3)
                            {
                                frame.getChildAt(2).callOnClick();
                            }
                            else
                            {
                                Log.e(TAG, "CLICKS!2");
                            }
                        }
                    }, 1000);
                }
                else
                {
                    Log.e(TAG, "CLICKS!1");
                }
            }
        }, 1000);
    }

    /**
     * Reads the cached zip on a new thread, records image paths, parses positions.txt, then hands
     * view building to the UI thread. If the zip is not cached it is preloaded and looked up by
     * the returned path; if it is still missing, nothing is built and no countdown starts.
     */
    private void buildBonusGame()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Entries are visited in zip order; unmatched entries and directories are drained
                // into EMPTY_OUTPUT_SINK so the stream can advance to the next entry.
                ZipInputStream in = Client.getCachedGame(gameZipURL);
                if (in == null) {
                    final String filePath = Client.preloadGame(gameZipURL);
                    in = Client.getCachedGame(filePath);
                }

                if(in == null)
                {
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                try {
                    // Returns when the fragment is detached, since the files directory and UI
                    // thread come from the activity.
                    Activity activity = getActivity();

                    if (activity == null) {
                        return;
                    }

                    // Image entries are not read from the stream here; only a file: URI pointing
                    // into this folder, under the same entry name, is recorded.
                    File unpackedFolder = new File(activity.getFilesDir(), "unpackedgame/");
                    for (ZipEntry e = in.getNextEntry();; e = in.getNextEntry()) {
                        if (e == null) {
                            break;
                        }

                        if (e.isDirectory()) {
                            IOUtils.copy(in, IOUtils.EMPTY_OUTPUT_SINK);
                            continue;
                        }

                        final String entryName = e.getName();

                        if(entryName.endsWith(BONUS_BACKGROUND)) {
                            // The background is shown as soon as its entry is found, converting
                            // the file: URI back to a File for Glide.
                            bonusBackgroundBMP = "file:" + unpackedFolder.getPath() + "/" + entryName;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView imageView = rootView.findViewById(R.id.bonus_game_background);
                                    if (getActivity() != null) {
                                        Glide.with(getActivity().getApplicationContext()).fromFile().load(new File(URI.create(bonusBackgroundBMP))).into(imageView);
                                    }
                                }
                            });
                        }
                        else if(entryName.endsWith(WIN_BACKGROUND)) {
                            winBackgroundBMP = "file:" + unpackedFolder.getPath() + "/" + entryName;
                        }
                        else if(entryName.matches(".*/bonus/[0-9]\\.png"))
                        {
                            // The name is a single digit followed by .png; the text between the
                            // last '/' and the last '.' is that digit, so game/bonus/4.png gives
                            // "4" and fills spots[3].
                            String indexSt = entryName.substring(entryName.lastIndexOf('/') + 1, entryName.lastIndexOf('.'));
                            int index = Integer.valueOf(indexSt);

                            BonusSpot spot = spots[index - 1];
                            spot.spot = "file:" + unpackedFolder.getPath() + "/" + entryName;
                        }
                        else if(entryName.matches(".*/bonus/[0-9]_1\\.png"))
                        {
                            // Names like 4_1.png hold the non-zero reveal image; cutting at the
                            // last '_' gives "4".
                            String indexSt = entryName.substring(entryName.lastIndexOf('/') + 1, entryName.lastIndexOf('_'));
                            int index = Integer.valueOf(indexSt);

                            BonusSpot spot = spots[index - 1];
                            spot.one = "file:" + unpackedFolder.getPath() + "/" + entryName;
                        }
                        else if(entryName.matches(".*/bonus/[0-9]_zero\\.png"))
                        {
                            // Names like 4_zero.png hold the zero reveal image, with the slot
                            // number cut at the last '_' as above.
                            String indexSt = entryName.substring(entryName.lastIndexOf('/') + 1, entryName.lastIndexOf('_'));
                            int index = Integer.valueOf(indexSt);

                            BonusSpot spot = spots[index - 1];
                            spot.zero = "file:" + unpackedFolder.getPath() + "/" + entryName;
                        }
                        else if(entryName.matches(".*/bonus/positions\\.txt"))
                        {
                            // Each line is either the font setting or a spot's size, center and text position
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                            // Reads straight from the zip stream, which reports end of data at the
                            // end of the current entry, so readLine stops there; the reader is not
                            // closed because that would close the zip stream. Lines matching
                            // neither pattern are skipped.
                            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                                Matcher m = fontRegexp.matcher(line);
                                if(m.matches())
                                {
                                    fontSize = Integer.valueOf(m.group(1));
                                    fontColor = m.group(2);
                                }
                                else
                                {
                                    m = lineRegexp.matcher(line);
                                    if(m.matches())
                                    {
                                        int index = Integer.valueOf(m.group(1));
                                        BonusSpot spot = spots[index - 1];
                                        // Each number is halved by integer division before
                                        // SlotsActivity.getPixelsInDPs converts it, then scaled by
                                        // resizeMultiplier and truncated: 201 becomes 100 before
                                        // conversion.
                                        spot.width =  (int)((float) SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(2)) / 2, activity) * resizeMultiplier);
                                        spot.height = (int)((float)SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(3)) / 2, activity) * resizeMultiplier);
                                        spot.xCenter = (int)((float)SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(4)) / 2, activity) * resizeMultiplier);
                                        spot.yCenter = (int)((float)SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(5)) / 2, activity) * resizeMultiplier);
                                        spot.xText = (int)((float)SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(6)) / 2, activity) * resizeMultiplier);
                                        spot.yText = (int)((float)SlotsActivity.getPixelsInDPs(Integer.valueOf(m.group(7)) / 2, activity) * resizeMultiplier);

                                        // Keeps the largest width and height across all spots for
                                        // label sizing.
                                        if(spot.width > standardWidth)
                                        {
                                            standardWidth = spot.width;
                                        }

                                        if(spot.height > standardHeight)
                                        {
                                            standardHeight = spot.height;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            IOUtils.copy(in, IOUtils.EMPTY_OUTPUT_SINK);
                        }
                    }
                    in.close();

                    // Looked up on the worker thread; views are only changed inside the
                    // runOnUiThread block below.
                    frame = rootView.findViewById(R.id.bonus_frame_layout);
                    final AutoResizeTextView artv = rootView.findViewById(R.id.too_slow_text);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without initialization data the block returns before building any
                            // spot or scheduling the countdown.
                            Initialize initializeData = Initialize.get(true);
                            if(initializeData == null)
                            {
                                return;
                            }

                            // Counts down and picks spots automatically if the player does not choose in time
                            onlyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After the auto-choose delay (seconds times 1000, as a long),
                                    // the countdown shows 3, then 2 and 1 a second apart, and 1.5
                                    // s after that hides the text and simulates taps. With a 10 s
                                    // delay: 3 at 10 s, 2 at 11 s, 1 at 12 s, picks from 13.5 s.
                                    // Later steps test numClicks, not touchedYet, so a tap during
                                    // the countdown stops it only once three picks exist.
                                    if(!touchedYet)
                                    {
                                        showNumber("3");
                                        onlyHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(numClicks < 3) {
                                                    showNumber("2");
                                                    onlyHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(numClicks < 3) {
                                                                showNumber("1");
                                                                onlyHandler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (numClicks < 3) {
                                                                            artv.setVisibility(View.INVISIBLE);
                                                                            chooseAtRandom();
                                                                        }
                                                                    }
                                                                }, 1500);
                                                            }
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        }, 1000);
                                    }
                                }

                                // Plays an 800 ms set on the countdown text: fade in over 400 ms,
                                // fade out from 400 to 800 ms, and a scale from 0 to 2 around a
                                // pivot derived from the view's position and size; the text is
                                // hidden when the set ends.
                                private void showNumber(String number)
                                {
                                    AnimationSet s = new AnimationSet(true);
                                    AlphaAnimation alphaAnimation = new AlphaAnimation( 0, 1 );
                                    alphaAnimation.setDuration( 400 );
                                    s.addAnimation(alphaAnimation);
                                    alphaAnimation = new AlphaAnimation(1, 0);
                                    alphaAnimation.setDuration( 400 );
                                    alphaAnimation.setStartOffset(400);
                                    s.addAnimation(alphaAnimation);

                                    Animation scaleAnimation = new ScaleAnimation(0.0F, 2.0F, 0.0F, 2.0F, artv.getX() + (artv.getWidth() / 2), artv.getY() - (artv.getHeight() / 4));
                                    scaleAnimation.setDuration(800);
                                    s.addAnimation(scaleAnimation);
                                    s.setDuration(800);
                                    s.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            artv.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    artv.setText(number);
                                    artv.setVisibility(View.VISIBLE);
                                    artv.requestLayout();
                                    artv.startAnimation(s);
                               }
                            }, initializeData.getData().getClientSettings().getAutochooseBonusGameSeconds() * 1000L);

                            // Builds one view per slot; its top-left margin is the centre minus
                            // half the size, so xCenter 300 and width 120 give a left margin of
                            // 240.
                            for(int i = 0; i < 8; i++) {

                                BonusSpot spot = spots[i];

                                SpotView spotView = new SpotView(activity);
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(spot.width, spot.height);
                                lp.setMargins(spot.xCenter - (spot.width / 2), spot.yCenter - (spot.height / 2), 0, 0);
                                ImageLoader.create(activity.getApplicationContext()).getItemByUrl(spot.spot)
                                        .getImage(spotView);
                                spotView.setLayoutParams(lp);
                                spotView.setScaleType(ImageView.ScaleType.FIT_XY);
                                spotView.spot = spot;

                                // Requests both reveal images before any tap, alongside the cover
                                // image already set above.
                                ImageLoader.create(activity.getApplicationContext()).getItemByUrl(spotView.spot.zero).build().fetch();
                                ImageLoader.create(activity.getApplicationContext()).getItemByUrl(spotView.spot.one).build().fetch();

                                // Each spot has its own dead flag, so a second tap on the same
                                // spot is ignored; touchedYet is set before that check, so any tap
                                // stops the countdown from starting.
                                spotView.setOnClickListener(new View.OnClickListener() {
                                    boolean dead = false;
                                    @Override
                                    public void onClick(View v) {
                                        touchedYet = true;

                                        if (dead) {
                                            return;
                                        }

                                        dead = true;

                                        // Once three picks are made, further first taps on other
                                        // spots only mark that spot dead.
                                        if (numClicks >= 3)
                                        {
                                            return;
                                        }

                                        final SpotView view = (SpotView) v;

                                        // The reveal depends on pick order, not on the spot
                                        // chosen: with values {0, 5, 10} the first tap always
                                        // shows a zero and the third always shows 10.
                                        final int value = values[numClicks];
                                        runningTotal += value;

                                        final int scratch = scratchValues[numClicks];
                                        scratchedTotal += scratch;
                                        final AutoResizeTextView totalView = rootView.findViewById(R.id.bonus_total_amount);
                                        totalView.setText(String.valueOf(runningTotal));

                                        // A zero pick shows a ticket image when it carries more
                                        // than one scratch card, a single scratcher icon when it
                                        // carries one, gold for either instant-winner game and
                                        // green otherwise, and the spot's zero image when it
                                        // carries none.
                                        if (value == 0) {
                                            if(scratch > 0) {
                                                if(scratch > 1) {
                                                    view.setImageResource(gameId.equals(Initialize.get(true).getInstantWinnerClassicGame()) || gameId.equals(Initialize.get(true).getInstantWinnerGame()) ? R.drawable.flying_tickets_gold : R.drawable.flying_tickets_green);
                                                }
                                                else
                                                {
                                                    view.setImageResource(gameId.equals(Initialize.get(true).getInstantWinnerClassicGame()) || gameId.equals(Initialize.get(true).getInstantWinnerGame()) ? R.drawable.hud_icon_fly_scratcher_gold : R.drawable.hud_icon_fly_scratcher_green);
                                                }
                                                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            }
                                            else
                                            {
                                                ImageLoader.create(activity.getApplicationContext()).getItemByUrl(view.spot.zero).getImage(view);
                                            }

                                            // Zero picks send sound id -1 straight away; non-zero
                                            // picks send -2 after their image loads. The cast to
                                            // SlotMachineActivity sits inside the try, so another
                                            // host activity only produces a log line.
                                            Bundle soundBundle = new Bundle();
                                            soundBundle.putInt("EXTRA_SOUND_SAMPLE_ID", -1);
                                            Message message = new Message();
                                            message.setData(soundBundle);
                                            try
                                            {
                                                ((SlotMachineActivity) activity).remoteSoundController.handleMessage(message);
                                            }
                                            catch(Exception e)
                                            {
                                                IOUtils.log(TAG, "Exception playing zero sound in bonus game", e);
                                            }
                                        } else {
                                            // The value label is added from the image callback
                                            // whether or not loading succeeded.
                                            ImageLoader.create(activity.getApplicationContext()).getItemByUrl(view.spot.one).getImage(view, new ImageLoaderCallback() {
                                                @Override
                                                public void callback(boolean success) {
                                                    complete();
                                                }

                                                private void complete() {
                                                    AutoResizeTextView textView = new AutoResizeTextView(activity);
                                                    textView.setGravity(4);
                                                    // The label is one third of the largest spot size
                                                    // and is centred on the spot's text point: with
                                                    // standardWidth 150 it is 50 wide with a left margin
                                                    // of xText minus 25.
                                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) standardWidth / 3, (int) (standardHeight / 3));
                                                    lp.setMargins(view.spot.xText - (((int) standardWidth / 3) / 2), view.spot.yText - (((int) standardHeight / 3) / 2), 0, 0);
                                                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                                    textView.setText(String.valueOf(value));
                                                    textView.setTextColor(Color.parseColor("#" + fontColor));
                                                    textView.setLayoutParams(lp);
                                                    frame.addView(textView);
                                                    textView.requestLayout();

                                                    Bundle soundBundle = new Bundle();
                                                    soundBundle.putInt("EXTRA_SOUND_SAMPLE_ID", -2);
                                                    Message message = new Message();
                                                    message.setData(soundBundle);
                                                    try
                                                    {
                                                        ((SlotMachineActivity) activity).remoteSoundController.handleMessage(message);
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        IOUtils.log(TAG, "Exception playing one sound in bonus game", e);
                                                    }
                                                }
                                            });
                                        }


                                        // Incremented after the value and scratch entries are
                                        // read, so each pick used the index from before the
                                        // increment.
                                        numClicks++;

                                        // Only the third accepted pick schedules the win screen,
                                        // one second later.
                                        if (numClicks == 3) {
                                            final Runnable showWin = new Runnable() {
                                                @Override
                                                public void run() {
                                                    ImageView imageView = rootView.findViewById(R.id.bonus_game_background);
                                                    // Swaps the background to the win image and builds
                                                    // the end screen in the callback whether or not
                                                    // loading succeeded.
                                                    ImageLoader.create(activity.getApplicationContext()).getItemByUrl(winBackgroundBMP).getImage(imageView, new ImageLoaderCallback() {
                                                        @Override
                                                        public void callback(boolean success) {
                                                            complete();
                                                        }

                                                        private void complete() {
                                                            // Removes spots and labels so only the end screen
                                                            // remains over the win background.
                                                            frame.removeAllViews();
                                                            totalView.setVisibility(View.GONE);

                                                            LinearLayout endScreen = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_bonus_game_end_screen, null);

                                                            final AutoResizeTextView winAmount = endScreen.findViewById(R.id.bonus_end_screen_win_amount);

                                                            final Initialize initializeData = Initialize.get(true);
                                                            if (initializeData == null) {
                                                                return;
                                                            }

                                                            // Stays empty if resource lookup or formatting
                                                            // throws, leaving the win text blank.
                                                            String fmt = "";

                                                            try {
                                                                // Picks one of two strings depending on whether
                                                                // scratch cards are enabled and formats the colour,
                                                                // total, multiplier, bet, their product and the
                                                                // scratch total: a total of 15 with multiplier 2 and
                                                                // bet 100 gives 3000.
                                                                fmt = getResources().getString(initializeData.getData().getClientSettings().isEnableScratchCards() ?
                                                                        R.string.bonus_game_fragment_win_amount_with_scratch_cards :
                                                                        R.string.bonus_game_fragment_win_amount_without_scratch_cards,
                                                                        bonusColor, NumberUtils.commaSeparatedNumber(runningTotal), NumberUtils.commaSeparatedNumber(multiplier), NumberUtils.commaSeparatedNumber(betAmount),
                                                                        NumberUtils.commaSeparatedNumber(runningTotal * multiplier * betAmount), scratchedTotal);
                                                            } catch (Exception exception) {
                                                                Log.e(TAG, exception.toString());
                                                            }

                                                            winAmount.setText(Html.fromHtml(fmt));
                                                            frame.addView(endScreen);

                                                            endScreen.findViewById(R.id.bonus_end_screen_dismiss_button).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dismissBonusGame(null);
                                                                }
                                                            });

                                                            // Dismisses 4.5 s after the end screen appears,
                                                            // unless the button already did; the whole tail is
                                                            // one second to the win screen plus this delay.
                                                            onlyHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (!didDismiss) {
                                                                        dismissBonusGame(null);
                                                                    }
                                                                }
                                                            }, 4500);
                                                        }
                                                    });
                                                }
                                            };

                                            onlyHandler.postDelayed(showWin, 1000);
                                        }
                                    }
                                });
                                frame.addView(spotView);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "Could not close zip input stream in bonus game fragment", e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Could not close zip input stream in bonus game fragment", e);
                    }
                }
            }
        }).start();
    }

    /**
     * Set by the first dismissal so the auto-dismiss timer does not notify the activity a second
     * time.
     */
    private boolean didDismiss = false;
    /**
     * Notifies the host activity first, then dismisses; an exception from dismiss, for example
     * when the fragment state no longer allows it, is logged. The view parameter is not read.
     */
    public void dismissBonusGame(View v) {
        didDismiss = true;
        SlotMachineActivity activity = (SlotMachineActivity)getActivity();
        if(activity != null)
        {
            activity.bonusGameFinished();
        }

        try{
            dismiss();
        }
        catch(Exception e) {
            Log.e(TAG, "Exception dismissing bonus game", e);
        }
    }

    /**
     * Drops every pending countdown, win-screen and auto-dismiss step so none runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        onlyHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Image view that carries its BonusSpot so the click handler can find that slot's reveal
     * images and text position.
     */
    private class SpotView extends AppCompatImageView {

        public SpotView(Context context) {
            super(context);
        }

        BonusSpot spot;
    }

    /**
     * Per-slot data filled by the zip scan: file: URIs for the cover, zero and non-zero images,
     * and pixel geometry from positions.txt. Any field without a matching entry stays null or 0,
     * and a slot with no positions line gets a zero-size view.
     */
    private class BonusSpot
    {
        String spot;
        String zero;
        String one;
        int width;
        int height;
        int xCenter;
        int yCenter;
        int xText;
        int yText;
    }
}

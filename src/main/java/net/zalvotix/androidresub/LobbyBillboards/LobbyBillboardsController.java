/*
 * Builds and drives the lobby's billboard carousel from the LobbyHero list in the Initialize data,
 * working on whatever SlotsActivity.currentActivity holds through one shared instance.
 * createBillboard rebuilds a strip of image views with a copy of the last hero in front and a copy
 * of the first at the end, sizes the scroll view, offsets it to the first real billboard and hooks
 * the lobby's main scroll so the panel slides out and back. Touches on the border view go through
 * a gesture detector into animated one-element swipes. A Handler posts an auto-advance five
 * seconds after each swipe ends, and each swipe end jumps off the end copies and moves the star
 * among the dots. Tapping a billboard dispatches its hero action through runAction to the
 * LobbyActivity.
 */
package net.zalvotix.androidresub.LobbyBillboards;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LobbyHero;
import net.zalvotix.androidresub.ui.FriendsActivity;
import net.zalvotix.androidresub.ui.GiftsActivity;
import net.zalvotix.androidresub.ui.HowItWorksActivity;
import net.zalvotix.androidresub.ui.LeaderboardActivity;
import net.zalvotix.androidresub.ui.LegalStuffActivity;
import net.zalvotix.androidresub.ui.RecentWinnersActivity;
import net.zalvotix.androidresub.ui.SecondFacebookLoginActivity;
import net.zalvotix.androidresub.ui.SettingsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.TransactionsActivity;
import net.zalvotix.androidresub.ui.fragments.InstantWinDialog;
import net.zalvotix.androidresub.ui.util.FragmentUtils;

import org.joda.time.LocalDateTime;

/**
 * Holds all carousel state in fields, so each createBillboard call must rebuild it for the current
 * activity before swipes, taps or the auto-advance touch the views again.
 */
public class LobbyBillboardsController {
    private static final String TAG = "LobbyBillboardsController";
    /**
     * Single shared instance; the state it carries survives across activities until
     * createBillboard resets it.
     */
    public static LobbyBillboardsController In = new LobbyBillboardsController();
    /**
     * Index into elements of the billboard now in view; 1 is the first real hero, because index 0
     * holds the copy of the last one.
     */
    private int currentPosition = 1;

    /**
     * The strip's views in screen order, so an index here equals the view's place in the scroll
     * container and its scroll offset in element widths.
     */
    private List<ViewGroup> elements = new ArrayList<>();
    /**
     * One dot per real hero, dot i standing for strip index i + 1; it stays empty when dots are
     * not generated.
     */
    private List<ImageView> dots = new ArrayList<>();
    /**
     * Number of real heroes, excluding the two end copies.
     */
    private int elementsAmount;
    /**
     * Base slide distance in dp for hiding the panel; getOffsetMainBillboard adds 60 on taller
     * screens.
     */
    private int scrollMoveSize = 70;
    /**
     * Cached pixel width of one billboard; 0 means not measured yet and makes getWidthOneElement
     * try again.
     */
    private int widthOneElement = 0;
    /**
     * Whether the panel is in its shown position, so repeated scroll events start at most one hide
     * or show slide.
     */
    private boolean isShowBillboardPanel = true;
    private ImageView borderElement;
    private View billboardMainParent;

    private ObjectAnimator animScrolling;
    private ObjectAnimator animScrollVisability;

    /**
     * Threshold on height divided by width that picks the larger paddings and slide distance, e.g.
     * 1080 by 1920 gives 0.5625, below it.
     */
    private float tableAspect = 0.7f;

    /**
     * Set once the first loaded billboard image has been measured and has applied the start offset
     * and the auto-advance, so later images skip that step.
     */
    private boolean isInitialized = false;

    /**
     * Chooses between the placeholder (zero), a single billboard that cannot be swiped or advanced
     * (one) and the looping carousel (many).
     */
    private enum AmountElement {
        zero,
        one,
        many,
    }

    private AmountElement amountElements;

    private ViewGroup containerImages;
    private HorizontalScrollView scrollViewBillboard;

    /**
     * Picks the hide distance in dp: 130 when height divided by width is at least 0.7, otherwise
     * 70.
     */
    private int getOffsetMainBillboard() {
        DisplayMetrics metrics = SlotsActivity.currentActivity.getResources().getDisplayMetrics();
        float displayAspect = (float) metrics.heightPixels / (float) metrics.widthPixels;
        if (displayAspect >= tableAspect)
            return scrollMoveSize + 60;
        return scrollMoveSize;
    }

    /**
     * Converts the dp distance to pixels with the screen density, e.g. 130 dp at density 3 gives
     * 390 px.
     */
    private int getScrollMoveSize() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getOffsetMainBillboard(),
                SlotsActivity.currentActivity.getResources().getDisplayMetrics());
    }

    /**
     * Resets the panel to shown and the position to the first real billboard, and looks up the
     * views the animations and touches use, so it must run before any of them.
     */
    private void Init() {
        isShowBillboardPanel = true;
        currentPosition = 1;
        billboardMainParent = SlotsActivity.currentActivity.findViewById(R.id.billboard_main_parent_id);
        borderElement = SlotsActivity.currentActivity.findViewById(R.id.billboard_border_id);
        mDetector = new GestureDetectorCompat(SlotsActivity.currentActivity, mOnGestureListener);
        ImageView spaceViewm = SlotsActivity.currentActivity.findViewById(R.id.space_left_id);
        if (spaceViewm != null) {
            // The blank drawable draws nothing but reports an 830 by 1000 size that the spacer
            // view can size itself from.
            spaceViewm.setImageDrawable(getEmptyDrawable(830, 1000));
        }
    }

    private int index = 0;

    /**
     * Returns false only when the container is missing, which makes createBillboard skip sizing
     * and showing; zero heroes still count as success with a placeholder.
     */
    private boolean createElements() {
        Init();
        // Cleared after Init so the next loaded image redoes the measurement and start offset for
        // this new strip.
        isInitialized = false;
        this.elements = new ArrayList<>();
        elements.clear();
        containerImages = (ViewGroup) SlotsActivity.currentActivity.findViewById(R.id.container_images);
        // Without the container there is nothing to fill, so the dot container may be left as it
        // was.
        if (containerImages == null)
            return false;
        containerImages.removeAllViews();
        widthOneElement = 0;
        dots = new ArrayList<>();
        ViewGroup containerDot = SlotsActivity.currentActivity.findViewById(R.id.container_dot_id);
        if (containerDot != null)
            containerDot.removeAllViews();
        List<LobbyHero> elementsInCreator = Initialize.get(true).getData().getLobbyHeros();
        boolean emptyBillboards = elementsInCreator == null || elementsInCreator.isEmpty();
        this.elementsAmount = emptyBillboards ? 0 : elementsInCreator.size();
        // With no heroes a single placeholder is built and the method returns before the border
        // touch listener and dots, so no swipe handling is attached.
        if (elementsAmount == 0) {
            amountElements = AmountElement.zero;
            generateOneElement();
            return true;
        } else if (elementsAmount == 1) {
            amountElements = AmountElement.one;
        } else {
            amountElements = AmountElement.many;
        }
        // One hero still gets the copied ends, giving three views; the touch listener and
        // auto-advance ignore it through amountElements.
        generateManyElements();
        // Swipes and taps are read from the border view, because the scroll view itself swallows
        // every touch.
        borderElement.setOnTouchListener(new OnTouch());
        generateDots();
        return true;
    }


    /**
     * Lays out the copy of the last hero, every hero in order, then the copy of the first, e.g.
     * heroes A B C give C A B C A with five views.
     */
    private void generateManyElements() {
        createOneElement(elementsAmount - 1);
        for (int i = 0; i < elementsAmount; i++) {
            createOneElement(i);
        }
        createOneElement(0);
    }

    /**
     * Fills the strip with one built-in image whose tap opens the account screen; it casts the
     * activity to LobbyActivity without a check.
     */
    private void generateOneElement() {
        Drawable drawable = SlotsActivity.currentActivity.getResources().getDrawable(R.drawable.element_billboard);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView image = new ImageView(SlotsActivity.currentActivity);
        image.setAdjustViewBounds(true);
        // Uses its own click listener rather than the shared one, so the position modulo below
        // never divides by a zero hero count.
        image.setOnClickListener(v -> {
            LobbyActivity lobbyActivity = (LobbyActivity) SlotsActivity.currentActivity;
            lobbyActivity.openMyAccount();
        });
        image.setImageDrawable(drawable);
        FrameLayout frameLayout = new FrameLayout(SlotsActivity.currentActivity);
        frameLayout.addView(image);
        this.elements.add(frameLayout);
        containerImages.addView(frameLayout, lp);
    }

    /**
     * Runs after each swipe ends: with 3 heroes, landing on index 0 (copy of the third) jumps to
     * index 3, three widths right, and landing on index 4 (copy of the first) jumps to index 1,
     * three widths left.
     */
    private void checkScrollInfinity() {
        if (currentPosition == 0) {
            currentPosition = elementsAmount;
            setInstantOffset(currentPosition);
        } else if (currentPosition == elementsAmount + 1) {
            currentPosition = 1;
            setInstantOffset(-elementsAmount);
        }
    }

    /**
     * Moves the strip by whole element widths without animation; since the copies look like their
     * twins the jump is not seen.
     */
    private void setInstantOffset(int offset) {
        scrollViewBillboard.setScrollX(scrollViewBillboard.getScrollX() + (getWidthOneElement() * offset));
    }

    /**
     * Reads the measured width of the first child while the cache is 0; before layout this can
     * still be 0, in which case the next call tries again.
     */
    private int getWidthOneElement() {
        if (widthOneElement == 0 && containerImages != null && containerImages.getChildCount() > 0) {
            widthOneElement = containerImages.getChildAt(0).getMeasuredWidth();
        }
        return widthOneElement;
    }

    /**
     * Inflates one billboard for the hero at the given index, attaches its image loads and appends
     * it, so callers control strip order by call order.
     */
    private void createOneElement(int indexElement) {
        index = indexElement;
        LayoutInflater inflater = SlotsActivity.currentActivity.getLayoutInflater();
        List<LobbyHero> elementsInCreator = Initialize.get(true).getData().getLobbyHeros();
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.billboard_item_layout, containerImages, false);
        ImageView imageBillboard = group.findViewById(R.id.background);
        // The hero travels on the view's tag so the shared click listener can find which action to
        // run.
        group.setTag(elementsInCreator.get(indexElement));
        group.setOnClickListener(mBillboardOnClickListener);
        // The background image arrives asynchronously; the view is added to the strip at once and
        // filled in when Glide delivers it.
        Glide.with(SlotsActivity.currentActivity).fromUri().
                load(Uri.parse(Client.getImageURL(elementsInCreator.get(indexElement).getImageUrl())))
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageBillboard.setImageDrawable(resource);
                        // Only while the strip is uninitialized does the image wait for its first
                        // draw, when its measured width is known.
                        if (!isInitialized) {
                            imageBillboard.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            // Checked again because another billboard's listener
                                            // may have finished the setup between registration and
                                            // this draw.
                                            if (!isInitialized) {
                                                // The width is taken from this image, then the strip
                                                // is moved one width right onto the first real hero
                                                // and the five-second auto-advance is scheduled.
                                                widthOneElement = imageBillboard.getMeasuredWidth();
                                                setOffsetX();
                                                startAnimation();
                                            }
                                            // Removed after one pass so later draws do not shift
                                            // the strip again; returning true lets the draw go
                                            // ahead.
                                            imageBillboard.getViewTreeObserver().removeOnPreDrawListener(this);
                                            isInitialized = true;
                                            return true;
                                        }
                                    });
                        }
                    }
                });

        // The foreground shows an instant-win game's icon on billboards whose action names that
        // kind of game.
        Initialize initialize = Initialize.get(true);
        if (initialize != null) {
            Game game = null;
            Game classic = null;
            // Scans every game for the ids named as the instant-win and classic instant-win games;
            // if an id is not found its game stays null and no icon is loaded.
            for (Game iterationGame : initialize.getData().getGames()) {
                if(iterationGame.getId().equals(initialize.getInstantWinnerClassicGame())) {
                    classic = iterationGame;
                }
                if(iterationGame.getId().equals(initialize.getInstantWinnerGame())) {
                    game = iterationGame;
                }
            }
            ImageView imageForegroundBillboard = group.findViewById(R.id.foreground);
            LobbyHero.Actions action = elementsInCreator.get(indexElement).getAction();
            // The action is compared by its name, ignoring case, so only the two instant-win kinds
            // get an icon.
            if (action.toString().equalsIgnoreCase("INSTANTWINGAME") && game != null) {
                Game.ImageUrls inst = game.getImageUrls();
                if (inst != null) {
                    String image = Client.getImageURL(inst.getMainIcon());
                    Glide.with(imageForegroundBillboard.getContext()).fromUri()
                            .load(Uri.parse(image))
                            .into(imageForegroundBillboard);
                }
            } else if (action.toString().equalsIgnoreCase("INSTANTWINCLASSICGAME") && classic != null) {
                if (classic.getImageUrls() != null) {
                    String path = Client.getImageURL(classic.getImageUrls().getMainIcon());
                    Glide.with(imageForegroundBillboard.getContext()).fromUri()
                            .load(Uri.parse(path))
                            .into(imageForegroundBillboard);
                }
            }
        }
        // Added after the image requests, so the view's index in elements matches its child index
        // in the container.
        elements.add(group);
        containerImages.addView(group);
    }

    /**
     * Builds one dot per real hero, the first starred to match the start position 1.
     */
    private void generateDots() {
        // Skipped for one or no hero and when the strip has more than 8 views, i.e. more than 6
        // heroes; tryChangeStar then finds no dots.
        if (amountElements == AmountElement.one || amountElements == AmountElement.zero || elements.size() > 8)
            return;
        // createElements has already emptied dots and the dot container.
        ViewGroup containerDot = SlotsActivity.currentActivity.findViewById(R.id.container_dot_id);
        for (int i = 0; i < elementsAmount; i++) {
            ViewGroup.LayoutParams paramsDots = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView dot = new ImageView(SlotsActivity.currentActivity);
            dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i == 0) {
                dot.setImageResource(R.drawable.bb_star);
                dot.setPadding(getPaddingForDots(), 0, getPaddingForDots(), 0);
            } else {
                dot.setImageResource(R.drawable.dot);
                dot.setPadding(getPaddingForDots(), 0, getPaddingForDots(), 0);
            }
            dots.add(dot);
            containerDot.addView(dot, paramsDots);
        }
    }

    /**
     * Side padding for each dot in pixels: 8 dp when height divided by width is at least 0.7,
     * otherwise 0, e.g. 8 dp at density 2 gives 16 px.
     */
    private int getPaddingForDots() {
        float scale = SlotsActivity.currentActivity.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = SlotsActivity.currentActivity.getResources().getDisplayMetrics();
        float displayAspect = (float) metrics.heightPixels / (float) metrics.widthPixels;
        int padding = -2;
        if (displayAspect >= tableAspect)
            padding = 8;
        else if (displayAspect < tableAspect)
            padding = 0;
        return (int) (padding * scale);
    }

    /**
     * Stars the dot for the current real billboard; it runs after checkScrollInfinity, so the
     * position is already between 1 and the hero count.
     */
    private void tryChangeStar() {
        if (amountElements == AmountElement.one || amountElements == AmountElement.zero)
            return;
        for (int i = 0; i < dots.size(); i++) {
            ImageView dot = dots.get(i);
            // Strip index 1 maps to dot 0, e.g. with 4 heroes position 4 stars dot 3.
            if (i == currentPosition - 1) {
                dot.setImageResource(R.drawable.bb_star);
            } else {
                dot.setImageResource(R.drawable.dot);
            }
        }
    }

    /**
     * @param width  ширина дравбела
     * @param height высота дравбела
     * @return пустой дравбел
     */
    private Drawable getEmptyDrawable(final int width, final int height) {
        // Both the paint and the path are shared with the returned drawable, so alpha and colour
        // filter changes apply to an empty path.
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //Paint для рисования
        final Path mPath = new Path(); // пока пустой дравбел
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawPath(mPath, mPaint);
            }

            @Override
            public void setAlpha(int alpha) {
                mPaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                mPaint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Reported as translucent, so the view does not treat the drawable as covering
                // what is behind it.
                return PixelFormat.TRANSLUCENT;
            }

            // The only size information the drawable gives; its drawing adds nothing visible.
            @Override
            public int getIntrinsicWidth() {
                return width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height;
            }
        };
    }

    /**
     * The Position value is the billboard index of the tapped view. A copy reports the index of
     * its real twin.
     */
    private View.OnClickListener mBillboardOnClickListener = view -> {
        // Strip index of the tapped view, which may be one of the two end copies.
        int stripPosition = elements.indexOf(view);
        // With 3 heroes strip index 0 reports (0 - 1 + 3) % 3 = 2, index 4 reports (4 - 1 + 3) % 3
        // = 0 and index 2 reports 1.
        InstrumentedUtil.trackLeanplum("Billboard_Click", "Position", String.valueOf((stripPosition - 1 + elementsAmount) % elementsAmount));
        LobbyHero element = (LobbyHero) view.getTag();
        runAction(element);
    };

    /**
     * Maps the hero's action to one LobbyActivity call, screen switch, dialog or help page;
     * actions not listed do nothing.
     */
    public void runAction(LobbyHero element) {
        // Outside the lobby the tap is dropped, since every branch needs LobbyActivity methods.
        LobbyActivity lobbyActivity = SlotsActivity.currentActivity instanceof LobbyActivity ? (LobbyActivity) SlotsActivity.currentActivity : null;
        if (lobbyActivity == null) {
            return;
        }
        LobbyHero.Actions action = element.getAction();
        if (action == LobbyHero.Actions.IAP) {
            Log.d("Billboard action", "IAP");
            lobbyActivity.showTokenPurchase(null);
        } else if (action == LobbyHero.Actions.IAPPURCHASE) {
            Log.d("Billboard action", "IAPPURCHASE");
            lobbyActivity.generalIABPurchase(element.getActionArgument(), new DeveloperPayload(PurchaseSource.BILLBOARD, element.getCampaignName()));
        } else if (action == LobbyHero.Actions.GAME) {
            Log.d("Billboard action", "GAME");
            lobbyActivity.possiblyShowAGame(element.getActionArgument());
        } else if (action == LobbyHero.Actions.HOWITWORKS) {
            Log.d("Billboard action", "HOWITWORKS");
            lobbyActivity.switchActivity(HowItWorksActivity.class, "BUNDLE_KEY_SENDER", HowItWorksActivity.Senders.LOBBY);
        } else if (action == LobbyHero.Actions.INSTANTWINGAME) {
            Log.d("Billboard action", "INSTANTWINGAME");
            Game instantWinnerGame = lobbyActivity.getIWGame();
            // The dialog is shown only while state is not saved, since showing a fragment after
            // that throws, and only when FragmentUtils.isFragmentAvailable reports nothing under
            // the same tag, so repeated taps do not stack dialogs.
            if (!SlotsActivity.currentActivity.isStateSaved() && !FragmentUtils.isFragmentAvailable(SlotsActivity.currentActivity.getSupportFragmentManager(), "InstantWinDialog")) {
                InstantWinDialog.getInatsntWinDialog(instantWinnerGame.getId(), instantWinnerGame.getImageUrls().getLoadingImage())
                        .show(SlotsActivity.currentActivity.getSupportFragmentManager(), "InstantWinDialog");
            }
        } else if(action == LobbyHero.Actions.INSTANTWINCLASSICGAME) {
            Log.d("Billboard action", "INSTANTWINCLASSICGAME");
            Game instantWinnerClassicGame = lobbyActivity.getIWClassicGame();
            if (!SlotsActivity.currentActivity.isStateSaved() && !FragmentUtils.isFragmentAvailable(SlotsActivity.currentActivity.getSupportFragmentManager(), "InstantWinDialog")) {
                InstantWinDialog.getInatsntWinDialog(instantWinnerClassicGame.getId(), instantWinnerClassicGame.getImageUrls().getLoadingImage())
                        .show(SlotsActivity.currentActivity.getSupportFragmentManager(), "InstantWinDialog");
            }
        } else if (action == LobbyHero.Actions.INSTANTWINGAMEBOTH) {
            // This action is logged and runs nothing else.
            Log.d("Billboard action", "INSTANTWINGAMEBOTH");
        } else if (action == LobbyHero.Actions.FBREG) {
            Log.d("Billboard action", "FBREG");
            // The time is tracked only when Initialize.trackAndroid allows it; registration starts
            // either way.
            if (Initialize.trackAndroid()) {
                FirebaseWrapper.get(SlotsActivity.currentActivity).track("blbrdFcbReg", AnalyticsProvider.mapOf("time",
                        String.valueOf(LocalDateTime.now())));
            }
            lobbyActivity.registerFacebook();
        } else if (action == LobbyHero.Actions.APPSTORE) {
            Log.d("Billboard action", "APPSTORE");
            lobbyActivity.openAppStorePublic();
        } else if (action == LobbyHero.Actions.CONTACTUS) {
            Log.d("Billboard action", "CONTACTUS");
            Support.showConversation(SlotsActivity.currentActivity);
        } else if (action == LobbyHero.Actions.INFO) {
            Log.d("Billboard action", "INFO");
            lobbyActivity.switchActivity(SettingsActivity.class);
        } else if (action == LobbyHero.Actions.FAQS) {
            Log.d("Billboard action", "FAQS");
            Support.showFAQs(SlotsActivity.currentActivity);
        } else if (action == LobbyHero.Actions.ACCOUNT) {
            Log.d("Billboard action", "ACCOUNT");
            lobbyActivity.openMyAccount();
        } else if (action == LobbyHero.Actions.TRANSACTIONS) {
            Log.d("Billboard action", "TRANSACTIONS");
            lobbyActivity.switchActivity(TransactionsActivity.class);
        } else if (action == LobbyHero.Actions.ENTRIES) {
            Log.d("Billboard action", "ENTRIES");
            lobbyActivity.openMyAccount();
        } else if (action == LobbyHero.Actions.LEADERBOARD) {
            Log.d("Billboard action", "LEADERBOARD");
            lobbyActivity.switchActivity(LeaderboardActivity.class);
        } else if (action == LobbyHero.Actions.GIFTS) {
            Log.d("Billboard action", "GIFTS");
            // Guests are sent to the login screen in its CONNECT_FRIENDS mode instead of the gifts
            // screen.
            if (Initialize.get(true).getUser().isGuest()) {
                lobbyActivity.switchActivity(SecondFacebookLoginActivity.class,
                        "BUNDLE_KEY_TYPE",
                        SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
            } else {
                lobbyActivity.switchActivity(GiftsActivity.class);
            }
        } else if (action == LobbyHero.Actions.FRIENDS) {
            Log.d("Billboard action", "FRIENDS");
            if (Initialize.get(true).getUser().isGuest()) {
                lobbyActivity.switchActivity(SecondFacebookLoginActivity.class,
                        "BUNDLE_KEY_TYPE",
                        SecondFacebookLoginActivity.FacebookLoginTypes.CONNECT_FRIENDS);
            } else {
                lobbyActivity.switchActivity(FriendsActivity.class);
            }
        } else if (action == LobbyHero.Actions.LEGAL) {
            Log.d("Billboard action", "LEGAL");
            lobbyActivity.switchActivity(LegalStuffActivity.class);
        } else if (action == LobbyHero.Actions.POPUPBILLBOARD) {
            Log.d("Billboard action", "POPUPBILLBOARD");
            // The action argument names a popup campaign; nothing happens when the popup list is
            // empty or the argument is empty.
            List<LobbyPopup> elementsInBase = Initialize.get(true).getData().getLobbyPopups();
            if (elementsInBase.size() <= 0)
                return;
            String data = element.getActionArgument();
            // Shows the first popup whose campaign name equals the argument and stops; with no
            // match nothing is shown.
            if (!data.isEmpty()) {
                for (LobbyPopup iterationElement : elementsInBase) {
                    if (iterationElement.getCampaignName().contentEquals(data)) {
                        lobbyActivity.displayPopUpPublic(iterationElement);
                        return;
                    }
                }
            }
        } else if (action == LobbyHero.Actions.WINNERS) {
            Log.d("Billboard action", "WINNERS");
            lobbyActivity.switchActivity(RecentWinnersActivity.class);
        } else if (action == LobbyHero.Actions.SHOWLEADERBOARDHELPSHIFT) {
            lobbyActivity.openFAQ();
        } else if (action == LobbyHero.Actions.SHOWSPECIALOFFER) {
            lobbyActivity.openOffers();
        }
    }

    /**
     * Sizes and fences the scroll view; it must run after createElements, once the view has its
     * height.
     */
    private void setSize() {
        scrollViewBillboard = SlotsActivity.currentActivity.findViewById(R.id.horizontal_scroll_billboards_id);
        int squareBorder = 440;
        int squareButton = 470;
        // Keeps the width at 440/470 of the current height, e.g. a height of 470 px gives a width
        // of 440 px.
        float length = ((float) squareBorder / squareButton) * scrollViewBillboard.getHeight();
        scrollViewBillboard.getLayoutParams().width = (int) length;
        scrollViewBillboard.requestLayout();
        // Right padding masks the edge of the next billboard; its size depends on the screen
        // aspect.
        scrollViewBillboard.setPadding(0, 0, getPaddingMask(), 0);
        // The scroll view consumes every touch, so the user cannot drag it freely and the strip
        // moves only by whole-element animations.
        scrollViewBillboard.setOnTouchListener(new OnTouchStop());
    }

    /**
     * Right padding in pixels: 45 dp when height divided by width is at least 0.7, otherwise 28
     * dp.
     */
    private int getPaddingMask() {
        Resources res = SlotsActivity.currentActivity.getResources();
        float scale = res.getDisplayMetrics().density;
        DisplayMetrics metrics = res.getDisplayMetrics();
        float displayAspect = (float) metrics.heightPixels / (float) metrics.widthPixels;
        int padding = 25;
        if (displayAspect >= tableAspect)
            padding = 45;
        else if (displayAspect < tableAspect)
            padding = 28;
        return (int) (padding * scale);
    }

    /**
     * Scrolls one element width right to bring strip index 1, the first real hero, into view; the
     * placeholder has no copy in front and stays put.
     */
    private void setOffsetX() {
        if (amountElements == AmountElement.zero)
            return;
        scrollViewBillboard.setScrollX(scrollViewBillboard.getScrollX() + getWidthOneElement());
    }

    /**
     * Shows the previous billboard; ignored while another swipe is animating, so a drag firing
     * many scroll events moves only one element per 500 ms.
     */
    private void swipeRight() {
        if (animScrolling != null && animScrolling.isRunning())
            return;
        // Stops at index 0, the copy of the last hero, which checkScrollInfinity then swaps for
        // the real one.
        if (currentPosition > 0) {
            currentPosition--;
            animScrolling = ObjectAnimator.ofInt(scrollViewBillboard, "scrollX",
                    scrollViewBillboard.getScrollX() - getWidthOneElement());
            endAnimate(animScrolling);
        }
    }

    /**
     * Shows the next billboard and serves as the auto-advance step; ignored while a swipe is
     * animating.
     */
    private void swipeLeft() {
        if (animScrolling != null && animScrolling.isRunning())
            return;
        // The last strip index is the copy of the first hero, so the position never passes the end
        // before the wrap jump.
        if ((currentPosition + 1) < elements.size()) {
            currentPosition++;
            animScrolling = ObjectAnimator.ofInt(scrollViewBillboard, "scrollX",
                    scrollViewBillboard.getScrollX() + getWidthOneElement());
            endAnimate(animScrolling);
        }
    }

    /**
     * Runs the swipe for 500 ms, then at its end restarts the auto-advance countdown, wraps off
     * any end copy and updates the star, in that order.
     */
    private void endAnimate(ObjectAnimator animator) {
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The countdown restarts at each swipe end, so the next auto-advance comes five
                // seconds after the last move, whether user or timed.
                startAnimation();
                checkScrollInfinity();
                tryChangeStar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Any message it handles triggers one forward swipe; startAnimation is the only sender.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeLeft();
        }
    };

    /**
     * Keeps at most one auto-advance pending by clearing older messages before posting a new one.
     */
    private void startAnimation() {
        mAnimationHandler.removeCallbacksAndMessages(null);
        // With one or no billboard the pending advance is cleared and none is posted.
        if (amountElements == AmountElement.one || amountElements == AmountElement.zero)
            return;
        mAnimationHandler.sendEmptyMessageDelayed(1, 5000);
    }

    /**
     * Drops any pending auto-advance, e.g. before rebuilding or when the lobby stops showing the
     * carousel.
     */
    public void cancelallInvokes() {
        mAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuild entry point; it cancels the pending advance first so a message from the old strip
     * cannot swipe the new one.
     */
    public void createBillboard() {
        cancelallInvokes();
        boolean isSuccess = createElements();
        if (isSuccess) {
            setSize();
            // When the width is still unmeasured this scrolls by 0, and the image pre-draw
            // listener applies the offset once a billboard is laid out.
            setOffsetX();
            subscribeOnChangeScroll();
            showLobby();
        }
    }

    /**
     * Makes the dots, strip and border visible and hides the centred progress bar.
     */
    private void showLobby() {
        try {
            ViewGroup containerDot = SlotsActivity.currentActivity.findViewById(R.id.container_dot_id);
            if (containerDot != null)
                containerDot.setVisibility(View.VISIBLE);
            scrollViewBillboard.setVisibility(View.VISIBLE);
            borderElement.setVisibility(View.VISIBLE);
            ((LobbyActivity) SlotsActivity.currentActivity).showProgressBarInCenter(false);
        } catch (Exception e) {
            // Any failure, such as the current activity not being a LobbyActivity, is logged and
            // swallowed, which skips the steps after it.
            Log.d("error", "info: " + e);
        }
    }

    /**
     * Kept so a rebuild can remove the previous listener before adding a new one, instead of
     * stacking them.
     */
    private ViewTreeObserver.OnScrollChangedListener mainScrollListener;

    /**
     * Hides the billboard panel once the lobby's main horizontal scroll passes 200 px and shows it
     * again below that.
     */
    private void subscribeOnChangeScroll() {
        HorizontalScrollView mainScroll = SlotsActivity.currentActivity.findViewById(R.id.center_content_holder_id);
        if (mainScrollListener != null)
            mainScroll.getViewTreeObserver().removeOnScrollChangedListener(mainScrollListener);
        mainScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires on every scroll change; hideScroll and showScroll ignore calls that would
                // not change the panel state.
                if (mainScroll.getScrollX() >= 200)
                    hideScroll();
                else
                    showScroll();
            }
        };
        mainScroll.getViewTreeObserver().addOnScrollChangedListener(mainScrollListener);
    }

    /**
     * Slides the panel out by the pixel move size; a request made while a slide is running is
     * dropped and the next scroll event tries again.
     */
    private void hideScroll() {
        if ((animScrollVisability != null && animScrollVisability.isRunning()) || !isShowBillboardPanel)
            return;
        isShowBillboardPanel = false;
        setAnimation(getScrollMoveSize());
    }

    /**
     * Slides the panel back by the same distance it was moved out.
     */
    private void showScroll() {
        if ((animScrollVisability != null && animScrollVisability.isRunning()) || isShowBillboardPanel)
            return;
        isShowBillboardPanel = true;
        setAnimation(-getScrollMoveSize());
    }

    /**
     * Animates the panel's scrollX relative to where it is now, so hide and show moves of equal
     * size cancel out.
     */
    private void setAnimation(int scrollSize) {
        animScrollVisability = ObjectAnimator.ofInt(billboardMainParent, "scrollX",
                billboardMainParent.getScrollX() + scrollSize);
        animScrollVisability.setDuration(500);
        animScrollVisability.start();
    }

    /**
     * Created in Init with the activity of that moment and fed by the border's touch listener.
     */
    private GestureDetectorCompat mDetector;
    private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event so the rest of the gesture reaches the
            // detector.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap clicks the view at the current strip position, which runs its hero action
            // through the shared click listener.
            elements.get(currentPosition).callOnClick();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so a negative value means the
            // finger moved right and the previous billboard is shown.
            if (distanceX < 0)
                swipeRight();
            else
                swipeLeft();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not handled; onScroll has already moved the strip during the drag.
            return false;
        }
    };

    /**
     * Passes border touches to the gesture detector only when there are several billboards.
     */
    private class OnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so one or no billboard gets no swipes
            // or detector taps.
            if (amountElements == AmountElement.one || amountElements == AmountElement.zero)
                return false;
            return mDetector.onTouchEvent(event);
        }
    }

    /**
     * Consumes every touch on the scroll view so its own scrolling never moves the strip.
     */
    private class OnTouchStop implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

}

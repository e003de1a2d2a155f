/*
 * Loads the friends list off the UI thread and then shows one of two states: a scrolling list of
 * friends who sent gifts, with a summary message and a claim button, or a no-gifts panel. onCreate
 * runs afterCreate only when Initialize.get(true) is non-null; afterCreate starts the fetch, whose
 * onPostExecute calls update. The data field is shared: the background fetch writes it and update
 * and claimGifts read it on the UI thread. claimGifts totals the pending gifts into tokensGranted
 * and redeems them in the background, then plays the explosion and fetches again, so update can
 * switch to the no-gifts panel and show the claimed count.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Shows gifts received from friends and lets the User claim them
 */
public class GiftsActivity extends SlotsActivity {

    private static final String TAG = "GiftsActivity";
    /**
     * Turned unclickable while a redemption runs and clickable again when the redeem task
     * finishes.
     */
    ImageView claimButton;
    /**
     * Null until the first getFriends call completes; later replaced by the fetch that claimGifts
     * starts.
     */
    SocialData data;
    /**
     * Stays null until claimGifts runs; once set, update's no-gifts branch shows the claimed token
     * count.
     */
    Integer tokensGranted;

    //------------------------------------------------------
    // Public Functions
    //------------------------------------------------------

    public static void sendInviteEmail(Activity activity) {

        // Static, so any activity can start it; every text piece comes from the initialize
        // messages.
        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");

        // The body goes in twice: as a Spanned from Html.fromHtml for apps that read plain text,
        // and raw for apps that read EXTRA_HTML_TEXT.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Initialize.get(true).getData().getMessages().getEmailBody()));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, Initialize.get(true).getData().getMessages().getEmailBody());
        // The subject reuses the invite body text from getFbinviteBody.
        intent.putExtra(Intent.EXTRA_SUBJECT, Initialize.get(true).getData().getMessages().getFbinviteBody());
        // The chooser lets the user pick which app sends the message.
        activity.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * Replaces the default back behaviour: goes to the lobby and passes
     * IS_NEED_SHOWMY_ENTIRES_SCREEN as true.
     */
    public void onBackPressed() {
        switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
    }

    /**
     * Log page views to send to google analytics
     * send to google analytics
     */
    @Override
    public void logPageView() {
        // Get tracker.
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(
                ZalvoTixApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    //------------------------------------------------------
    // App Specific Functions
    //------------------------------------------------------

    public void afterCreate() {

        // Looked up first because the press handler below and claimGifts both use it.
        claimButton = (ImageView) findViewById(R.id.gifts_has_gifts_accept);

        // getFriends runs in doInBackground, and update runs only in onPostExecute on the UI
        // thread, so the views are built after data has been assigned.
        new AsyncTask<Object, Void, Void>(){
            @Override
            protected Void doInBackground(Object... params) {
                data = Social.getFriends(GiftsActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                update();
            }
        }.execute();


        ImageView background = (ImageView) findViewById(R.id.gifts_background);
        // Loads the shared bar background image from the initialize data through ImageLoader.
        ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(Initialize.get(true).getData().getBackgroundImages().getBar_background())).getImage(background);

        // Choose Size
        View mainHolder = findViewById(R.id.main_holder);
        // Posted so the fitting runs after the view has been laid out and has a real size.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);

                // The popup image is fitted in a further post on its own holder.
                findViewById(R.id.gifts_popup_holder).post(() -> LayoutUtils.fitImageViewToContainerNew((ImageView) findViewById(R.id.gifts_popup)));

                // The popup starts hidden; showPopup makes it visible later.
                findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);

            }
        });

        // Both buttons get the pressed tint; the claim handler passes null because claimGifts
        // ignores its view argument.
        IOUtils.setPressableTintState(this, claimButton, () -> claimGifts(null));
        IOUtils.setPressableTintState(this, findViewById(R.id.gifts_send_gifts_button), () -> {
            InstrumentedUtil.trackLeanplum("Send Gifts_Click");
            openFriends(null);
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before afterCreate looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts);



        // Without initialize data the screen sends the user to the launch screen and skips
        // afterCreate, because afterCreate and update read that data.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }

    }

    /**
     * Returns without doing anything while data or its list is null. Counts only friends whose
     * getGiftFrom() is above zero.
     */
    protected void update() {
        if (data != null && data.getData() != null) {
            boolean hasGifts = false;

            int gifterCount = 0;
            int gifts = 0;

            for(SocialData.Friend friend: data.getData()) {
                // Example: gifts of 3, 0 and 4 give gifterCount 2 and gifts 7.
                if (friend.getGiftFrom() > 0) {
                    gifterCount++;
                    gifts += friend.getGiftFrom();
                    hasGifts = true;
                }
            }

            // Gifts branch: shows the spacer, popup button and claim holder, then fills the
            // message and the list.
            if (hasGifts) {
                findViewById(R.id.gifts_spacer).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.VISIBLE);

                final TextView giftsMessage = (TextView) findViewById(R.id.gifts_has_gifts_message);
                // Cleared first so no stale text shows before the posted update below runs.
                giftsMessage.setText("");
                final View parent = ((View) giftsMessage.getParent());
                parent.setVisibility(View.VISIBLE);

                // Integer division: with the example, 7 / 2 gives 3. gifterCount is at least 1
                // here, because hasGifts is set only when a friend is counted.
                final int finalMult = gifts / gifterCount;
                final int finalGiftTotal = gifterCount;
                final int finalGiftTokens = gifts;

                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        // String arguments in order: number of gifting friends, average gift per
                        // friend, total gifts.
                        giftsMessage.setText(Html.fromHtml(getResources().getString(R.string.gifts_has_gifts_message, finalGiftTotal, finalMult, finalGiftTokens)));

                        giftsMessage.setVisibility(View.VISIBLE);
                    }
                });

                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.GONE);

                final LinearLayout giftsLayout = (LinearLayout) findViewById(R.id.gifts_list_layout);

                final ScrollView giftsLayoutHolder = (ScrollView) findViewById(R.id.gifts_list_layout_holder);
                giftsLayoutHolder.setVisibility(View.VISIBLE);

                // Rows are built in a post so giftsLayoutHolder.getHeight() returns its laid-out
                // height. removeAllViews stops rows from doubling when update runs again after a
                // claim.
                giftsLayout.post(new Runnable(){

                    @Override
                    public void run() {
                        giftsLayout.removeAllViews();
                        for(SocialData.Friend friend : data.getData()) {
                            if(friend.getGiftFrom() > 0) {

                                // Inflated with the list as parent but not attached; addView below
                                // attaches it with custom params.
                                LinearLayout giftRow = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_gifts_gift_row, giftsLayout, false);

                                ((TextView) giftRow.findViewById(R.id.friend_name)).setText(friend.getName());
                                ((TextView) giftRow.findViewById(R.id.friend_gift)).setText(getResources().getString(R.string.gifts_token_gifts, friend.getGiftFrom()));

                                // Each row is the holder height divided by 4.5. For example, 900
                                // px gives 200 px rows, so about four and a half rows fit before
                                // the list scrolls.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)((float)giftsLayoutHolder.getHeight()/ 4.5f));
                                giftsLayout.addView(giftRow, params);
                            }
                        }

                    }
                });
            } else {
                // No-gifts branch: hides the claim controls and the list and shows the
                // friend-received message.
                findViewById(R.id.gifts_spacer).setVisibility(View.GONE);
                findViewById(R.id.gifts_popup_button_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.gifts_has_gifts_accept_holder).setVisibility(View.GONE);
                findViewById(R.id.gifts_has_gifts_message_holder).setVisibility(View.GONE);

                AutoResizeTextView friendsReceivedMessage = (AutoResizeTextView) findViewById(R.id.gifts_friend_received_message);
                friendsReceivedMessage.setText(Initialize.get(true).getData().getMessages().getFriendGiftReceivedMessage());

                findViewById(R.id.gifts_no_gifts_layout).setVisibility(View.VISIBLE);

                // tokensGranted is set only by claimGifts, so the claimed-tokens label appears
                // only after a claim on this screen, with the count comma-separated.
                if (tokensGranted != null) {
                    ((TextView) findViewById(R.id.gift_label)).setText(getResources().getString(R.string.gifts_token_message, NumberUtils.commaSeparatedNumber(tokensGranted)));
                    findViewById(R.id.gifts_explanation_popup_button_holder).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.gifts_list_layout_holder).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //------------------------------------------------------
    // Callbacks
    //------------------------------------------------------

    public void returnToLobby(View view) {
        // Unlike onBackPressed, this goes to the lobby without the entries flag.
        switchActivity(LobbyActivity.class);
    }

    public void openFriends(View view) {
        // Logs the click before leaving for the friends screen.
        InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_Friends Click");
        switchActivity(FriendsActivity.class);
    }

    /**
     * Logs the click before leaving for the leaderboard screen.
     */
    public void openLeaderboard(View view) {
        InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_Leaderboard Click");
        switchActivity(LeaderboardActivity.class);
    }

    /**
     * Relies on data already being filled by the first fetch. The view argument is unused, so code
     * can call it with null.
     */
    public void claimGifts(View view) {
        int tokens = 0;

        for(SocialData.Friend friend : data.getData()) {
            if (friend.getGiftFrom() > 0) {
                // Same sum as update's gift total. Example: gifts of 3, 0 and 4 give tokens 7.
                tokens += friend.getGiftFrom();
            }
        }

        // Kept for update, which shows this count once the refetch finds no remaining gifts.
        tokensGranted = tokens;

        // Init GUI animation
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.gift_bounce);

        // The bounce plays on the gift image at once, while the redeem call runs in the
        // background.
        set.setTarget(findViewById(R.id.gift_image));

        set.start();

        // Blocks repeat taps from starting overlapping redeem tasks until onPostExecute turns the
        // button back on.
        claimButton.setClickable(false);

        GiftsActivity activity = this;
        AsyncTask task = new AsyncTask(){

            @Override
            protected Object doInBackground(Object... objects) {
                // The redeem call runs off the UI thread; this task ignores its result.
                Social.redeemGifts(activity);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the UI thread after the redeem call, then fetches friends again so
                // update redraws from the new list.
                claimButton.setClickable(true);
                animateExplosion();

                new AsyncTask<Object, Void, Void>(){
                    @Override
                    protected Void doInBackground(Object... params) {
                        data = Social.getFriends(GiftsActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        update();
                    }
                }.execute();
            }
        };

        task.execute();
    }

    /**
     * Bursts 20 token images out from a point half the frame's width across and a third of its
     * height down, each after its own random delay. It also bounces the claim button.
     */
    private void animateExplosion() {

        final FrameLayout frame = (FrameLayout) findViewById(R.id.frame_holder);

        Animator xBounce = AnimatorInflater.loadAnimator(this, R.animator.zoom_image);

        for (int i = 0; i < 20; ++i) {
            final ImageView cherry = new ImageView(this);

            cherry.setImageResource(R.drawable.big_token);

            // Starts fully transparent so the image stays hidden during its start delay;
            // cherryShow fades it in over 1 ms when the set starts.
            cherry.setAlpha(0.0f);

            // Fixed size of 116 by 116 pixels, since layout params take pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(116, 116);

            // The left and top margins place each image's top-left corner at the burst point.
            params.setMargins(frame.getWidth() / 2, frame.getHeight() / 3, 0, 0);
            cherry.setLayoutParams(params);
            frame.addView(cherry);

            AnimatorSet set = new AnimatorSet();
            // Scales from a tenth of full size to double it over 1000 ms.
            ObjectAnimator xScale = android.animation.ObjectAnimator.ofFloat(cherry, "scaleX", .1f, 2.f);
            xScale.setDuration(1000);


            ObjectAnimator yScale = android.animation.ObjectAnimator.ofFloat(cherry, "scaleY", .1f, 2.f);
            yScale.setDuration(1000);


            // A random angle from 0 to 2π; its sine and cosine give the direction of travel.
            double alpha = Math.random() * Math.PI * 2;

            // Distance is getPixelsInDPs(500.0f) in that direction. For example, an angle of π/2
            // gives xdist equal to the full distance and ydist about 0, so the image moves
            // straight right.
            float xdist = (float) Math.sin(alpha) * getPixelsInDPs(500.0f);
            float ydist = (float) Math.cos(alpha) * getPixelsInDPs(500.0f);


            ObjectAnimator xTranslate= android.animation.ObjectAnimator.ofFloat(cherry, "translationX", xdist);
            xTranslate.setDuration(1000);

            ObjectAnimator cherryShow = ObjectAnimator.ofFloat(cherry,"alpha", 0.0f, 1.0f);
            cherryShow.setDuration(1);

            ObjectAnimator yTranslate= android.animation.ObjectAnimator.ofFloat(cherry, "translationY", ydist);
            yTranslate.setDuration(1000);

            // Random delay of up to 2000 ms, so the images leave at different times.
            set.setStartDelay((long)(Math.random() * 2000));
            set.playTogether(xScale, yScale, xTranslate, yTranslate, cherryShow);
            set.start();

            // Added after start, but the set has not ended yet, so the end callback still fires.
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each image removes itself when its animation ends, so repeated claims do not
                    // leave views behind.
                    frame.removeView(cherry);
                }
            });
        }

        // Bounces the claim button at the same time as the burst starts.
        xBounce.setTarget(findViewById(R.id.gifts_has_gifts_accept));

        xBounce.start();
    }

    public void showPopupGifts(View view) {
        // The popup graphic is looked up by the id "friend_pop_gifts" in the initialize data.
        final String cachedImage = Initialize.get(true).getData().getGraphicById("friend_pop_gifts");

        showPopup(cachedImage);
    }

    private void showPopup(final String cachedImage) {
        // INVISIBLE rather than GONE keeps the holder in the layout while the image loads.
        findViewById(R.id.gifts_popup_holder).setVisibility(View.INVISIBLE);

        findViewById(R.id.gifts_popup_holder).post(new Runnable() {
            @Override
            public void run() {
                // The holder becomes visible only if the image load reports success; after a
                // failed load it stays invisible.
                ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(cachedImage)).getImage((ImageView) findViewById(R.id.gifts_popup), new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            findViewById(R.id.gifts_popup_holder).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    public void hidePopup(View view) {
        // GONE removes the popup from the layout until showPopup runs again.
        findViewById(R.id.gifts_popup_holder).setVisibility(View.GONE);
    }
}

/*
 * Shows the player's friends list with gift sending, a token-bonus popup and links to the
 * leaderboard, gifts and lobby screens. onCreate wires the buttons and, once Initialize data
 * exists, afterCreate waits for the first layout pass, sizes the views and runs GetFriends.
 * GetFriends passes its result through process into a new FriendsAdapter. Each onResume, and each
 * refresh the adapter requests, rechecks the Facebook token and the user_friends permission, then
 * reloads through FriendsRefreshTask or clears the list. Gift tasks mark friends as "unavailable"
 * and redraw the adapter, while popupUp tracks whether the popup holder has been shown so a back
 * press closes it first.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.facebook.FacebookAccessPermissionsPrefs;
import net.zalvotix.androidresub.facebook.FriendsRefreshTask;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.SocialData;
import net.zalvotix.androidresub.ui.friends.FriendsAdapter;
import net.zalvotix.androidresub.ui.friends.GetFriends;
import net.zalvotix.androidresub.ui.friends.GiftAll;
import net.zalvotix.androidresub.ui.friends.Send;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

/**
 * Also acts as the FriendsAdapter.Callback, so row actions in the list arrive here through send,
 * sendAll and refresh.
 */
public class FriendsActivity extends SlotsActivity implements FriendsAdapter.Callback {
    private static final String TAG = "FriendsActivity";
    private FriendsAdapter adapter;
    private ListView friendsList;
    private Send send;
    private GetFriends getFriends;
    private GiftAll giftAll;
    /**
     * Set when a popup is requested, and reset by onBackPressed and by a tap on the popup holder.
     */
    private boolean popupUp = false;
    private FacebookAccessPermissionsPrefs facebookAccessPermissions;
    private SocialData socialData;
    /**
     * Created only when Initialize data was present in onCreate, and disposed in onStop once the
     * activity is finishing.
     */
    private FriendsRefreshTask friendsRefreshTask;


    /**
     * Listeners are attached before the Initialize check in onCreate, so they are set even when
     * the activity leaves at once for LaunchActivity.
     */
    private void setListeners() {
        findViewById(R.id.open_leader_board).setOnClickListener(view -> {
            InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_Leaderboard Click");
            switchActivity(LeaderboardActivity.class);
        });
        findViewById(R.id.open_gifts).setOnClickListener(view -> {
            InstrumentedUtil.trackLeanplum("Friends_ Gifts_ Leaderboard_My Gifts Click");
            switchActivity(GiftsActivity.class);
        });
        findViewById(R.id.return_to_lobby).setOnClickListener(view -> {
            switchActivity(LobbyActivity.class);
        });
        findViewById(R.id.show_pop_up_token_bonus).setOnClickListener(view -> {
            // Set before the image loads, so a back press still runs the hide branch even if
            // loading never succeeds.
            popupUp = true;
            String url = getImageUrl(Initialize.get(true).getData().getGraphicById("friend_pop_tokenbonus"));
            ImageLoader.create(getApplicationContext())
                    .getItemById(Initialize.get(true).getData().getGraphicById("friend_pop_tokenbonus"), "friend_pop_tokenbonus")
                    .getItemByUrl(url)
                    .getImage(((ImageView) findViewById(R.id.friend_popup)), bool -> {
                        // The holder is made visible only when the loader reports success, so a
                        // failed download leaves the popup hidden.
                        if (bool) {
                            findViewById(R.id.friend_popup_holder).setVisibility(View.VISIBLE);
                        }
                    });
        });

        findViewById(R.id.friends_invite_top).setOnClickListener(view -> {
            InstrumentedUtil.trackLeanplum("Invite More Friends_Click");
            final String sharingText = InitializeUtil.getSharingText();
            // An empty or missing sharing text makes the button do nothing; otherwise the system
            // chooser lists the apps that accept plain text.
            if (!TextUtils.isEmpty(sharingText)) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        findViewById(R.id.friend_popup_holder).setOnClickListener(view -> {
            findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
            popupUp = false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        facebookAccessPermissions = new FacebookAccessPermissionsPrefs(FriendsActivity.this);
        setListeners();
        // Without Initialize data there is nothing to draw, so control goes to LaunchActivity and
        // no refresh task is created.
        if (Initialize.get(true) == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
            friendsRefreshTask = new FriendsRefreshTask(api, this);
        }
    }

    @Override
    protected void onStop() {
        // The refresh task is released only when the activity is finishing, not on an ordinary
        // stop; the refreshing state is cleared in both cases so it is not left on when the user
        // returns.
        if (isFinishing() && friendsRefreshTask != null) {
            friendsRefreshTask.dispose();
        }
        if (adapter != null) {
            adapter.setRefreshing(false);
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first back press; only a later press leaves for the lobby with
        // IS_NEED_SHOWMY_ENTIRES_SCREEN set to true.
        if (popupUp) {
            findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
            popupUp = false;
        } else {
            switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
        }
    }

    public void afterCreate() {
        friendsList = findViewById(R.id.friend_list);
        ((AutoResizeTextView) findViewById(R.id.friends_subheader)).setText(Initialize.get(true).getData().getMessages().getBonusAmountText());

        // The invite button is made visible only for users who are not guests.
        if (!Initialize.get(true).getUser().isGuest()) {
            findViewById(R.id.friends_invite_top).setVisibility(View.VISIBLE);
        }

        final ImageView friendBackground = (ImageView) findViewById(R.id.friends_background);
        String backgroundUrl = Initialize.get(true).getData().getBackgroundImages().getBar_background();
        ImageLoader.create(getApplicationContext())
                .getItemByUrl(getImageUrl(backgroundUrl))
                .getImage(friendBackground);

        final View mainHolder = findViewById(R.id.main_holder);
        // Posting defers sizing until the holder has been laid out and has real dimensions; the
        // friends request also starts inside this post, after the first fit.
        mainHolder.post(new Runnable() {
            @Override
            public void run() {
                LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
                findViewById(R.id.friend_popup_holder).post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtils.fitImageViewToContainerNew((ImageView) findViewById(R.id.friend_popup));
                    }
                });

                // The popup starts hidden; the token-bonus button and showPopupActive reveal it
                // only after an image has loaded.
                findViewById(R.id.friend_popup_holder).setVisibility(View.GONE);
                getFriends = new GetFriends(FriendsActivity.this, new GetFriends.Listener() {
                    @Override
                    public void onFinish(SocialData info) {
                        if (info != null && info.getData() != null) {
                            FriendsActivity.this.process(info);
                        } else {
                            //this _should_ never happen right? but in case something funky is going on with the backend/exceptions
                            //we should let people to the lobby eventually.
                            FriendsActivity.this.switchActivity(LobbyActivity.class);
                            Log.e(TAG, "Social.getFriends() was null!  Going to lobby as a last resort.");
                        }
                    }
                });
                getFriends.execute();
            }
        });
    }

    /**
     * Puts a hint row in front of the friends and builds a fresh adapter on each call rather than
     * updating the old one.
     */
    private void process(SocialData info) {
        socialData = info;
        SocialData.Friend inviteFriendHint = new SocialData.Friend();
        inviteFriendHint.isHint = true;

        // With no friends the list becomes an immutable single-element list holding only the hint;
        // otherwise the hint is inserted at index 0 of the existing list.
        if (info.getData() == null || info.getData().isEmpty()) {
            info.setData(Collections.singletonList(inviteFriendHint));
        } else {
            info.getData().add(0, inviteFriendHint);
            if (!facebookAccessPermissions.isFriendPermissionAllowed()) {
                // Clearing a subList view removes those elements from the backing list. For
                // example, 3 friends become 4 rows with the hint, subList(1, 4) is cleared, and
                // only the hint row remains when friend permission is not allowed.
                List<SocialData.Friend> subList = info.getData().subList(1, info.getData().size()); //everything but the first because thats our hint :P
                subList.clear();
            }
        }
        adapter = new FriendsAdapter(FriendsActivity.this, R.layout.activity_friends_friend_row, info, FriendsActivity.this);
        friendsList.setAdapter(adapter);
    }

    @Override
    public void logPageView() {
        Tracker t = ((ZalvoTixApplication) getApplication()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        t.setScreenName(TAG);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void giftAll(View view) {
        // A gift-all task that is still running is cancelled before a new one starts, so only the
        // newest task is left to update the rows.
        if (giftAll != null && !giftAll.isCancelled()) {
            giftAll.cancel(true);
        }
        giftAll = new GiftAll(this, new GiftAll.Listener() {

            @Override
            public void onFinish() {
                // When the task finishes, every row, the hint row included, is marked unavailable
                // and the adapter redraws.
                if (socialData != null && !socialData.getData().isEmpty()) {
                    for (SocialData.Friend friend : socialData.getData()) {
                        friend.setGiftStatus("unavailable");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        giftAll.execute();
    }

    /**
     * Follows the same flow as the token-bonus popup, but with the friend_pop_inactive graphic;
     * the holder shows only when the load succeeds.
     */
    public void showPopupActive(View view) {
        popupUp = true;
        String url = getImageUrl(Initialize.get(true).getData().getGraphicById("friend_pop_inactive"));
        ImageLoader.create(getApplicationContext())
                .getItemById(Initialize.get(true).getData().getGraphicById("friend_pop_inactive"), "friend_pop_inactive")
                .getItemByUrl(url)
                .getImage(((ImageView) findViewById(R.id.friend_popup)), new ImageLoaderCallback() {
                    @Override
                    public void callback(boolean bool) {
                        if (bool) {
                            findViewById(R.id.friend_popup_holder).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void sendAll() {
        // Same flow as giftAll, but reached through the adapter callback instead of a view click.
        if (giftAll != null && !giftAll.isCancelled()) {
            giftAll.cancel(true);
        }
        giftAll = new GiftAll(this, new GiftAll.Listener() {

            @Override
            public void onFinish() {
                if (!socialData.getData().isEmpty()) {
                    for (SocialData.Friend friend : socialData.getData()) {
                        friend.setGiftStatus("unavailable");
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        giftAll.execute();
    }

    @Override
    public void send(SocialData.Friend friend) {
        InstrumentedUtil.trackLeanplum("Send Gifts_Click");
        // A pending single-friend send is cancelled first. The listener receives the friend
        // returned by the task, marks it unavailable and lets the adapter update that row.
        if (send != null && !send.isCancelled()) {
            send.cancel(true);
        }
        send = new Send(this, info -> {
            info.setGiftStatus("unavailable");
            adapter.update(info);
        }, friend);
        send.execute();
    }

    @Override
    public void refresh() {
        // Passing false means a missing token or a declined permission opens the Facebook login.
        refreshInternal(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing true means a resume never opens the login on its own; it only reloads or clears
        // the list.
        refreshInternal(true);
    }

    private void refreshInternal(boolean isFirstTime) {
        // With an active token, the refreshed token's declined permissions decide the stored
        // friend-permission state before anything else happens. Without an active token, only a
        // call that is not the first time starts a login.
        if (AccessToken.isCurrentAccessTokenActive()) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    if (!AccessToken.getCurrentAccessToken().getDeclinedPermissions().contains("user_friends")) {
                        facebookAccessPermissions.friendPermissionAllowed();
                    } else {
                        facebookAccessPermissions.friendPermissionDeclined();
                    }
                    if (facebookAccessPermissions.isFriendPermissionAllowed()) {
                        refreshFriendsList(isFirstTime);
                    } else {
                        // Without friend permission the current adapter, if there is one, is
                        // emptied, and an explicit refresh sends the user to log in again.
                        FriendsAdapter friendsAdapter = (FriendsAdapter) friendsList.getAdapter();
                        if (friendsAdapter != null) {
                            friendsAdapter.clear();
                        }
                        if (!isFirstTime) {
                            facebookAuth();
                        }
                    }
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException error) {
                    // A failed token refresh only shows the error message and leaves the list as
                    // it was.
                    Toast.makeText(FriendsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (!isFirstTime) {
                facebookAuth();
            }
        }
    }

    private void facebookAuth() {
        // Requests email and user_friends; the login result is delivered through callbackManager,
        // whose callback is registered on the next line.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Handle success
                if (!loginResult.getRecentlyDeniedPermissions().contains("user_friends")) {
                    // The list reloads only when user_friends was not among the permissions denied
                    // in this login; a denial or a cancel only shows a toast.
                    refreshFriendsList(false);
                } else {
                    Toast.makeText(FriendsActivity.this, "You should allow Friend's permission", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                // Handle cancel
                Toast.makeText(FriendsActivity.this, "You should allow Friend's permission", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                // Handle error
                Toast.makeText(FriendsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void refreshFriendsList(boolean isFirstTime) {
        // The refreshing indicator is skipped on the first load from onResume and shown only for
        // later refreshes; the callback clears it whatever the outcome.
        if (adapter != null && !isFirstTime){
            adapter.setRefreshing(true);
        }
        friendsRefreshTask.execute((socialData, exception) -> {
            if (adapter != null) {
                adapter.setRefreshing(false);
            }

            // A null result keeps the current list; a non-null one goes through process, which
            // installs a new adapter.
            if (socialData != null) {
                process(socialData);
            }
        });
    }
}

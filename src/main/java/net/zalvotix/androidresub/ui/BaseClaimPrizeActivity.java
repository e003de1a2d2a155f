/*
 * Shared base for the prize-claim screens. onCreate reads the return destination and game ID from
 * the intent extras, which default to LOBBY and null. returnToLobby uses them to go back to the
 * slot machine or the lobby, unless the scratch card board should be shown first.
 * showFacebookCompletion clears the unclaimed prizes and reveals the completion panel with its
 * share image. Subclasses supply logPageView.
 */
package net.zalvotix.androidresub.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.imageLoader.ImageLoaderCallback;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.SlotMachineActivity;
import net.zalvotix.androidresub.util.LayoutUtils;

public abstract class BaseClaimPrizeActivity extends SlotsActivity
{

	public static final String LOBBY = "LOBBY";
	public static final String SLOT = "SLOT";
	public static String RETURN_ACTIVITY = "RETURN_ACTIVITY";

	/**
	 * Either LOBBY or SLOT; replaced by the RETURN_ACTIVITY extra when one is given.
	 */
	protected String returnActivity = LOBBY;
	protected String gameId = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.zalvotix.androidresub.ui.SlotsActivity#returnToLobby(android
	 * .view.View)
	 */
	@Override
	public void returnToLobby(View view)
	{
		if(shouldShowScratchCardBoard())
		{
			switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
			return;
		}

		// A value other than SLOT or LOBBY matches no case, so the button does nothing.
		switch(returnActivity)
		{
			case SLOT:
				switchActivity(SlotMachineActivity.class, "_game_id_", gameId);
				break;
			case LOBBY:
				super.returnToLobby(view);
				break;
		}
	}

	@Override
	public abstract void logPageView();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.zalvotix.androidresub.ui.SlotsActivity#onCreate(android.os
	 * .Bundle)
	 */
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		if(getIntent().getStringExtra(RETURN_ACTIVITY) != null)
		{
			returnActivity = getIntent().getStringExtra(RETURN_ACTIVITY);
		}
		if(getIntent().getStringExtra("_game_id_") != null)
		{
			gameId = getIntent().getStringExtra("_game_id_");
		}
	}

	public void showFacebookCompletion()
	{
		// Clears every unclaimed prize on the cached user, not only the one just claimed.
		Initialize.get(true).getUser().getUnclaimedPrizes().clear();

		findViewById(R.id.completed_facebook_post_holder).setVisibility(View.VISIBLE);

		findViewById(R.id.completed_facebook_post_holder).post(new Runnable()
		{

			@Override
			public void run()
			{
				final ImageView adPost = (ImageView) findViewById(R.id.completed_facebook_post);
				// The share image is requested by graphic ID and then by URL. The view is fitted
				// and made visible only when loading succeeds.
				ImageLoader
						.create(getApplicationContext())
						.getItemById(Initialize.get(true).getData().getGraphicById("facebook_share_win_image"), "fbshare_100kcoins")
						.getItemByUrl(
								SlotsActivity.getImageUrl(Initialize.get(true).getData().getGraphicById("facebook_share_win_image")))
						.getImage(adPost, new ImageLoaderCallback()
						{

							@Override
							public void callback(boolean success)
							{
								if(success)
								{
									LayoutUtils
											.fitImageViewToContainerNew((ImageView) findViewById(R.id.completed_facebook_post));
									findViewById(R.id.completed_facebook_post).setVisibility(
											View.VISIBLE);
								}
							}
						});
			}
		});

	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface DestinationName {

	}
}

/*
 * Asks a prize winner for a birth date and routes them by age and payment type. onCreate fits the
 * layout, falls back to the launch screen when there is no initialization data, wires Continue to
 * checkAge and loads the background. checkAge reads the date picker, disables Continue and fetches
 * the first unclaimed prize on a worker thread. Back on the UI thread it computes the age: under
 * 13 goes to TooYoungActivity, and a CHECK payment for an INSTANT prize is claimed in the
 * background and then shows the completion panel. Every other case goes to GetAddressActivity.
 */
package net.zalvotix.androidresub.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mdimension.jchronic.Chronic;
import com.mdimension.jchronic.utils.Span;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.SubmitPrizeInfo;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.service.OneShotIntentService;
import net.zalvotix.androidresub.service.actions.SendPopupClickedOneShotApiAction;
import net.zalvotix.androidresub.util.IOUtils;
import net.zalvotix.androidresub.util.LayoutUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class AgeVerificationActivity extends BaseClaimPrizeActivity
{
	/**
	 * Request code for the share chooser started in shareFacebook.
	 */
	private static final int SHARE_REQUEST_CODE = 18;

	private static final String TAG = "AgeVerificationActivity";
	/**
	 * Set when the age check starts and cleared only if it fails, so at most one check runs per
	 * screen at a time.
	 */
	private boolean checkedAge = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.zalvotix.androidresub.ui.BaseClaimPrizeActivity#logPageView()
	 */
	@Override
	public void logPageView()
	{
		Tracker t = ((ZalvoTixApplication) getApplication())
				.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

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

		setContentView(R.layout.activity_age_verification);

		final View holder = findViewById(R.id.main_holder);
		// Deferred with post so the fit runs on a later UI pass, after the holder has been
		// measured.
		holder.post(new Runnable()
		{

			@Override
			public void run()
			{
				LayoutUtils.fitFixedRatioViewToContainer(holder);
			}
		});

		// The rest of the screen needs initialization data, so it returns right after switching
		// away.
		if(Initialize.get(true) == null)
		{
			switchActivity(LaunchActivity.class);
			return;
		}

		findViewById(R.id.age_verification_continue_button_holder)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						checkAge(null);
					}
				});

		ImageView backImage = (ImageView) findViewById(R.id.age_verify_background);

		String background_filename = Initialize.get(true).getData().getBackgroundImages().getBar_background();

		ImageLoader.create(getApplicationContext())
				.getItemByUrl(
						SlotsActivity.getImageUrl(background_filename))
				.getImage(backImage);
	}

	/**
	 * Goes back to the payment type screen with the return destination and game ID, adding the
	 * scratch card flag when shouldShowScratchCardBoard is true.
	 */
	public void returnToPaymentType(View view)
	{
		if(shouldShowScratchCardBoard())
		{
			switchActivity(PrizePaymentTypeActivity.class, RETURN_ACTIVITY,
			               returnActivity,
					"_game_id_", gameId,
					"SHOW_SCRATCH_CARD_BOARD", true);
		}
		else
		{
			switchActivity(PrizePaymentTypeActivity.class, RETURN_ACTIVITY,
					returnActivity,
					"_game_id_", gameId);
		}
	}

	/**
	 * User presses Continue on the age screen.
	 * 
	 * @param view
	 */
	public void checkAge(View view)
	{
		if(!checkedAge) // It can happen that a user will tap Continue twice before the button disappears
		{
			checkedAge = true;
			// Removing the listener as well as setting the flag stops a double tap from starting
			// two checks.
			findViewById(R.id.age_verification_continue_button_holder).setOnClickListener(null);

			// The original label is saved so the catch below can restore it.
			final CharSequence continueText = ((TextView) findViewById(R.id.age_verification_continue_button))
					.getText();
			((TextView) findViewById(R.id.age_verification_continue_button))
					.setText(R.string.age_verification_loading);

			DatePicker datePicker = (DatePicker) findViewById(R.id.age_verification_birthdatedw);

			// Builds MM/DD/YYYY text for Chronic; DatePicker months are zero-based, hence the +1,
			// so 3 May 2005 becomes "05/03/2005".
			final String birthDateString = String.format("%02d", datePicker.getMonth() + 1) + "/"
					+ String.format("%02d", datePicker.getDayOfMonth()) + "/" + datePicker.getYear();

			final String paymentType = getIntent().getStringExtra("PAYMENTTYPE");

			// The prize is read on a worker thread, and the age logic then runs back on the UI
			// thread because it touches views and switches activities.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					final User.UnclaimedPrize prize = Initialize.get(false).getUser()
							.getUnclaimedPrizes().get(0); // TODO Return specific prize
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								Span date = Chronic.parse(birthDateString + "");

								// Age is whole years from the start of the parsed span, in the
								// span's time zone, to today. Born 06/15/2010 and today 06/14/2023
								// gives 12.
								int age = Years.yearsBetween(
										(new DateTime(date.getBeginCalendar().getTimeInMillis(),
												DateTimeZone.forID(date.getBeginCalendar()
														.getTimeZone().getID()))).toLocalDate(),
										new LocalDate())
										.getYears();

								// Under 13 ends the claim on the too-young screen.
								if(age < 13)
								{
									switchActivity(TooYoungActivity.class, "_game_id_", gameId);
								}
								else if(paymentType.equals("CHECK") && prize.type.equals("INSTANT"))
								{
									// Claims the prize with seven empty address strings and payout
									// type TOKENS on the AsyncTask's background thread.
									// onPostExecute then shows the completion panel on the UI
									// thread. A missing PAYMENTTYPE extra makes the test above
									// throw into the catch.
									new AsyncTask<Object, Void, Void>()
									{

										@Override
										protected Void doInBackground(Object... params)
										{
											// Auto submit instant check winners
											// so they don't have to fill out the address
											String[] addr = new String[] { "", "", "", "", "", "",
													"" };
											SubmitPrizeInfo.claimPrize(
													AgeVerificationActivity.this, prize.prizeId,
													"TOKENS", addr);
											return null;
										}

										@Override
										protected void onPostExecute(Void result)
										{
											showFacebookCompletion();
										}

									}.execute();
								}
								else
								{
									// Any other age-passing case goes to the address screen,
									// carrying the payment type and return info.
									if(shouldShowScratchCardBoard())
									{
										switchActivity(GetAddressActivity.class, "PAYMENTTYPE",
														paymentType, RETURN_ACTIVITY, returnActivity,
														"_game_id_", gameId, "SHOW_SCRATCH_CARD_BOARD", true);
									}
									else
									{
										switchActivity(GetAddressActivity.class, "PAYMENTTYPE",
												paymentType, RETURN_ACTIVITY, returnActivity,
												"_game_id_", gameId);
									}
								}
							}
							catch(Exception e)
							{
								// On any failure the flag, label and click listener are restored
								// so the user can try again.
								e.printStackTrace();
								IOUtils.log(TAG, "Error parsing birthdate", e);
								checkedAge = false;
								((TextView) findViewById(R.id.age_verification_continue_button))
										.setText(continueText);
								findViewById(R.id.age_verification_continue_button_holder)
										.setOnClickListener(AgeVerificationActivity.this::checkAge);
							}
						}
					});
				}
			}).start();
		}
	}

    /**
     * Leaves the share completion for the lobby, opening the scratch card board when
     * shouldShowScratchCardBoard says so.
     */
    public void endFacebookShare(View view) {
        if(shouldShowScratchCardBoard()) {
            switchActivity(LobbyActivity.class, "SHOW_SCRATCH_CARD_BOARD", true);
        } else {
            switchActivity(LobbyActivity.class);
        }
    }

    public void shareFacebook(View view) {

		// The share click is reported to the service before the text check, so it is sent even
		// when no chooser opens.
		OneShotIntentService.sendActionToService(this, new SendPopupClickedOneShotApiAction(this, "WINNERFB", "SHARE", Initialize.get(true).getData().getGraphicById("facebook_share_win_image")));

        final String shareCashText = InitializeUtil.getCashShareText();

        // With empty share text no chooser is opened.
        if(!TextUtils.isEmpty(shareCashText))
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent
                    .putExtra(Intent.EXTRA_TEXT, shareCashText);
            startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), SHARE_REQUEST_CODE);

        }
    }
}

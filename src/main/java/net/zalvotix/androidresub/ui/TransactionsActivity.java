/*
 * Shows one day's transactions as a table and lets the user step back or forward a day at a time.
 * onCreate checks that initialization data exists; afterCreate then sets the day to today and
 * calls updateTransactions, which previousDay and nextDay also call after shifting currentDate.
 * updateTransactions fetches the list on a background task into the shared transactions field,
 * then rebuilds the table rows on the UI thread. A null result and the back action both switch to
 * the lobby with the flag asking it to show the entries screen.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.model.apis.GetTransactions;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.LayoutUtils;

public class TransactionsActivity extends SlotsActivity {

	private static final String TAG = "TransactionsActivity";
	/**
	 * Formats the header for the day being shown; pinned to Locale.US so day and month names stay
	 * English on any device.
	 */
	static final SimpleDateFormat longFormat = new SimpleDateFormat(
			"EEEE, MMMM d yyyy", Locale.US);
	/**
	 * Row time column, for example 3:05PM, with the AM/PM marker directly after the minutes.
	 */
	static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"h:mma", Locale.US);

	Date currentDate;
	/**
	 * Written by the background task in updateTransactions and read in its onPostExecute; it is
	 * replaced on each fetch.
	 */
	List<GetTransactions.Transaction> transactions;

	@Override
	public void onBackPressed() {
		switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
	}

	/**
	 * View-taking form of the back action, so a click handler on a view can reuse the same lobby
	 * switch.
	 */
	public void onBackPressed(final View v) {
		onBackPressed();
	}

	@Override
	public void logPageView () {
		Tracker t = ((ZalvoTixApplication)getApplication ()).getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Runs only after onCreate has found initialization data, because it reads the background
	 * image URL from that data.
	 */
	public void afterCreate() {
		currentDate = new Date();
		updateTransactions();

		ImageView bar_background = (ImageView)findViewById(R.id.transactions_background);
		String bar_background_url = Initialize.get(true).getData().getBackgroundImages().getBar_background();
		ImageLoader.create(getApplicationContext()).getItemByUrl(getImageUrl(bar_background_url)).getImage(bar_background);

		final View mainHolder = findViewById(R.id.main_holder);
		// Posted so the fit runs after layout, when mainHolder and its container have real sizes.
		mainHolder.post(new Runnable() {
			@Override
			public void run() {
				LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setDisableableElements (R.id.transaction_next, R.id.transaction_previous);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions);
		// Without initialization data the screen can't load its images, so control goes back to
		// the launch screen.
		if (Initialize.get(true) == null)
			switchActivity(LaunchActivity.class);
		else
			afterCreate();
	}

	public void previousDay(View v) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(currentDate);

		// Calendar arithmetic handles month and year rollover; stepping back from the first of a
		// month lands on the previous month's last day.
		c.add(Calendar.DAY_OF_MONTH, -1);
		currentDate = c.getTime();
		updateTransactions();
	}

	public void nextDay(View v) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(currentDate);

		c.add(Calendar.DAY_OF_MONTH, 1);
		currentDate = c.getTime();

		updateTransactions();
	}

	/**
	 * Disables the UI and shows the new date at once, then fetches in the background. The UI is
	 * re-enabled only after the rows are rebuilt; on a null result the activity leaves instead.
	 */
	void updateTransactions() {
		uiDisable();

		TextView textView = (TextView) findViewById(R.id.transaction_date);
		textView.setText(longFormat.format(currentDate));

		final Activity act = this;

		AsyncTask<Object, Void, Void> t = new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				// CALL API
				transactions = GetTransactions.getTransactions(act,
						currentDate);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A null list is treated as a failed fetch, so the table is left untouched.
				if (transactions == null) {
					switchActivity(LobbyActivity.class, "IS_NEED_SHOWMY_ENTIRES_SCREEN", true);
				} else {
					LinearLayout l = (LinearLayout) findViewById(R.id.transactions_table);

					// CLEAR OLD VALUES!
					l.removeAllViews();

					// NEED HEIGHT (I WANT 10 TO FIT)
					int itemHeight = (int) (((RelativeLayout) l.getParent()
							.getParent().getParent()).getHeight() / 10.0f);

					// ADD SPACER ROW
					LinearLayout emptyBufferLayout = new LinearLayout(act);
					// addView with no params gives the row LinearLayout params, which is why the
					// cast below works. Row height is a tenth of the enclosing RelativeLayout's
					// height, for example 800 px gives 80 px, so ten rows fill it.
					l.addView(emptyBufferLayout);
					((LinearLayout.LayoutParams) emptyBufferLayout.getLayoutParams()).height = itemHeight;

					for (GetTransactions.Transaction t : transactions) {
						LinearLayout ll = new LinearLayout(act);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						// A weight sum of 1 with zero widths lets the column weights 0.22, 0.48
						// and 0.30 split the row width exactly.
						ll.setWeightSum(1);

						l.addView(ll);
						((LinearLayout.LayoutParams) ll.getLayoutParams()).height = itemHeight;
						((LinearLayout.LayoutParams) ll.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;

						// TIME
						final AutoResizeTextView time = new AutoResizeTextView(act);
						time.setTextColor(Color.parseColor("#003366"));
						time.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
						Date date = new Date(t.getTimestamp());
						time.setText(timeFormat.format(date));
						ll.addView(time);
						LinearLayout.LayoutParams timeLayoutparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						timeLayoutparams.weight = 0.22f;
						time.setLayoutParams(timeLayoutparams);

						// TYPE
						final AutoResizeTextView type = new AutoResizeTextView(act);
						type.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
						type.setTextColor(Color.parseColor("#003366"));
						type.setText(t.getDescription());
						ll.addView(type);
						LinearLayout.LayoutParams typeLayoutparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						typeLayoutparams.weight = 0.48f;
						type.setLayoutParams(typeLayoutparams);

						// AMOUNT
						final AutoResizeTextView amount = new AutoResizeTextView(act);
						amount.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
						amount.setTextColor(Color.parseColor("#003366"));

						// CALCULATE CODE, AMOUNT, and UNIT
						float value = t.getAmount();
						String unit = "COINS";
						// A zero amount leaves the amount column blank.
						if (value != 0) {
							// Drawing-entry amounts are sign-flipped and labelled ENTRIES, so an
							// amount of -3 shows as 3 ENTRIES.
							if ("DRAWINGENTRIES".equals(t.getCode())) {
								value = -value;
								unit = "ENTRIES";
							}
							// A non-empty unit from the transaction overrides both COINS and
							// ENTRIES.
							if (t.getUnit() != null && t.getUnit().length() > 0)
								unit = t.getUnit();

							// The cast truncates toward zero, so 2.7 shows as 2.
							amount.setText(String.format("%d %s", (int)value, unit));
						}
						ll.addView(amount);
						LinearLayout.LayoutParams amountLayoutparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						amountLayoutparams.weight = 0.30f;
						amount.setLayoutParams(amountLayoutparams);
					}
					// Only reached on a successful fetch, which undoes the uiDisable at the top of
					// updateTransactions.
					uiEnable();
				}
			}

		};

		t.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.transactions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

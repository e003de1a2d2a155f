/*
 * Offers two window helpers: converting dp values to pixels using the default display's metrics,
 * and putting a window into sticky immersive full screen that keeps the screen on.
 */
package net.zalvotix.androidresub.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowsUtils {

	// display metrics of this specific android device
	private static DisplayMetrics		displayMetrics	= new DisplayMetrics();

	/**
	 * convert DPs into pixels
	 */
	public static int getPixelsInDPs(Context context, float DPs)
	{
		// The int cast truncates: 10.5 dp at density 1.5 gives 15.75 px, returned as 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DPs, getMetrics(context));
	}

	/*
	 * get metrics for current device
	 */
	private static DisplayMetrics getMetrics(Context context)
	{
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Fills the one static DisplayMetrics in place on every call, so all callers share and
		// overwrite the same object.
		display.getMetrics(displayMetrics);

		return displayMetrics;
	}

	public static void setupWindowImmersiveFlags(Window window)
	{
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Hides the status and navigation bars and lays content out behind them; the sticky flag
		// lets a swipe show the bars briefly before they hide again.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION 
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}

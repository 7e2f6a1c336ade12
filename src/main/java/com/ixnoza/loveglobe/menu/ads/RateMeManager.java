/*
 * Tracks launches and decides when to show the rate prompt, keeping counts and the last prompt
 * date in shared preferences. The constructor counts the launch, reads saved state once, takes the
 * shared AdSettings and starts a background thread that loads remote settings into that same
 * object. showRateDialog builds the popup and its three button listeners, which record the choice
 * through onRated, onRateLater or onRateNo and clear rateDialogShowing.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RateMeManager {
	private static String launchCountKey = "launch_count";
	private static String nextShowCountKey = "next_show_count";
	private static String showDateKey = "show_date";
	private static String fullScreenStartAdShownKey = "full_screen_start_ad_shown";
	private static String fullScreenStopAdShownKey = "full_screen_stop_ad_shown";
	/**
	 * Read only in the constructor, so a prompt answered now does not change it until a new
	 * manager is made.
	 */
	private boolean dateShownToday = false;

	/**
	 * Set by ShowPopupTask when the popup appears and cleared by the button listeners.
	 */
	boolean rateDialogShowing;
	final Activity activity;

	private int launchCount;
	private int fullScreenStartShown;
	private int fullScreenStopShown;
	private int nextShowCount;
	protected SharedPreferences prefs;
	/**
	 * Same object RemoteSettings parses into, so its values change in place once loading finishes.
	 */
	AdSettings settings = null;

	public RateMeManager(Activity activity, SettingsListener listener) {
		String prefsName = activity.getString(R.string.preferencesName);

		this.activity = activity;

		prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Counts this launch and commits it at once, so the first launch reads 1.
		launchCount = prefs.getInt(launchCountKey, 0) + 1;
		prefs.edit().putInt(launchCountKey, launchCount).commit();
		fullScreenStartShown = prefs.getInt(fullScreenStartAdShownKey, 0);
		fullScreenStopShown = prefs.getInt(fullScreenStopAdShownKey, 0);
		// With no stored value the first prompt waits for launch 9; -1 means never ask again.
		nextShowCount = prefs.getInt(nextShowCountKey, 9);

		dateShownToday = prefs.getString(showDateKey, "").equals(todayDate());

		settings = RemoteSettings.getInstance().getSettings();
		String url = activity.getString(R.string.remoteSettingsUrl);
		Thread t = new Thread(new SettingsLoadTask(this, activity, prefsName, url, listener));
		t.start();
	}

	@SuppressLint("SimpleDateFormat")
	private String todayDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Parameter is the launch count at which to ask next; it and today's date go to prefs, while
	 * the fields in memory keep their values.
	 */
	private void scheduleNextShow(int launchCount) {
		prefs.edit().putInt(nextShowCountKey, launchCount).commit();

		prefs.edit().putString(showDateKey, todayDate()).commit();
	}

	public boolean isFirstLaunch() {
		return launchCount == 1;
	}

	public String getOpenAdUnitId() {
		return settings.openAdUnitId;
	}

	public String getFullScreenAdUnitId() {
		return settings.fullScreenAdId;
	}

	/*
	 * returns true if the launch count is a multiple of the on-close increment
	 */
	public boolean isCloseCountDue() {
		// Requires onCloseIncr to be nonzero; with the default 5, launches 5, 10, 15 are due.
		return (launchCount % settings.onCloseIncr) == 0;
	}

	/*
	 * returns true if asking is not disabled, the dialog was not shown today
	 * and the nextShowCount trigger is reached
	 */
	public boolean shouldShowRateMe() {
		// E.g. stored 22, launch 22, not shown today gives true; launch 21, or any launch with -1
		// stored, gives false.
		return nextShowCount != -1 && !dateShownToday && (launchCount >= nextShowCount);
	}

	public void onRateNo() {
		scheduleNextShow(launchCount + settings.noIncr);
	}

	public void onRated() {
		scheduleNextShow(-1);// disable asking
	}

	/**
	 * E.g. at launch 12 with laterIncr 10 the prompt is next due from launch 22, unless that
	 * launch falls on the same day.
	 */
	public void onRateLater() {
		scheduleNextShow(launchCount + settings.laterIncr);
	}

	public boolean isRateDialogShowing() {
		return rateDialogShowing;
	}

	public ArrayList getAvailableBanners() {
		return settings.availableBanners;
	}

	/**
	 * Does nothing unless shouldShowRateMe holds. The popup is shown 100 ms later and only if the
	 * activity is not finishing and has a content view.
	 */
	public void showRateDialog() {
		if (shouldShowRateMe()) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.rate_me, null, false);
			final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			View rateBtn = popupView.findViewById(R.id.button_rate);
			rateBtn.setOnClickListener(new RateClickListener(this, popupWindow));

			View laterBtn = popupView.findViewById(R.id.button_rate_later);
			laterBtn.setOnClickListener(new LaterClickListener(this, popupWindow));

			View noBtn = popupView.findViewById(R.id.button_rate_no);
			noBtn.setOnClickListener(new NoClickListener(this, popupWindow));
			if (!activity.isFinishing()) {
				View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
				if (parentView != null) {
					// Handler() binds to the calling thread's Looper, so this must run on a thread
					// that has one, such as the UI thread.
					Handler showHdlr = new Handler();
					showHdlr.postDelayed(new ShowPopupTask(this, popupWindow, parentView), 100);
				}
			}
		}
	}
}

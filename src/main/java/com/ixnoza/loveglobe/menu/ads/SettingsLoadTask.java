/*
 * Runs on the thread RateMeManager starts: it performs the blocking RemoteSettings.initialize,
 * then passes onReady to the UI thread.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.app.Activity;

class SettingsLoadTask implements Runnable {
	private final Activity activity;
	final RateMeManager owner;
	private final SettingsListener listener;

	private final String preferencesName;
	private final String settingsUrl;

	SettingsLoadTask(RateMeManager owner, Activity activity, String prefsName, String settingsUrl,
			SettingsListener listener) {
		this.owner = owner;
		this.activity = activity;
		this.preferencesName = prefsName;
		this.settingsUrl = settingsUrl;
		this.listener = listener;
	}

	@Override
	public void run() {
		RemoteSettings settings = RemoteSettings.getInstance();
		settings.initialize(activity, preferencesName, settingsUrl);

		// runOnUiThread calls the wrapping Thread's run, which runs UiCallbackTask there; that
		// Thread is never started.
		activity.runOnUiThread(new Thread(new UiCallbackTask(this, listener)));
	}
}

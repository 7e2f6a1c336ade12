/*
 * Runs on the UI thread and tells the listener that settings are ready.
 */
package com.ixnoza.loveglobe.menu.ads;

class UiCallbackTask implements Runnable {

	final SettingsLoadTask loader;
	private final SettingsListener listener;

	UiCallbackTask(SettingsLoadTask loader, SettingsListener listener) {
		this.loader = loader;
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.onReady();
	}
}

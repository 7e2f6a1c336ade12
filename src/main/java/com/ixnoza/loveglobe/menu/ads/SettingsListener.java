/*
 * Callback that UiCallbackTask runs on the UI thread after settings load.
 */
package com.ixnoza.loveglobe.menu.ads;

public interface SettingsListener {

	public void onReady();
}

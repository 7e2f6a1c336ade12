/*
 * Handles the No button: onRateNo pushes the next prompt noIncr launches ahead, then the popup
 * closes, the showing flag clears and the event is logged.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.view.View;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.menu.Analytics;

class NoClickListener implements View.OnClickListener {
	private final PopupWindow popup;
	final RateMeManager manager;

	NoClickListener(RateMeManager manager, PopupWindow popup) {
		this.manager = manager;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		manager.onRateNo();
		if (popup != null) {
			popup.dismiss();
		}
		manager.rateDialogShowing = false;
		Analytics.logEvent("rate_menu:no");
	}
}

/*
 * Handles the rate prompt's Later button: onRateLater persists the next prompt launch, then the
 * popup closes, the manager's showing flag clears and the choice is logged.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.view.View;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.menu.Analytics;

class LaterClickListener implements View.OnClickListener {
	final RateMeManager manager;
	private final PopupWindow popup;

	LaterClickListener(RateMeManager manager, PopupWindow popup) {
		this.manager = manager;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		manager.onRateLater();
		if (popup != null) {
			popup.dismiss();
		}
		manager.rateDialogShowing = false;
		Analytics.logEvent("rate_menu:later");
	}
}

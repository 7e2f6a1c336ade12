/*
 * Handles the Rate button: onRated stores -1 so the prompt is not asked again, then the rate_uri
 * string opens in a viewer activity, the popup closes, the showing flag clears and the event is
 * logged.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnoza.loveglobe.R;
import com.ixnoza.loveglobe.menu.Analytics;

class RateClickListener implements View.OnClickListener {
	private final PopupWindow popup;
	final RateMeManager manager;

	RateClickListener(RateMeManager manager, PopupWindow popup) {
		this.manager = manager;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		manager.onRated();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(manager.activity.getString(R.string.rate_uri)));
		// NO_HISTORY keeps the opened activity out of the back stack; CLEAR_WHEN_TASK_RESET marks
		// it to be cleared when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		manager.activity.startActivity(intent);
		if (popup != null) {
			popup.dismiss();
		}
		manager.rateDialogShowing = false;
		Analytics.logEvent("rate_menu:rate");
	}
}

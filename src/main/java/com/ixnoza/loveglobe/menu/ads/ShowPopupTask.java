/*
 * Posted by showRateDialog after a delay; shows the rate popup centred over the content view, then
 * marks the manager's prompt as showing.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class ShowPopupTask implements Runnable {
	final RateMeManager manager;
	private final PopupWindow popup;
	private final View anchorView;

	ShowPopupTask(RateMeManager manager, PopupWindow popup, View anchorView) {
		this.manager = manager;
		this.popup = popup;
		this.anchorView = anchorView;
	}

	@Override
	public void run() {
		popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		manager.rateDialogShowing = true;
	}
}

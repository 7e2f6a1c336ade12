/*
 * Closes the help popup when its dismiss button is tapped and clears HelpMenu's reference so help
 * can open again.
 */
package com.ixnoza.loveglobe.menu;

import android.view.View;
import android.view.View.OnClickListener;

class HelpDismissListener implements OnClickListener {
	final HelpMenu helpMenu;

	HelpDismissListener(HelpMenu helpMenu) {
		this.helpMenu = helpMenu;
	}

	@Override
	public void onClick(View v) {
		helpMenu.popup.dismiss();
		helpMenu.popup = null;
	}
}

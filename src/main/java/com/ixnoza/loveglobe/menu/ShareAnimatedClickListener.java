/*
 * Starts an animated share from ShareMenu when the popup's animated button is tapped.
 */
package com.ixnoza.loveglobe.menu;

import android.view.View;
import android.view.View.OnClickListener;

class ShareAnimatedClickListener implements OnClickListener {
	final ShareMenu shareMenu;

	ShareAnimatedClickListener(ShareMenu shareMenu) {
		this.shareMenu = shareMenu;
	}

	@Override
	public void onClick(View v) {
		shareMenu.shareAnimated();
	}
}

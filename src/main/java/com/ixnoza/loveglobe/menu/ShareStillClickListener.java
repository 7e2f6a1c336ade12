/*
 * Starts a still-image share from ShareMenu when the popup's still button is tapped.
 */
package com.ixnoza.loveglobe.menu;

import android.view.View;
import android.view.View.OnClickListener;

class ShareStillClickListener implements OnClickListener {
	final ShareMenu shareMenu;

	ShareStillClickListener(ShareMenu shareMenu) {
		this.shareMenu = shareMenu;
	}

	@Override
	public void onClick(View v) {
		shareMenu.shareStill();
	}
}

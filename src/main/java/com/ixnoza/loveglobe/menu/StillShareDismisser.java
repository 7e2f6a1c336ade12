/*
 * Runs on the UI thread after a still share finishes, closing ShareMenu's popup if one is still
 * recorded and clearing the reference.
 */
package com.ixnoza.loveglobe.menu;

class StillShareDismisser implements Runnable {

	final StillShareTask stillShareTask;

	StillShareDismisser(StillShareTask stillShareTask) {
		this.stillShareTask = stillShareTask;
	}

	@Override
	public void run() {
		if (stillShareTask.shareMenu.popup != null) {
			stillShareTask.shareMenu.popup.dismiss();
			stillShareTask.shareMenu.popup = null;
		}
	}
};

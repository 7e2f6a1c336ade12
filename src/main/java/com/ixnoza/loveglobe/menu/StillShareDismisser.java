package com.ixnoza.loveglobe.menu;

/**
 * Closes the share popup on the UI thread and clears the field afterwards.
 */
class StillShareDismisser implements Runnable {

	final StillShareTask animatedShareTask;

	StillShareDismisser(StillShareTask animatedShareTask) {
		this.animatedShareTask = animatedShareTask;
	}

	@Override
	public void run() {
		if (animatedShareTask.shareMenu.popup != null) {
			animatedShareTask.shareMenu.popup.dismiss();
			animatedShareTask.shareMenu.popup = null;
		}
	}
};

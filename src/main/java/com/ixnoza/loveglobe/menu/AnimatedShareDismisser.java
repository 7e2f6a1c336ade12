/*
 * Runs on the UI thread after an animated share finishes, closing the share popup and clearing
 * ShareMenu's reference to it.
 */
package com.ixnoza.loveglobe.menu;

class AnimatedShareDismisser implements Runnable {

	final AnimatedShareTask animatedShareTask;

	AnimatedShareDismisser(AnimatedShareTask animatedShareTask) {
		this.animatedShareTask = animatedShareTask;
	}

	@Override
	public void run() {
		// The null check makes the dismissal a no-op if the popup has already been cleared.
		if (animatedShareTask.shareMenu.popup != null) {
			animatedShareTask.shareMenu.popup.dismiss();
			animatedShareTask.shareMenu.popup = null;
		}
	}
};

/*
 * Posted by showSplash() to run after 1800 ms: asks the prefs to show the rate dialog, then closes
 * the splash if it is still showing.
 */
package com.ixnoza.loveglobe;

import android.app.Dialog;

class SplashDismissTask implements Runnable {
    final MainActivity activity;
    private final Dialog dialog;

    SplashDismissTask(MainActivity act, Dialog dialog) {
        this.activity = act;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        activity.musicPrefs.showRateDialog();
        if (dialog != null && dialog.isShowing()) {
            try { dialog.dismiss();} catch(Exception e) {}
        }
    }
}

/*
 * Runs off the UI thread: inserts the globe view's current bitmap into the device image store with
 * the title Title, then closes the save progress dialog, ignoring any error from dismiss().
 */
package com.ixnoza.loveglobe;

import android.app.ProgressDialog;
import android.provider.MediaStore;

class SaveImageTask implements Runnable {
    final MainActivity activity;
    private final ProgressDialog pd;

    SaveImageTask(MainActivity act, ProgressDialog pd) {
        this.activity = act;
        this.pd = pd;
    }

    @Override
    public void run() {
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), this.activity.globeView.getBitmap(), "Title", null);
        if (pd != null && pd.isShowing()) {
            try { pd.dismiss();} catch(Exception e) {}
        }
    }
}

/*
 * Logs the share event and closes the progress dialog first. It then offers the app's link through
 * a plain-text send chooser whose subject and body come from string resources. Runs on the thread
 * that shareApp() starts.
 */
package com.ixnoza.loveglobe;

import android.app.ProgressDialog;
import android.content.Intent;

import com.ixnoza.loveglobe.menu.Analytics;

class ShareTask implements Runnable {
    final MainActivity activity;
    private final ProgressDialog pd;

    ShareTask(MainActivity act, ProgressDialog pd) {
        this.activity = act;
        this.pd = pd;
    }

    @Override
    public void run() {
        Analytics.logEvent("exit_menu:share");
        if (pd != null && pd.isShowing()) {
            try { pd.dismiss(); } catch(Exception e) {}
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.prefs_share_email));
        i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_url));
        activity.startActivity(Intent.createChooser(i, activity.getString(R.string.shareApp)));
    }
}

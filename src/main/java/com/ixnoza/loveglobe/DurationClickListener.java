/*
 * Forwards a tap on the duration entry to MainActivity.changeDuration, passing the tapped view
 * along.
 */
package com.ixnoza.loveglobe;

import android.view.View;

class DurationClickListener implements View.OnClickListener {
    final MainActivity activity;

    DurationClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.changeDuration(v);
    }
}

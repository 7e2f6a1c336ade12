/*
 * Forwards a tap on the speed entry to MainActivity.changeSpeed, passing the tapped view along.
 */
package com.ixnoza.loveglobe;

import android.view.View;

class SpeedClickListener implements View.OnClickListener {
    final MainActivity activity;

    SpeedClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.changeSpeed(v);
    }
}

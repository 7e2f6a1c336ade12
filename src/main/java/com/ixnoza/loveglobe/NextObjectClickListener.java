/*
 * Forwards a tap on the next-object entry to the globe view's spin(), ignoring the tapped view.
 */
package com.ixnoza.loveglobe;

import android.view.View;

class NextObjectClickListener implements View.OnClickListener {
    final MainActivity activity;

    NextObjectClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.globeView.spin();
    }
}

/*
 * Click handler that ignores the clicked view and has the activity's GlobeView run
 * refreshBackground on every click.
 */
package com.ixnoza.loveglobe;

import android.view.View;

class NextBackgroundClickListener implements View.OnClickListener {
    final MainActivity activity;

    NextBackgroundClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.globeView.refreshBackground();
    }
}

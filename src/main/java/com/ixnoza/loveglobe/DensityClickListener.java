package com.ixnoza.loveglobe;

import android.view.View;

/**
 * Forwards the clicked view so changeDensity can swap its icon. The view must be an ImageView.
 */
class DensityClickListener implements View.OnClickListener {
    final MainActivity activity;

    DensityClickListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.changeDensity(v);
    }
}

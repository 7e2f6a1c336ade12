package com.ixnoza.loveglobe;

import com.google.ads.AdListener;

/**
 * Opens the exit menu once the interstitial shown on back is dismissed.
 */
class InterstitialListener implements AdListener {
    final MainActivity activity;

    InterstitialListener(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onDismissScreen() {
        this.activity.exitMenu.onViewClicked(this.activity.globeView);
    }
}

/*
 * Receives the settings-ready callback from MusicPrefs and asks MainActivity to load the banner
 * ad, and the full-screen ad only when isCloseCountDue() holds.
 */
package com.ixnoza.loveglobe;

import com.ixnoza.loveglobe.menu.ads.SettingsListener;

class AdLoader implements SettingsListener {
    final MainActivity activity;

    AdLoader(MainActivity act) {
        this.activity = act;
    }

    @Override
    public void onReady() {
        activity.loadBannerAd(activity.musicPrefs.getOpenAdUnitId());
        if (activity.musicPrefs.isCloseCountDue()) {
            activity.loadInterstitialAd(activity.musicPrefs.getFullScreenAdUnitId());
        }
    }
}

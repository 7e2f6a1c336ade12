package com.google.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for a full-screen ad. There is no ad network: loadAd makes it ready, and b() stands
 * for showing it and the user closing it, so the listener hears of the dismissal at once.
 */
public class InterstitialAd {

    private final String unitId;
    private AdListener listener;
    private boolean ready = false;

    public InterstitialAd(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void loadAd(AdRequest request) {
        ready = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is ready to show. */
    public boolean a() {
        return ready;
    }

    /** Shows the ad, which the user then closes. */
    public void b() {
        if (!ready) {
            return;
        }
        ready = false;
        Log.i("InterstitialAd", "shown and closed: " + unitId);
        if (listener != null) {
            listener.onDismissScreen();
        }
    }
}

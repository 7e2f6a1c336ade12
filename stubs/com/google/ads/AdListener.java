package com.google.ads;

/**
 * Stand-in for the listener of an interstitial: told when the user has closed the ad.
 */
public interface AdListener {

    void onDismissScreen();
}

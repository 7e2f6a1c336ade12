package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent: it sends nothing and logs each call.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}

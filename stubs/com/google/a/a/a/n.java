package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics tracker, under the shrunk name the app calls: n.a() for the
 * activity's session, n.b() for events. It sends nothing and logs each call.
 */
public final class n {

    private static final String TAG = "AnalyticsTracker";
    private static final n INSTANCE = new n();

    public static n a() {
        return INSTANCE;
    }

    public static n b() {
        return INSTANCE;
    }

    /** Session start. */
    public void a(Activity activity) {
        Log.i(TAG, "activity start: " + activity.getClass().getSimpleName());
    }

    /** Session end. */
    public void b(Activity activity) {
        Log.i(TAG, "activity stop: " + activity.getClass().getSimpleName());
    }

    /** Event with category, action, label and value. */
    public void a(String category, String action, String label, Long value) {
        Log.i(TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
    }
}

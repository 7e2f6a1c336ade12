/*
 * Forwards one named event to FlurryAgent and to a second tracking call.
 */
package com.ixnoza.loveglobe.menu;

import com.flurry.android.FlurryAgent;

public class Analytics {
	public static void logEvent(String event) {
		FlurryAgent.logEvent(event);
		com.google.a.a.a.n.b().a("", "", event, 1L);
	}
}

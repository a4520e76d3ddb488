/*
 * Stand-in for the Flurry analytics service's agent (its served aar lacks the
 * onStartSession(Context, String) the app calls, and an analytics service is not rebuilt here):
 * it keeps the events the app logs and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
		events.add(eventId);
	}
}

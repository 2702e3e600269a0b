/*
 * Stand-in for EasyTracker of the Google Analytics v3 SDK for Android
 * (com.google.analytics.tracking.android), which no registry here serves.
 * It holds only the members the app calls, and it tracks nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}

/*
 * Checks whether this app holds notification access by reading the secure setting that lists the
 * enabled listeners, and opens the system screen where the user can grant that access.
 */
package com.zendavex.library.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Notification access for the app's NotificationListenerService.
 */
public class NotificationUtil {
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

	/**
	 * True when one of the enabled notification listeners belongs to this package.
	 */
	public static boolean isMonitorEnabled(Context context) {
		String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
		// An unset setting means that no listener is enabled.
		if (flat == null) {
			return false;
		}
		String packageName = context.getPackageName();
		// The setting holds colon-separated component names of the form package/class, and the
		// trailing slash stops a longer package name that merely starts with ours from matching.
		for (String name : flat.split(":")) {
			if (name.startsWith(packageName + "/")) {
				return true;
			}
		}
		return false;
	}

	public static void openNotificationAccessSetting(Context context) {
		context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}
}

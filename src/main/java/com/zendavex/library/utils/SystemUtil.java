/*
 * Reads the platform API level, and the app's manifest label as resolved through the package
 * manager.
 */
package com.zendavex.library.utils;

import android.content.Context;
import android.os.Build;

public class SystemUtil {

	public static int getApiVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The application label from the manifest.
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}

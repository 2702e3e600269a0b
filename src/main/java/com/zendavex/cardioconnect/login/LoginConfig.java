package com.zendavex.cardioconnect.login;

import android.content.SharedPreferences;

import com.zendavex.cardioconnect.BleSportsApplication;

/**
 * The signed-in account, kept in the shared preferences held by BleSportsApplication. Without a
 * stored user id the user counts as logged out.
 */
public class LoginConfig {
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_PWD = "userPwd";

	private static SharedPreferences getConfig() {
		return BleSportsApplication.getConfig();
	}

	/**
	 * Null when logged out.
	 */
	public static String getUserId() {
		return getConfig().getString(KEY_USER_ID, null);
	}

	public static String getUserPwd() {
		return getConfig().getString(KEY_USER_PWD, null);
	}

	/**
	 * Called after the server accepted the account.
	 */
	public static void saveUser(String userId, String userPwd) {
		getConfig().edit().putString(KEY_USER_ID, userId).putString(KEY_USER_PWD, userPwd).commit();
	}
}

package com.zendavex.library.utils.trinea;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the desktop code generator.
 */
public class StringUtils {

	private StringUtils() {
		throw new AssertionError();
	}

	/**
	 * "hrmInterval" gives "HrmInterval". Null and empty text come back as they are.
	 */
	public static String capitalizeFirstLetter(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * "HrmInterval" gives "hrmInterval". Null and empty text come back as they are.
	 */
	public static String deCapitalizeFirstLetter(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * Splits before each upper-case letter: "PedometerDetail" gives "Pedometer", "Detail".
	 */
	public static String[] splitByCamelCase(String str) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 1; i < str.length(); i++) {
			if (Character.isUpperCase(str.charAt(i))) {
				parts.add(str.substring(start, i));
				start = i;
			}
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}

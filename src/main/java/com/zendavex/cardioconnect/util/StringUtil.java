package com.zendavex.cardioconnect.util;

public class StringUtil {

	/**
	 * Puts args[i] in place of every "{i}" of pattern, as String.valueOf prints it:
	 * format("a={0}, b={1}", 1, "x") gives "a=1, b=x".
	 */
	public static String format(String pattern, Object... args) {
		String ret = pattern;
		for (int i = 0; i < args.length; i++) {
			ret = ret.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return ret;
	}
}

package com.zendavex.library.utils;

/**
 * Reflection helper of the desktop code generator.
 */
public class ClsUtils {

	public static Class<?> creatClassObject(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}

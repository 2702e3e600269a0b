package com.zendavex.library.utils;

import java.util.UUID;

public class Guid {

	/**
	 * A random UUID without its dashes: 32 hex digits, used as a primary key.
	 */
	public static String genCompatGuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

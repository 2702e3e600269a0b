/*
 * Builds strings of random capital letters, each drawn uniformly from A to Z with a fresh Random
 * for each call.
 */
package com.zendavex.library.utils.trinea;

import java.util.Random;

public class RandomUtils {
	private static final String CAPITAL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private RandomUtils() {
		// Throwing here stops any instance from being made, even reflectively.
		throw new AssertionError();
	}

	/**
	 * length random letters from A to Z.
	 */
	public static String getRandomCapitalLetters(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CAPITAL_LETTERS.charAt(random.nextInt(CAPITAL_LETTERS.length())));
		}
		return sb.toString();
	}
}

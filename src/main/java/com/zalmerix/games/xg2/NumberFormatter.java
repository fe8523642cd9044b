/*
 * Package-private wrappers that forward both calls unchanged to shmup's NumberFormatter, so both
 * packages lay out digits identically.
 */
package com.zalmerix.games.xg2;

/**
 * Formats non-negative numbers into reused char arrays without allocating; shares shmup's code.
 */
final class NumberFormatter {

	static int digitCount(int n) {
		return com.zalmerix.games.shmup.NumberFormatter.digitCount(n);
	}

	/**
	 * digits is the number of cells written: extra width pads with zeros, and too little width
	 * drops the leading digits.
	 */
	static void formatInto(int value, int digits, char[] out) {
		com.zalmerix.games.shmup.NumberFormatter.format(value, digits, out);
	}
}

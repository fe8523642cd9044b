/*
 * Two static helpers meant to be used together: digitCount tells how many cells a value needs, and
 * format fills exactly that many cells of an array the caller owns.
 */
package com.zalmerix.games.shmup;

/**
 * Writes non-negative numbers as decimal digits into reused char arrays, allocating nothing.
 *
 */
public final class NumberFormatter {
	/**
	 * Number of decimal digits of n >= 0; 0 has one.
	 */
	public static int digitCount(int n) {
		int count = 1;
		// Each division drops one digit. For example, 305 becomes 30 and then 3, giving a count of
		// 3.
		while (n >= 10) {
			n /= 10;
			count++;
		}
		return count;
	}

	/**
	 * Writes the last len digits of n into dst[0..len-1], most significant first.
	 */
	public static void format(int n, int len, char[] dst) {
		// The array is filled from the right. If len is larger than the digit count, zeros pad the
		// left: 7 with len 3 gives 007. If len is smaller, the leading digits are lost: 1234 with
		// len 2 gives 34.
		for (int i = len - 1; i >= 0; i--) {
			dst[i] = (char) ('0' + n % 10);
			n /= 10;
		}
	}
}

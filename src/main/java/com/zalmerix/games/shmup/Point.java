package com.zalmerix.games.shmup;

/**
 * A poor man's android.graphics.Point.
 *
 */
public final class Point {
	/**
	 * X coordinate.
	 */
	public int				posX;

	/**
	 * Y coordinate.
	 */
	public int				posY;
}

package com.zalmerix.games.shmup;

/**
 * A poor man's android.graphics.Point.
 *
 */
public final class PathStep {
	/**
	 * X coordinate.
	 */
	public int				posX;

	/**
	 * Y coordinate.
	 */
	public int				posY;
}

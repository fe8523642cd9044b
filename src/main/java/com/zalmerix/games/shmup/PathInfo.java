/*
 * Plain data holder for a path's start coordinates and movement count; other code fills and reads
 * it.
 */
package com.zalmerix.games.shmup;

/**
 * Header of a level path: its start point and its number of movements.
 *
 */
public final class PathInfo {
	/**
	 * Start point, in 400 x 500 level units.
	 */
	public int				startY;

	public int				startX;

	public int				moveCount;
}

package com.zalmerix.games.shmup;

/**
 * One movement of a level path: a direction and a distance.
 *
 */
public final class PathStep {
	/**
	 * Direction 0-15, clockwise from north; -1 for an unknown one or the end of the path.
	 */
	public int				direction;

	/**
	 * Distance to move in that direction.
	 */
	public int				distance;
}

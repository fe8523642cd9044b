package com.zalmerix.games.xg2;

/**
 * One path move: a compass direction and how far to go.
 */
public final class PathStep
{
	/**
	 * Step direction from 0 to 15, or -1 for an unknown direction or the end of the path
	 */
	public int direction;
	
	/**
	 *  Distance to advance in this direction
	 */
	public int distance;
}

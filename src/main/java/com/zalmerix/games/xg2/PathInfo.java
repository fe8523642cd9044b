package com.zalmerix.games.xg2;

/**
 * Path header: step count before the sentinel, and the start offset.
 */
public final class PathInfo
{
	public int stepCount;
	public int offsetX;
	
	/**
	 * Vertical Y offset.
	 */
	public int offsetY;
}

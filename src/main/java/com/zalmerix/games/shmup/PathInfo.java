package com.zalmerix.games.shmup;

/**
 * A simple container class for collecting basic statistics.
 *
 */
public final class PathInfo {
	/**
	 * Plain public counters; nothing in this class bounds, links or resets them.
	 */
	public int				shots;

	public int				hits;

	public int				kills;
}

/*
 * Gives this package shmup's route table; both names refer to the same array object.
 */
package com.zalmerix.games.xg2;

/**
 * Dive routes, [route][step] = {heading, frames}; the table is shmup's.
 */
final class EnemyRoutes {
	static final int[][][] ROUTES = com.zalmerix.games.shmup.RouteData.routes;
}

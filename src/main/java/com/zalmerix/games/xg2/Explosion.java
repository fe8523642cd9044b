package com.zalmerix.games.xg2;

/**
 * Has no setup of its own; ExplosionPool sets its size, frames and image on each spawn.
 */
final class Explosion extends AnimatedSprite {

	public Explosion(GameContext gameContext) {
		super(gameContext, 0, 0, 0, false);
	}

}

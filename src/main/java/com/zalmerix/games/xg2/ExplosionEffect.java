/*
 * Passes zeros and false to AnimatedSprite, leaving its size, frame count and image to be filled
 * in later.
 */
package com.zalmerix.games.xg2;

/**
 * Has no setup of its own; ExplosionPool sets its size, frames and image on each spawn.
 */
final class ExplosionEffect extends AnimatedSprite {

	public ExplosionEffect(GameContext gameContext) {
		super(gameContext, 0, 0, 0, false);
	}

}

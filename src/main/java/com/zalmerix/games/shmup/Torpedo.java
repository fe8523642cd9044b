package com.zalmerix.games.shmup;

/**
 * Sprite class representing a Torpedo.
 * 
 */
final class Torpedo extends Sprite {
	/**
	 * Constructor
	 */
	public Torpedo(GameContext context) {
		super(context);
	}

	/**
	 * Update based on speed.
	 */
	@Override
	public final void update() {
		super.update();

		// remove torpedo once it goes off the screen
		if (y > context.screenHeight || x < 0 || x > context.screenWidth) {
			active = false;
		}
	}
}

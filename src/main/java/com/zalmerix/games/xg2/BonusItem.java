package com.zalmerix.games.xg2;

import com.zalmerix.games.shmup.R;

/**
 * The <code>BonusItem</code> class implements a bonus item that is shown for a limited time.
 *
 */
final class BonusItem extends Sprite {
	/** Bonus timeout timer. */
	private int timer;

	/**
	 * Constructor. Initializes member variables and loads image.
	 *
	 * @param game Current game context.
	 */
	public BonusItem(GameContext game) {
		super(game);
		image = loadBitmap(R.drawable.extra);
		computeSize();
		reset();
	}

	/**
	 * Updates bonus position.
	 */
	@Override
	public final void update() {
		super.update();
		timer--;
		if (timer <= 0) {
			// Clamped at 0 so an expired item stays at zero.
			timer = 0;
			active = false;
		}
	}

	/**
	 * Activates this bonus item. Bonuses activate for a limited amount of time.
	 */
	public final void activate() {
		// reset runs first so every activation starts at screen centre.
		reset();
		// Stays active for 100 updates.
		timer = 100;
		active = true;
	}

	/** Resets values and repositions bonus. */
	@Override
	public final void reset() {
		super.reset();
		timer = 0;
		dy = -1;
		x = game.width/2;
		y = game.height/2;
	}
}

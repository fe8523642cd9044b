/*
 * Falling power-up sprite. update turns it off once it passes the bottom or either side of the
 * screen. collidesWith is given the player ship and, on contact, applies one of the effects
 * numbered 0-8, chosen by extraB. Weapon pick-ups either add one shot to the weapon already held
 * or switch the weapon and raise maxShots to a floor. Shield, extra shot and hit point pick-ups
 * act directly. A power-up that hits clears its own active flag, so its effect is applied once.
 */
package com.zalmerix.games.shmup;

/**
 * A falling power-up; extraB holds its type, 0-8, in the same order as PowerUpPool's bitmaps.
 */
final class PowerUp extends AnimatedSprite
{
	public PowerUp(final GameContext context)
	{
		super(context, 16, 30, 30, true);
	}

	@Override
	public final void update()
	{
		super.update();

		// turn off when off screen
		if (this.y > this.context.screenHeight || this.x < 0 || this.x > this.context.screenWidth)
			this.active = false;
	}

	/**
	 * Checks whether the player ship picked up this power-up and, if so,
	 * applies the power-up to the ship.
	 */
	@Override
	protected final boolean collidesWith(final Sprite target)
	{
		// hit stays false for an inactive power-up, a ship that can't collect, or a miss, and the
		// caller receives exactly that value.
		boolean hit = false;

		// an inactive power-up can't be collected
		if (this.active)
		{
			// only a live, recovered ship can collect power-ups
			final PlayerShip ship = (PlayerShip) target;
			// The cast requires target to be a PlayerShip; any other Sprite throws
			// ClassCastException.
			if (ship.active && !ship.stunned && !ship.exploding)
			{
				// Pick-up zone: the bottom 61 pixels of the screen, and within 26 pixels of the
				// ship on X.
				final int xDistance = this.x - target.x;
				// dx is the horizontal gap between centres. For example, power-up x 120 and ship x
				// 140 give 20, which is inside the limit. With screenHeight 480 the power-up must
				// also be below y 419.
				final int dx = xDistance < 0 ? xDistance * -1 : xDistance; // absolute value

				// near the bottom of the screen and close on X means
				// the power-up reached the player ship
				hit = this.y > this.context.screenHeight - 61 && dx < 27;

				// if hit then target gets power up
				if (hit)
						{
							// Picking up the weapon already held adds a shot. Switching raises
							// maxShots to that weapon's minimum of 4, 6, 8 or 10, capped at 15.
							// Type 4 has no effect.
							int shots = ship.getMaxShots();
							// Weapon levels used below are 0 single, 1 double, 5 tri-shot, 6
							// missiles and 7 five-shot. From type 6 onward, the pick-up type and
							// the level it sets therefore differ by one.
							final int weapon = ship.weaponLevel;
							// Cleared before the effect so one power-up can't be collected twice.
							this.active = false;

							// Activate the power-up
							switch (this.extraB)
							{
								case 0:
									// single shot
									if (weapon == 0)
									{
										// Same weapon again: one more shot, so 3 becomes 4.
										shots++;
										ship.setMaxShots(shots);
									}
									else
									{
										// Single shot resets the weapon but keeps the current shot
										// limit.
										ship.weaponLevel = 0;
									}
									break;

								case 1:
									// double shot
									if (weapon == 1)
									{
										shots++;
										ship.setMaxShots(shots);
									}
									else
									{
										ship.weaponLevel = 1;
										// Switching with 2 shots gives 4. Switching with 9 shots
										// keeps 9, because the floor only ever raises the value.
										if (shots < 4)
											shots = 4;
										ship.setMaxShots(shots);
									}
									break;

								case 2:
									// shield
									ship.activateShield();
									break;

								case 3:
									// extra bullet
									shots++;
									// The extra bullet adds one shot whatever the weapon is; any
									// upper cap is applied inside setMaxShots.
									ship.setMaxShots(shots);
									break;

								case 5:
									// extra 'hit point' ;)
									ship.hitPoints++;
									// Hit points never go above 3.
									if (ship.hitPoints > 3)
										ship.hitPoints = 3;
									break;

								case 6:
									// tri-shot
									if (weapon == 5)
									{
										shots++;
										ship.setMaxShots(shots);
									}
									else
									{
										ship.weaponLevel = 5;
										// Example: switching to tri-shot from 4 shots gives 6, and
										// collecting tri-shot again then gives 7.
										if (shots < 6)
											shots = 6;
										ship.setMaxShots(shots);
									}
									break;

								case 7:
									// missiles
									if (weapon == 6)
									{
										shots++;
										ship.setMaxShots(shots);
									}
									else
									{
										ship.weaponLevel = 6;
										if (shots < 8)
											shots = 8;
										ship.setMaxShots(shots);
									}
									break;

								case 8:
									// five-shot
									if (weapon == 7)
									{
										shots++;
										ship.setMaxShots(shots);
									}
									else
									{
										ship.weaponLevel = 7;
										if (shots < 10)
											shots = 10;
										ship.setMaxShots(shots);
									}
									break;
							}
						}
			}
		}

		// true only after a pick-up, by which point the effect has already been applied to the
		// ship.
		return hit;
	}
}

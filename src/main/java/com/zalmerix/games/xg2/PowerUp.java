/*
 * Falling power-up. update retires it off the bottom or sides. collidesWith is given the player
 * ship, checks the pick-up zone and applies the effect for type 0-8, clearing active first so one
 * power-up is collected once. Weapon pick-ups add a shot to the weapon already held, or switch the
 * weapon and raise the shot limit to a floor.
 */
package com.zalmerix.games.xg2;

/**
 * Pooled sprite that PowerUpSpawner uses for falling power-ups. Its type picks the effect given to
 * the ship on contact.
 */
final class PowerUp extends AnimatedSprite {

	public PowerUp(GameContext g) {
		super(g, 16, 30, 30, true);
	}

	/**
	 * Deactivates once past the bottom edge or either side. Leaving through the top is not
	 * checked.
	 */
	public final void update() {
		super.update();
		
		if (this.y > this.game.height || this.x < 0 || this.x > this.game.width) {
			this.active = false;
		}
	}

	/**
	 * A power up that reaches the ship gives the ship its effect
	 */
	protected final boolean collidesWith(Sprite other) {
		// only check when active and other thing actually active
		if (!this.active) {
			return false;
		}
		
		// The cast assumes the other sprite is always a PlayerShip. Any other Sprite subclass
		// throws ClassCastException here.
		PlayerShip ship = (PlayerShip) other;
		// An inactive, respawning or dying ship can't collect; the power-up stays active and keeps
		// falling.
		if (!ship.active || ship.respawning || ship.dying) return false;
		
		// Absolute horizontal distance between the two centres.
		int xdiff = (this.x - other.x);
		if(xdiff < 0) xdiff *= -1;
		
		// Contact needs both conditions: within 61 pixels of the bottom edge, and centres under 27
		// pixels apart horizontally.
		int pheight = this.game.height - 61;
		// For example, with height 480 the power-up must be below y 419 and closer than 27 pixels
		// on X.
		if (this.y <= pheight || xdiff >= 27) {
			return false;
		} else {
					int maxShots = ship.getMaxShots();
					int weapType = ship.weapon;
					// Cleared before the effect is applied, so a later call returns false at the
					// first check.
					this.active = false;
					// Types 6, 7 and 8 set weapons 5, 6 and 7 with shot floors 6, 8 and 10. Type 4
					// matches no case but is still consumed.
					switch (this.type) {
					case 0:
						if (weapType == 0) {
							++maxShots;
							ship.setMaxShots(maxShots);
						} else {
							// Switching back to weapon 0 leaves the shot limit unchanged.
							ship.weapon = 0;
						}
						break;
					case 1:
						if (weapType == 1) {
							++maxShots;
							ship.setMaxShots(maxShots);
						} else {
							ship.weapon = 1;
							// Switching weapon raises the shot limit to at least 4. Picking up the
							// current weapon again adds one shot instead.
							if (maxShots < 4) maxShots = 4;
							ship.setMaxShots(maxShots);
						}
						break;
					case 2:
						ship.activateShield();
						break;
					case 3:
						++maxShots;
						ship.setMaxShots(maxShots);
						break;
					case 5:
						++ship.hits;
						// Hits are capped at 3.
						if (ship.hits > 3) ship.hits = 3;
						break;
					case 6:
						if (weapType == 5) {
							++maxShots;
							ship.setMaxShots(maxShots);
						} else {
							ship.weapon = 5;
							// Example: switching from 4 shots gives 6, and collecting the same
							// pick-up again then gives 7.
							if (maxShots < 6) maxShots = 6;
							ship.setMaxShots(maxShots);
						}
						break;
					case 7:
						if (weapType == 6) {
							++maxShots;
							ship.setMaxShots(maxShots);
						} else {
							ship.weapon = 6;
							if (maxShots < 8) maxShots = 8;
							ship.setMaxShots(maxShots);
						}
						break;
					case 8:
						if (weapType == 7) {
							++maxShots;
							ship.setMaxShots(maxShots);
						} else {
							ship.weapon = 7;
							if (maxShots < 10) maxShots = 10;
							ship.setMaxShots(maxShots);
						}	
						break;
					}
			// true for any contact, even when the type has no effect.
			return true;
		}
	}
}

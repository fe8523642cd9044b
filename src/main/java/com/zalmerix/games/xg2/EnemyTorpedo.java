/*
 * Moves an enemy torpedo each frame and deactivates it once it passes below or beside the screen.
 */
package com.zalmerix.games.xg2;

final class EnemyTorpedo extends Sprite {

	public EnemyTorpedo(GameContext g) {
		super(g);
	}

	public final void update() {
		super.update();
		
		if (this.y > this.game.height || this.x < 0 || this.x > this.game.width) {
			this.active = false;
		}
	}	
}

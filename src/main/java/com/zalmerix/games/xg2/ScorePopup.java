/*
 * A rising score sprite that turns inactive after 35 updates or once it passes the bottom or
 * either side of the screen.
 */
package com.zalmerix.games.xg2;

final class ScorePopup extends Sprite {	

	private int framesLeft;
		
	public ScorePopup(GameContext gameContext) {
		super(gameContext);
	}
	
	@Override
	public final void update() {
		super.update();
		framesLeft--;
		if (framesLeft <= 0) active = false;
		if (y > game.height || x < 0 || x > game.width) active = false;
	}
	
	@Override
	public final void reset() {
		super.reset();
		framesLeft = 35;
	}
}

/*
 * Animated shield sprite whose bitmap is loaded from the shield drawable.
 */
package com.zalmerix.games.shmup;

final class Shield extends AnimatedSprite {
	public Shield(GameContext context) {
		super(context, 4, 57, 58, true);
		this.setBitmap(this.loadBitmap(R.drawable.shield));
	}
}

/*
 * Four-frame shield sprite whose image is loaded and whose half sizes are derived at construction.
 */
package com.zalmerix.games.xg2;

import com.zalmerix.games.shmup.R;

final class Shield extends AnimatedSprite {

	public Shield(GameContext g) {
		super(g, 4, 57, 58, true);
		this.image = this.loadBitmap(R.drawable.sl_button_background);		
		// AnimatedSprite.computeSize takes the halves from the frame size given above.
		this.computeSize();
	}
}

package com.zalmerix.games.xg2;

import com.zalmerix.games.shmup.R;

final class MenuButton extends AnimatedSprite {

	public MenuButton(GameContext g) {
		super(g, 4, 57, 58, true);
		this.image = this.loadBitmap(R.drawable.sl_button_background);		
		// Must follow the image load, because computeSize reads the bitmap's dimensions.
		this.computeSize();
	}
}

/*
 * Pools seven enemy projectiles that share two bitmaps loaded once. acquireOfType reuses a sprite
 * and gives it the torpedo or missile image plus a fixed size, chosen by a drawable resource id.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;

import com.zalmerix.games.shmup.R;

final class TorpedoGroup extends SpriteGroup {
	
	Bitmap torpedoBitmap;
	Bitmap missileBitmap;
	
	public TorpedoGroup(GameContext g) {
		super(g, 7);
		
		this.torpedoBitmap = this.loadBitmap(R.drawable.etorp);
		this.missileBitmap = this.loadBitmap(R.drawable.mis);
	}
	
	protected final Sprite acquireOfType(int xp, int yp, int xd, int yd, int type) {
		Sprite obj = super.acquire(xp, yp, xd, yd);
		
		// type is a drawable id. Any other value leaves the image and size from the sprite's
		// previous use.
		switch (type) {
		case R.drawable.etorp:
			obj.height = 3;
			obj.width = 4;
			obj.halfHeight = 2;
			obj.halfWidth = 2;
			obj.image = this.torpedoBitmap;
			break;
		case R.drawable.mis:
			obj.height = 22;
			obj.width = 6;
			obj.halfHeight = 11;
			obj.halfWidth = 3;
			obj.image = this.missileBitmap;
			break;
		}
		
		return obj;
	}
	
	/**
	 * Allocate torpedoes for the game
	 */
	protected final void allocate() {
		// capacity is already set because the SpriteGroup constructor assigns it before calling
		// allocate.
		this.sprites = new EnemyTorpedo[this.capacity];
		
		for (int i = 0; i < this.capacity; ++i) {
			this.sprites[i] = new EnemyTorpedo(this.game);
		}
	}
	
}

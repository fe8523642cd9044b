/*
 * Pool of 20 explosion sprites with three preloaded strips. spawnSprite acquires a sprite at the
 * given point with zero velocity, rewinds it, and sets its cell size, frame count and image from a
 * drawable id for the player, standard or small explosion.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;

import com.zalmerix.games.shmup.R;

final class ExplosionPool extends SpriteGroup {
	
	private Bitmap playerImage;
	private Bitmap explosionImage;
	private Bitmap hpExplodeImage;
		
	public ExplosionPool(GameContext gameContext) {
		super(gameContext, 20);

		// The three strips are loaded once and shared by every pooled sprite, which only points at
		// one of them.
		playerImage = loadBitmap(R.drawable.player1);
		explosionImage = loadBitmap(R.drawable.explosion);
		hpExplodeImage = loadBitmap(R.drawable.hpexplode);
	}
	
	/**
	 * For any other type, the sprite keeps the size and image from its last use.
	 */
	protected final Sprite spawnSprite(int x, int y, int type) {
		// Velocity is zero, so an explosion stays where it was spawned.
		AnimatedSprite temp = (AnimatedSprite) super.acquire(x, y, 0, 0);
		// From a full pool the sprite comes back mid-burst: the new burst starts at its first frame.
		temp.frame = 0;
		
		switch (type) {
		case R.drawable.player1:
			temp.height = 76;
			temp.width = 127;
			// The halves round up: 76 gives 38, and 43 gives 22 for the small explosion.
			temp.halfHeight = 38;
			// 64 is 127 / 2 rounded up.
			temp.halfWidth = 64;
			temp.frameCount = 5;
			temp.image = playerImage;
			break;
		case R.drawable.explosion:
			temp.height = 76;
			temp.width = 127;
			temp.halfHeight = 38;
			temp.halfWidth = 64;
			temp.frameCount = 5;
			temp.image = explosionImage;
			break;
		case R.drawable.hpexplode:
			temp.height = 43;
			temp.width = 40;
			temp.halfHeight = 22;
			temp.halfWidth = 20;
			// The small explosion has 3 frames against 5 for the two large ones, so it finishes
			// sooner.
			temp.frameCount = 3;
			temp.image = hpExplodeImage;
			break;
		}		
		return temp;
	}

	@Override
	protected final void allocate() {
		// These must be AnimatedSprite subclasses, because spawnSprite casts every acquired sprite
		// to that type.
		sprites = new ExplosionEffect[20];
		// The 20 here matches the capacity passed to the constructor.
		for (int i = 0; i < 20; i++) {
			sprites[i] = new ExplosionEffect(game); 
		}

	}
}

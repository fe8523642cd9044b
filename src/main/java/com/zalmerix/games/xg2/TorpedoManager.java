/*
 * Pool of Torpedo sprites for the player's shots, a SpriteGroup sized 15. spawnTorpedo takes a
 * sprite through acquire and gives it the torpedo bitmap when type is mtorp1, otherwise the option
 * bitmap; if acquire returns null, no shot is made.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;

import com.zalmerix.games.shmup.R;

final class TorpedoManager extends SpriteGroup
{
	private Bitmap torpedoBitmap;
	private Bitmap optionBitmap;

	public TorpedoManager(GameContext game) 
	{
		super(game, 15);
		this.torpedoBitmap = loadBitmap(R.drawable.mtorp1);
		this.optionBitmap = loadBitmap(R.drawable.options);
	}

	protected final Sprite spawnTorpedo(int x, int y, int dx, int dy, int type)
	{
		Sprite torp = this.acquire(x, y, dx, dy);
		
		if (null != torp)
		{
			torp.type = type;
			torp.image = (type == R.drawable.mtorp1) ? torpedoBitmap : optionBitmap;
		}
		
		return torp;
	}

	@Override
	protected final void allocate()
	{
		sprites = new Torpedo[capacity];
		
		for (int i = 0; i < capacity; i++)
			sprites[i] = new Torpedo(game);
	}
}

/*
 * Pool of 15 player torpedoes. The constructor loads two torpedo bitmaps, init builds every
 * torpedo up front, and spawnTorpedo hands out a free torpedo with its art id and bitmap set, so
 * no allocation happens during play.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;

/**
 * A Pool of PlayerTorpedo objects.
 *
 */
final class PlayerTorpedoPool extends SpritePool
{
	private Bitmap	torpedoBitmap;
	private Bitmap	altTorpedoBitmap;

	/**
	 * Initialize a new PlayerTorpedoPool object.
	 *
	 * @param context The GameContext to load the Torpedo's bitmaps from.
	 */
	public PlayerTorpedoPool(final GameContext context)
	{
		super(context, 15);
		// Both bitmaps are loaded once here and shared by every torpedo, which only holds a
		// reference to one of them.
		this.torpedoBitmap = this.loadBitmap(R.drawable.mtorp);
		this.altTorpedoBitmap = this.loadBitmap(R.drawable.mtorp1);
	}

	protected final Sprite spawnTorpedo(final int px, final int py, final int vx, final int vy, final int art)
	{
		// When obtain returns null, no torpedo is spawned and the caller gets null.
		Sprite torpedo = super.obtain(px, py, vx, vy);

		if (torpedo != null)
		{
			// extraB keeps the requested art id while the torpedo flies; PlayerTorpedo.deactivate
			// resets it to 1.
			torpedo.extraB = art;
			// Any art id other than mtorp is drawn with the mtorp1 bitmap.
			torpedo.bitmap = art == R.drawable.mtorp ? this.torpedoBitmap : this.altTorpedoBitmap;
		}

		return torpedo;
	}

	/**
	 * Allocate an array of fixed-length Torpedos.
	 */
	@Override
	protected final void init()
	{
		// Every torpedo is created here, one per unit of capacity.
		this.sprites = new PlayerTorpedo[this.capacity];

		for (int i = 0; i < this.capacity; ++i)
			this.sprites[i] = new PlayerTorpedo(this.context);
	}
}

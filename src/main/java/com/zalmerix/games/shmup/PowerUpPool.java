package com.zalmerix.games.shmup;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * A Pool of power-up objects.
 *
 */
final class PowerUpPool extends SpritePool implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Indexed by power-up type 0-8; the constructor fills every entry.
	 */
	private Bitmap[]	bitmaps		= new Bitmap[9];
	private Settings	settings;

	public boolean		hasFiveShot, hasTripShot, hasMissiles;

	/**
	 * Initialize a new PowerUpPool object.
	 *
	 * @param context The GameContext to load bitmaps from.
	 */
	public PowerUpPool(final GameContext context)
	{
		super(context, 5);

		this.settings = Settings.getInstance(context.context);
		this.settings.getPrefs().registerOnSharedPreferenceChangeListener(this);
		this.loadSettings();

		// pre-load all power up bitmaps now
		for (int i = 0; i < 9; i++)
			this.getPowerUpBitmap(i);
	}

	/**
	 * type must be 0-8; the array lookup fails for anything outside that range.
	 */
	private Bitmap getPowerUpBitmap(final int type)
	{
		Bitmap result;
		if (this.bitmaps[type] != null)
			result = this.bitmaps[type];
		else
		{
			int resId = 0;

			switch (type)
			{
				default:
				case 0:
					resId = R.drawable.pr_sing;
					break;

				case 1:
					resId = R.drawable.pr_doub;
					break;

				case 2:
					resId = R.drawable.pr_shield;
					break;

				case 3:
					resId = R.drawable.pr_extrabullet;
					break;

				case 4:
					resId = R.drawable.pr_brain;
					break;

				case 5:
					resId = R.drawable.pr_health;
					break;

				case 6:
					resId = R.drawable.pr_trip;
					break;

				case 7:
					resId = R.drawable.pr_missile;
					break;

				case 8:
					resId = R.drawable.pr_five;
					break;
			}
			this.bitmaps[type] = this.loadBitmap(resId);

			result = this.bitmaps[type];
		}

		return result;
	}

	private void loadSettings()
	{
		this.hasTripShot = this.settings.hasTripShot();
		this.hasFiveShot = this.settings.hasFiveShot();
		this.hasMissiles = this.settings.hasMissiles();
	}

	/**
	 * Spawns, by chance, a power-up of random type at the given position with the given velocity.
	 */
	@Override
	protected final Sprite obtain(final int x, final int y, final int vx, final int vy)
	{
		Sprite powerUp = null;
		// One call in four yields a power-up; otherwise null is returned.
		if (this.context.random.nextInt(4) == 0) // 25% chance
		{
			// only unlocked weapons may drop
			int max = 9;
			// Types 6, 7 and 8 are tri-shot, missiles and five-shot, so max trims them from the
			// top. E.g. with only tri-shot unlocked, max is 7 and types 0-6 can drop. Without
			// tri-shot, none of the three drop.
			if (!this.hasTripShot)
				max = 6;
			else if (!this.hasMissiles)
				max = 7;
			else if (!this.hasFiveShot)
				max = 8;

			final int art = this.context.random.nextInt(max);
			powerUp = this.spawnPowerUpOfType(x, y, vx, vy, art);
		}

		return powerUp;
	}

	public final Sprite spawnPowerUpOfType(final int px, final int py, final int vx, final int vy, final int art)
	{
		Sprite powerUp = super.obtain(px, py, vx, vy);

		if (powerUp != null)
		{
			powerUp.bitmap = this.getPowerUpBitmap(art);
			powerUp.extraB = art;
		}

		return powerUp;
	}

	/**
	 * Allocate an array of fixed-length power-ups.
	 */
	@Override
	protected final void init()
	{
		this.sprites = new PowerUp[this.capacity];

		for (int i = 0; i < this.capacity; ++i)
			this.sprites[i] = new PowerUp(this.context);
	}

	/**
	 * Release the pool's sprites and power-up bitmaps.
	 */
	@Override
	public final void destroyAll()
	{
		// Only drops the references; the bitmaps are not recycled here.
		super.destroyAll();

		// release the bitmap objects in the array
		for (int i = 0; i < 9; i++)
			this.bitmaps[i] = null;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Reloads on any key change; only the three unlock flags are read.
		this.loadSettings();
	}
}

/*
 * Keeps a pool of five power-up sprites and a cache of one bitmap per power-up type, filled by the
 * constructor. acquire spawns a power-up one time in four, with a random type whose range depends
 * on three weapon settings. Those settings are re-read whenever any shared preference changes.
 */
package com.zalmerix.games.xg2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.zalmerix.games.shmup.R;

/**
 * Power up spawner object
 */
final class PowerUpSpawner extends SpriteGroup implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final int AW_TRIPLE = 0;
	public static final int AW_EXTRABULLET = 1;
	public static final int AW_SINGLE = 2;
	public static final int AW_FIVE = 3;
	public static final int AW_DOUBLE = 4;
	public static final int AW_MACHINEGUN = 5;
	public static final int AW_XTRALIFE = 6;
	public static final int AW_SHIELD = 7;
	public static final int AW_HEALTH = 8;
	/**
	 * Type count, used both to size the bitmap cache and as the loop bound.
	 */
	public static final int AW_LAST = 9;
	
	private Bitmap powerUpBitmaps[] = new Bitmap[AW_LAST];
	
	public boolean tripShotEnabled, fiveShotEnabled, missilesEnabled;
	private Settings settings;

	public PowerUpSpawner(GameContext g) {
		super(g, 5);
		this.settings = Settings.getInstance(this.game.context);
		this.refreshSettings();
		this.settings.getPreferences().registerOnSharedPreferenceChangeListener(this);
		for (int i = 0; i < AW_LAST; ++i) {
			// Fills the cache up front, so spawning never has to load an image.
			this.powerUpBitmap(i);
		}
	}
	
	private Bitmap powerUpBitmap(int type) {
		if (this.powerUpBitmaps[type] != null) {
			return this.powerUpBitmaps[type];
		} else {
			// Default for a type the switch does not list, so the pr_trip image is used.
			int resourceId = R.drawable.pr_trip;
			switch(type) {
			case AW_SHIELD:
				resourceId = R.drawable.pr_shield;
				break;
			case AW_HEALTH:
				resourceId = R.drawable.pr_health;
				break;
			case AW_DOUBLE:
				resourceId = R.drawable.pr_doub;
				break;
			case AW_FIVE:
				resourceId = R.drawable.pr_five;
				break;
			case AW_XTRALIFE:
				resourceId = R.drawable.pr_xtralife;
				break;
			case AW_TRIPLE:
				resourceId = R.drawable.pr_trip;
				break;
			case AW_SINGLE:
				resourceId = R.drawable.pr_sing;
				break;
			case AW_EXTRABULLET:
				resourceId = R.drawable.pr_extrabullet;
				break;
			case AW_MACHINEGUN:
				resourceId = R.drawable.pr_machinegun;
				break;
			}
			// A cleared slot, for example after releaseAll, is loaded again here on first use.
			this.powerUpBitmaps[type] = this.loadBitmap(resourceId);
			return this.powerUpBitmaps[type];
		}
	}
	
	private void refreshSettings() {
		this.tripShotEnabled = this.settings.isTripShot();
		this.fiveShotEnabled = this.settings.isFiveShot();
		this.missilesEnabled = this.settings.isMissiles();
	}

	/**
	 * Acquire a sprite one in four times
	 * @param xp coordinate x
	 * @param yp coordinate y
	 * @param xd direction x
	 * @param yd direction y
	 * @return an acquired sprite or null
	 */
	protected final Sprite acquire(int xp, int yp, int xd, int yd) {
		// Three draws in four return null, so no power-up spawns.
		if (this.game.random.nextInt(4) != 0) {
			return null;
		}
		
		// bound 9 draws any type from 0 to 8. With trip shot off it becomes 6, which is types 0-5
		// only. With missiles off it becomes 7, adding XTRALIFE. With five shot off it becomes 8,
		// adding SHIELD.
		int bound = 9;
		if (!this.tripShotEnabled) bound = 6;
		else if (!this.missilesEnabled) bound = 7;
		else if (!this.fiveShotEnabled) bound = 8;
		
		return this.acquireOfType(xp, yp, xd, yd, this.game.random.nextInt(bound));
	}
	
	public final Sprite acquireOfType(int xp, int yp, int xd, int yd, int type) {
		Sprite sprite = super.acquire(xp, yp, xd, yd);
		if (sprite != null) {
			// The image is assigned directly rather than through setImage, so the sprite's width
			// and height keep their earlier values.
			sprite.image = this.powerUpBitmap(type);
			sprite.type = type;
		}
		return sprite;
	}

	protected final void allocate() {
		// allocate runs inside the SpriteGroup constructor, before this class's own fields are
		// set, so it must not use them.
		this.sprites = new PowerUp[5];
		for (int i = 0; i < 5; ++i) {
			this.sprites[i] = new PowerUp(this.game);
		}
	}
	
	/**
	 * Release all bundled objects, e.g. game is over
	 */
	public final void releaseAll() {
		super.releaseAll();
		
		for (int i = 0; i < AW_LAST; ++i) {
			this.powerUpBitmaps[i] = null;
		}
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Any preference key, even an unrelated one, re-reads all three flags.
		this.refreshSettings();
	}
}

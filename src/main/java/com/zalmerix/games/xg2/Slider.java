/*
 * Touch-control strip that takes its own height out of the playfield. reset shrinks or restores
 * game.height by the strip's height, following the touch setting, and places the strip just below
 * the playfield. A preference listener re-runs reset when that setting changes, and release drops
 * the listener. markHome records the full height that later resets compare against.
 */
package com.zalmerix.games.xg2;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Region;

import com.zalmerix.games.shmup.R;

/**
 * Touch control strip, shown below the playfield while touch control is on.
 */
final class Slider extends Sprite implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Screen height recorded by markHome. reset compares against it to tell whether the height is
	 * already reduced.
	 */
	private int homeY;
	
	/**
	 * Process-wide settings object, also the source of the preferences this strip listens to.
	 */
	public Settings settings;

	/**
	 * Touch control strip
	 * @param g game context
	 */
	public Slider(GameContext g) {
		super(g);
		
		this.settings = Settings.getInstance(this.game.context);
		// The registration lasts until release is called, so release must run before the strip is
		// discarded.
		this.settings.getPreferences().registerOnSharedPreferenceChangeListener(this);
		
		this.image = this.loadBitmap(R.drawable.space3);
		
		this.reset();
	}
	
	/**
	 * Draw sprite in position
	 * @param c Canvas reference
	 */
	public final void draw(Canvas c) {
		if (this.active && this.image != null)
		{
			int x1 = this.x - this.halfWidth;
			int y1 = this.y;
			c.clipRect(x1, y1, x1 + this.width, y1 + this.height, Region.Op.REPLACE);
			// Shows one cell of a vertically stacked strip by shifting the bitmap up by frame
			// heights inside the clip.
			c.drawBitmap(this.image, x1, y1 - (this.height * this.frame), this.paint);
		}
	}
	
	/**
	 * Unregisters the listener added in the constructor, and nothing else.
	 */
	public final void release() {
		this.settings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);		
	}
	
	/**
	 * Reset the view to fit inside the full screen area
	 */
	public final void reset() {
		super.reset();
		
		// True when height is already reduced by one slider height. For example, home 480 and
		// image 80 give height 400.
		boolean startHome = (this.game.height == this.homeY - this.height);
		// The setting is read here and again below, and both reads give the same value within one
		// reset.
		boolean goHome = this.settings.isTouchControl();
		
		// Shrinks game.height when touch control turns on and restores it when off. The startHome
		// check stops the change applying twice.
		if (goHome && !startHome) {
			// move up
			this.game.height += -this.height;
		} else if (!goHome && startHome) {
			this.game.height += this.height;
		}
		
		// The strip's visibility follows the setting; draw paints nothing while inactive.
		this.active = this.settings.isTouchControl();
		
		// Size is read only after the height adjustment, so the constructor's first reset adjusts
		// by the initial height of 0.
		this.computeSize();

		// Centred horizontally; draw subtracts halfWidth from x.
		this.x = this.game.width / 2;
		// draw treats y as the top edge, unlike Sprite, so the image sits below the reduced
		// playfield.
		this.y = this.game.height;
	}
	
	/**
	 * Mark the home location as the current location
	 */
	public final void markHome() {
		// Call this while game.height is the full, unreduced height. Otherwise the recorded home
		// is already short, and reset reduces the height a second time.
		this.homeY = this.game.height;
		this.reset();
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only the touch-control key triggers a reset.
		if ("PREF_TOUCH".equals(key)) this.reset();		
	}
}

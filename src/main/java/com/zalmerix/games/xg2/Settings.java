/*
 * Holds the game's options and unlock flags in memory. They are loaded once from a private
 * SharedPreferences file, and save writes all of them back after every change. The menu methods
 * show each option as a label plus on or off, and picking an item flips the matching flag, so a
 * toggle persists at once. The never-die option is loaded and offered in the menu only when the
 * isTest resource says true.
 */
package com.zalmerix.games.xg2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.zalmerix.games.shmup.R;

final class Settings {

	/**
	 * Created by the first getInstance call and held in this static field from then on; clone
	 * throws, so no second copy is made.
	 */
	private static Settings instance;
	/**
	 * The context given to the first getInstance call; contexts passed by later callers are
	 * ignored.
	 */
	private Context context;

	private SharedPreferences prefs;

	private boolean isTest;
	private boolean soundOn;
	private boolean musicOn;
	private boolean vibeOn;
	private boolean autoFire;
	private boolean touchControl;
	private boolean tripShot;
	private boolean fiveShot;
	private boolean neverDie;
	private boolean missiles;

	public static synchronized Settings getInstance(Context context) {
		if (instance == null) {
			instance = new Settings(context);
		}

		return instance;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private Settings(Context context) {
		this.context = context;
		this.isTest = this.context.getString(R.string.isTest)
				.compareToIgnoreCase("true") == 0;
		prefs = this.context.getSharedPreferences("XGALAGA_PREFERENCES",
				Context.MODE_PRIVATE);
		// Defaults when a key is absent: sound, music and vibration on; auto-fire, touch control
		// and all unlocks off.
		soundOn = prefs.getBoolean("PREF_SOUNDON", true);
		musicOn = prefs.getBoolean("PREF_MUSICON", true);
		vibeOn = prefs.getBoolean("PREF_VIBEON", true);
		autoFire = prefs.getBoolean("PREF_AUTOFIRE", false);
		touchControl = prefs.getBoolean("PREF_TOUCH", false);
		tripShot = prefs.getBoolean("PLYR_TRIPSHOT", false);
		missiles = prefs.getBoolean("PLYR_MISSLES", false);
		fiveShot = prefs.getBoolean("PLYR_FIVESHOT", false);
		// the never-die option is only honoured in test builds
		neverDie = isTest ? prefs.getBoolean("PREF_NEVERDIE", false) : false;
	}

	/**
	 * Writes all nine values on every call, not only the changed one. In a non-test build neverDie
	 * is always false, so PREF_NEVERDIE is stored as false.
	 */
	private void save() {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("PREF_SOUNDON", soundOn);
		editor.putBoolean("PREF_MUSICON", musicOn);
		editor.putBoolean("PREF_VIBEON", vibeOn);
		editor.putBoolean("PREF_AUTOFIRE", autoFire);
		editor.putBoolean("PREF_NEVERDIE", neverDie);
		editor.putBoolean("PREF_TOUCH", touchControl);
		editor.putBoolean("PLYR_TRIPSHOT", tripShot);
		editor.putBoolean("PLYR_MISSLES", missiles);
		editor.putBoolean("PLYR_FIVESHOT", fiveShot);

		editor.commit();
	}

	/**
	 * Example: with sound on, the sound item reads the sound string followed by the on string.
	 * Titles are rebuilt from the current flags each time this runs.
	 */
	public final boolean updateMenu(Menu menu) {
		String soundLabel = context.getString(R.string.sound)
				+ context.getString(soundOn ? R.string.on : R.string.off);
		String musicLabel = context.getString(R.string.music)
				+ context.getString(musicOn ? R.string.on : R.string.off);
		String vibeLabel = context.getString(R.string.vibe)
				+ context.getString(vibeOn ? R.string.on : R.string.off);
		String autofireLabel = context.getString(R.string.fire)
				+ context.getString(autoFire ? R.string.on : R.string.off);
		String touchLabel = context.getString(R.string.touch)
				+ context.getString(touchControl ? R.string.on : R.string.off);
		String dieLabel = context.getString(R.string.die)
				+ context.getString(neverDie ? R.string.on : R.string.off);

		menu.findItem(R.id.menu_sound).setTitle(soundLabel);
		menu.findItem(R.id.menu_music).setTitle(musicLabel);
		menu.findItem(R.id.menu_vibration).setTitle(vibeLabel);
		menu.findItem(R.id.menu_fire).setTitle(autofireLabel);
		menu.findItem(R.id.menu_touch).setTitle(touchLabel);

		// The lookup keeps a second never-die item from being added each time the menu is
		// prepared; an existing one gets its new title. Non-test builds never get the item.
		if (isTest && menu.findItem(R.integer.neverDie) == null)
			menu.add(Menu.NONE, R.integer.neverDie, 99, dieLabel);
		else if (isTest)
			menu.findItem(R.integer.neverDie).setTitle(dieLabel);

		return true;
	}

	/**
	 * Returns false for ids it does not know, so the caller can leave the item to other handling;
	 * every known id flips one flag and saves.
	 */
	public final boolean handleMenuItem(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		// This id only exists in menus that updateMenu built in a test build.
		case R.integer.neverDie:
			neverDie = !neverDie;
			save();
			break;
		case R.id.menu_sound:
			toggleSound();
			break;
		case R.id.menu_music:
			toggleMusic();
			break;
		case R.id.menu_vibration:
			toggleVibe();
			break;
		case R.id.menu_fire:
			toggleAutoFire();
			break;
		case R.id.menu_touch:
			toggleTouchControl();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	public final SharedPreferences getPreferences() {
		return prefs;
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final void toggleSound() {
		soundOn = !soundOn;
		save();
	}

	public final boolean isMusicOn() {
		return musicOn;
	}

	public final void toggleMusic() {
		musicOn = !musicOn;
		save();
	}

	public final boolean isVibeOn() {
		return vibeOn;
	}

	public final void toggleVibe() {
		vibeOn = !vibeOn;
		save();
	}

	public final boolean isAutoFire() {
		return autoFire;
	}

	public final void toggleAutoFire() {
		autoFire = !autoFire;
		save();
	}

	public final boolean isNeverDie() {
		return neverDie;
	}

	public final boolean isTouchControl() {
		return touchControl;
	}

	public final void toggleTouchControl() {
		touchControl = !touchControl;
		save();
	}

	public final boolean isTripShot() {
		return tripShot;
	}

	/**
	 * Unlock flags only ever go from false to true here; no method clears them.
	 */
	public final void enableTripShot() {
		tripShot = true;
		save();
	}

	public final boolean isMissiles() {
		return missiles;
	}

	public final void enableMissiles() {
		missiles = true;
		save();
	}

	public final boolean isFiveShot() {
		return fiveShot;
	}

	public final void enableFiveShot() {
		fiveShot = true;
		save();
	}

}

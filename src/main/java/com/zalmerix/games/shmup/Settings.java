/*
 * Keeps the game's on/off options and weapon unlocks in a process-wide singleton. The first
 * getInstance call reads them from a private SharedPreferences file into fields, and the getters
 * return those cached fields. Every toggle or enable flips a field and rewrites all of them
 * through save. Other classes register change listeners on getPrefs(), so each save reaches them.
 * populateMenu and handleMenuItem tie the options to an options menu, with never-die offered only
 * when the isTest string resource says true.
 */
package com.zalmerix.games.shmup;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

final class Settings
{
	public final static String	PREF_SOUNDON	= "PREF_SOUNDON";
	public final static String	PREF_MUSICON	= "PREF_MUSICON";
	public final static String	PREF_VIBEON		= "PREF_VIBEON";
	public final static String	PREF_AUTOFIRE	= "PREF_AUTOFIRE";
	public final static String	PREF_NEVERDIE	= "PREF_NEVERDIE";
	public final static String	PREF_TOUCH		= "PREF_TOUCH";
	public final static String	PLYR_TRIPSHOT	= "PLYR_TRIPSHOT";
	public final static String	PLYR_MISSLES	= "PLYR_MISSLES";
	public final static String	PLYR_FIVESHOT	= "PLYR_FIVESHOT";

	private static Settings		instance		= null;
	private Context				context;

	private boolean				isTest;
	private boolean				soundOn;
	private boolean				musicOn;
	private boolean				vibeOn;
	private boolean				autoFire;
	private boolean				neverDie;
	private boolean				touchControl;
	private boolean				tripShot, fiveShot, missiles;
	private SharedPreferences	prefs;

	private Settings(final Context c)
	{
		this.context = c;

		// Case-insensitive match on the isTest resource; it also decides whether never-die is
		// loaded and shown in the menu.
		this.isTest = c.getString(R.string.isTest).compareToIgnoreCase("true") == 0;

		// All options share this one private preferences file, which save writes back to.
		this.prefs = this.context.getSharedPreferences("XGALAGA_PREFERENCES", Context.MODE_PRIVATE);
		// Sound, music and vibration default to on; autofire, touch control and the weapon unlocks
		// default to off when absent.
		this.soundOn = this.prefs.getBoolean(PREF_SOUNDON, true);
		this.musicOn = this.prefs.getBoolean(PREF_MUSICON, true);
		this.vibeOn = this.prefs.getBoolean(PREF_VIBEON, true);
		this.autoFire = this.prefs.getBoolean(PREF_AUTOFIRE, false);
		this.touchControl = this.prefs.getBoolean(PREF_TOUCH, false);

		this.tripShot = this.prefs.getBoolean(PLYR_TRIPSHOT, false);
		this.missiles = this.prefs.getBoolean(PLYR_MISSLES, false);
		this.fiveShot = this.prefs.getBoolean(PLYR_FIVESHOT, false);

		// get last 'neverDie' setting - always false on non-test builds
		this.neverDie = this.isTest ? this.prefs.getBoolean(PREF_NEVERDIE, false) : false;
	}

	/**
	 * The context passed on the first call is the one kept; later context arguments are ignored.
	 */
	public static synchronized Settings getInstance(final Context context)
	{
		if (instance == null)
			instance = new Settings(context);

		return instance;
	}

	/**
	 * Writes all nine keys every time, whatever changed, and commits synchronously; MusicPlayer
	 * and PowerUpPool react through their registered listeners.
	 */
	private void save()
	{
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean(PREF_SOUNDON, this.soundOn);
		editor.putBoolean(Settings.PREF_MUSICON, this.musicOn);
		editor.putBoolean(Settings.PREF_VIBEON, this.vibeOn);
		editor.putBoolean(PREF_AUTOFIRE, this.autoFire);
		// neverDie is saved in every build, but the constructor reads it back only in test builds.
		editor.putBoolean(PREF_NEVERDIE, this.neverDie);
		editor.putBoolean(PREF_TOUCH, this.touchControl);
		editor.putBoolean(Settings.PLYR_TRIPSHOT, this.tripShot);
		editor.putBoolean(Settings.PLYR_MISSLES, this.missiles);
		editor.putBoolean(Settings.PLYR_FIVESHOT, this.fiveShot);
		editor.commit();
	}

	public final SharedPreferences getPrefs()
	{
		return this.prefs;
	}

	public final boolean populateMenu(final Menu menu)
	{
		String soundTitle = this.context.getString(R.string.sound);
		// Each title is the label resource followed directly by the on or off resource.
		soundTitle += this.context.getString(this.soundOn ? R.string.on : R.string.off);

		String musicTitle = this.context.getString(R.string.music);
		musicTitle += this.context.getString(this.musicOn ? R.string.on : R.string.off);

		String vibeTitle = this.context.getString(R.string.vibe);
		vibeTitle += this.context.getString(this.vibeOn ? R.string.on : R.string.off);

		String fireTitle = this.context.getString(R.string.fire);
		fireTitle += this.context.getString(this.autoFire ? R.string.on : R.string.off);

		String touchTitle = this.context.getString(R.string.touch);
		touchTitle += this.context.getString(this.touchControl ? R.string.on : R.string.off);

		String neverDieTitle = this.context.getString(R.string.die);
		neverDieTitle += this.context.getString(this.neverDie ? R.string.on : R.string.off);

		// These items must already exist in the menu; only never-die is added here.
		menu.findItem(R.id.menu_sound).setTitle(soundTitle);
		menu.findItem(R.id.menu_music).setTitle(musicTitle);
		menu.findItem(R.id.menu_vibration).setTitle(vibeTitle);
		menu.findItem(R.id.menu_fire).setTitle(fireTitle);
		menu.findItem(R.id.menu_touch).setTitle(touchTitle);

		// The never-die item appears only in test builds and is added once, using
		// R.integer.neverDie as its id; later its title follows the setting like the others.
		if (this.isTest)
			if (menu.findItem(R.integer.neverDie) == null)
				menu.add(Menu.NONE, R.integer.neverDie, 99, neverDieTitle);
			else
				menu.findItem(R.integer.neverDie).setTitle(neverDieTitle);

		return true;
	}

	public final boolean handleMenuItem(final MenuItem item)
	{
		boolean handled = false;

		// Returns false for ids not listed here, so the caller can pass the item on.
		switch (item.getItemId())
		{
			case R.id.menu_sound:
				this.toggleSound();
				handled = true;
				break;

			case R.id.menu_music:
				this.toggleMusic();
				handled = true;
				break;

			case R.id.menu_vibration:
				this.toggleVibe();
				handled = true;
				break;

			case R.id.menu_fire:
				this.toggleAutoFire();
				handled = true;
				break;

			// Never-die has no toggle method; it is flipped and saved here.
			case R.integer.neverDie:
				this.neverDie = !this.neverDie;
				this.save();
				handled = true;
				break;

			case R.id.menu_touch:
				this.toggleTouch();
				handled = true;
				break;
		}

		return handled;
	}

	public final boolean isSoundOn()
	{
		return this.soundOn;
	}

	public final void toggleSound()
	{
		this.soundOn = !this.soundOn;
		this.save();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public final boolean isMusicOn()
	{
		return this.musicOn;
	}

	public final void toggleMusic()
	{
		// Saving music off makes MusicPlayer stop playback through its preference listener.
		this.musicOn = !this.musicOn;
		this.save();
	}

	public final boolean isVibeOn()
	{
		return this.vibeOn;
	}

	public final void toggleVibe()
	{
		this.vibeOn = !this.vibeOn;
		this.save();
	}

	public final boolean isAutoFire()
	{
		return this.autoFire;
	}

	public final void toggleAutoFire()
	{
		this.autoFire = !this.autoFire;
		this.save();
	}

	public final boolean isNeverDie()
	{
		return this.neverDie;
	}

	public final boolean isTouchControl()
	{
		return this.touchControl;
	}

	public final void toggleTouch()
	{
		this.touchControl = !this.touchControl;
		this.save();
	}

	public final boolean hasTripShot()
	{
		return this.tripShot;
	}

	public final void enableTripShot()
	{
		// Unlocks persist; PowerUpPool's listener reloads them, raising its drop range from 6 to 7
		// types.
		this.tripShot = true;
		this.save();
	}

	public final boolean hasMissiles()
	{
		return this.missiles;
	}

	public final void enableMissiles()
	{
		// With triple shot already unlocked, this lets PowerUpPool drop 8 types.
		this.missiles = true;
		this.save();
	}

	public final boolean hasFiveShot()
	{
		return this.fiveShot;
	}

	public final void enableFiveShot()
	{
		// Five-shot drops also need triple shot and missiles unlocked, since PowerUpPool checks
		// those first.
		this.fiveShot = true;
		this.save();
	}
}

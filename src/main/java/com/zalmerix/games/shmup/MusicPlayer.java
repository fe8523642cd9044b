package com.zalmerix.games.shmup;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Singleton background music player. Provides methods for starting / stopping music and looping, and stops playback when music is turned off in the settings.
 */
public final class MusicPlayer implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Kept statically so later play calls can create players from it; only the first caller's
	 * context is ever stored.
	 */
	private static Context		appContext;

	private static MusicPlayer	instance	= null;
	private static Settings		settings;
	private MediaPlayer			player;
	private int					currentTrack	= 0;

	/**
	 * Initialize a new MusicPlayer object.
	 *
	 * @param context The context to load music tracks from.
	 */
	private MusicPlayer(final Context context)
	{
		MusicPlayer.appContext = context;
		MusicPlayer.settings = Settings.getInstance(MusicPlayer.appContext);
		// Registered once, so switching music off in settings stops the current track at once.
		MusicPlayer.settings.getPrefs().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Returns the singleton music player object.
	 *
	 * @param context The Context used to load the music assets.
	 * @return The MusicPlayer singleton.
	 */
	public static synchronized MusicPlayer getInstance(final Context context)
	{
		if (instance == null)
			instance = new MusicPlayer(context);

		return instance;
	}

	public final void playTitle()
	{
		this.play(R.raw.title, true);
	}

	public final void playLevel(final int currentLevel)
	{
		int song = 0;

		// Levels 6, 12 and 18 use the b1 track; every other level uses m1.
		switch (currentLevel)
		{
			case 6:
			case 12:
			case 18:
				song = R.raw.b1;
				break;

			default:
				song = R.raw.m1;
				break;
		}

		// Same track as last requested, so resume it instead of restarting from the beginning.
		if (this.currentTrack == song)
			this.resume();
		else
			this.play(song, true);
	}

	public final void play(final int resId, final boolean loop)
	{
		// Recorded even while music is off, so a later resume can start the right track.
		this.currentTrack = resId;
		if (MusicPlayer.settings.isMusicOn())
		{
			this.stop();
			this.player = MediaPlayer.create(MusicPlayer.appContext, resId);
			// MediaPlayer.create returns null if the resource can't be prepared, and then nothing
			// plays.
			if (this.player != null)
			{
				this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.player.setLooping(loop);
				this.player.start();
			}
		}
	}

	public final void resume()
	{
		// After stop() there is no player, so resume rebuilds it, always looping.
		if (this.player == null)
			this.play(this.currentTrack, true);
		else if (!this.player.isPlaying() && MusicPlayer.settings.isMusicOn())
			this.player.start();
	}

	public final void pause()
	{
		if (this.player != null)
			if (this.player.isPlaying())
				this.player.pause();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public final void stop()
	{
		if (this.player != null)
		{
			this.player.stop();
			this.player.release();
			this.player = null;
		}
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Only switching music off is acted on; switching it on waits for the next play or resume.
		if (Settings.PREF_MUSICON.equals(key))
			if (!MusicPlayer.settings.isMusicOn())
				this.stop();
	}
}

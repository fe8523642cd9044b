/*
 * Singleton that owns at most one MediaPlayer for background music and follows the music setting.
 * play always records the requested song but starts it only when music is on, so resume can start
 * it later, and playTrackFor resumes the existing player when the level's song is already current.
 * Turning PREF_MUSICON off stops and releases the player.
 */
package com.zalmerix.games.xg2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zalmerix.games.shmup.R;

public final class MusicManager implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private MediaPlayer player;
	private static Settings prefs;
	private static MusicManager instance;
	private static Context context;
	private int currentSong = 0;

	private MusicManager(Context ctx)
	{
		context = ctx;
		prefs = Settings.getInstance(ctx);

		// Register for preference changes so we know when music is turned off.
		prefs.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public static synchronized MusicManager getInstance(Context ctx)
	{
		if (null == instance)
			instance = new MusicManager(ctx);

		return instance;
	}

	public final void playWarp()
	{
		this.play(R.raw.warp, true);
	}

	public final void playTrackFor(int levelNumber)
	{
		int songId;

		// Levels 6, 12 and 18 get b1; otherwise level % 18 picks m1 for 0-6, shield for 7-12 and
		// smart for 13-17, so level 14 gives smart and level 19 gives m1.
		if (levelNumber == 6 || levelNumber == 12 || levelNumber == 18)
			songId = R.raw.b1;
		else if (levelNumber % 18 <= 6)
			songId = R.raw.m1;
		else if (levelNumber % 18 > 6 && levelNumber % 18 <= 12)
			songId = R.raw.shield;
		else
			songId = R.raw.smart;

		if (currentSong == songId)
			resume();
		else
			play(songId, true);
	}

	public final void play(int songId, boolean looping)
	{
		currentSong = songId;

		if (prefs.isMusicOn())
		{
			// Stopping first releases any earlier player, so only one exists; if create returns
			// null nothing plays.
			this.stop();
			player = MediaPlayer.create(context, songId);
			if (null != player)
			{
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setLooping(looping);
				player.start();
			}
		}
	}

	public final void resume()
	{
		if (null == player)
			play(currentSong, true);
		else if (false == player.isPlaying() && prefs.isMusicOn())
			player.start();
	}

	public final void pause()
	{
		if (null != player && player.isPlaying())
			player.pause();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	public final void stop()
	{
		if (null != player)
		{
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if ("PREF_MUSICON".equals(key) && false == MusicManager.prefs.isMusicOn())
		{
			this.stop();
		}
	}
}

/*
 * Shows the menu layout and, when music is enabled in Settings, plays the title track once without
 * looping each time the screen becomes visible, releasing the player on pause.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

public class XGalaga2Purchase extends Activity {

	private Settings settings;
	private MediaPlayer musicPlayer;

	/**
	 * Does nothing when no player exists, so onStart and onPause can call it at any time.
	 */
	private void releasePlayer() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.xgalaga_mnu);

		settings = Settings.getInstance(this);

		musicPlayer = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		releasePlayer();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (settings.isMusicOn()) {
			releasePlayer();
			musicPlayer = MediaPlayer.create(this, R.raw.title);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			musicPlayer.setLooping(false);
			musicPlayer.start();
		}
	}

}

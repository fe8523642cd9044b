/*
 * Shows the main menu layout and plays the warp track once when music is enabled. A MediaPlayer is
 * created in onStart and released in onPause, and it exists only between those two calls.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.zalmerix.games.shmup.R;

public class XGalaga2Purchase extends Activity {
	
	private MediaPlayer player;
	private Settings options;
	
	/**
	 * Setting player to null afterwards makes repeated calls harmless.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
		
	public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		setContentView(R.layout.xgalaga_mnu);
				
		options = Settings.getInstance(this);
						
		player = null;
	}
	
    public void onPause() {
    	super.onPause();
    	releasePlayer();
    }
    
    public void onStart() {
    	super.onStart();
    	
    	if (options.isMusicOn()) {
    		// Any earlier player is released first, so only one exists at a time.
    		releasePlayer();
    		player = MediaPlayer.create(this, R.raw.warp);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setLooping(false);
    		player.start();
    	}
    }
}

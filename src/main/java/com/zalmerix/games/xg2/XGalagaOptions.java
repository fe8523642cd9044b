/*
 * Shows five checkboxes for sound, music, vibration, auto fire and touch control. They are loaded
 * from the Settings singleton in onCreate, and each click flips the matching setting.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.zalmerix.games.shmup.R;

public class XGalagaOptions extends Activity implements OnClickListener {
	
	private Settings options;

	/**
	 * Each click flips the stored value instead of reading the checkbox, so box and setting agree
	 * only because onCreate copied the settings into the boxes first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chkSound:
				options.toggleSound();
				break;
			case R.id.chkMusic:
				options.toggleMusic();
				break;
			case R.id.chkVibe:
				options.toggleVibe();
				break;
			case R.id.chkFire:
				options.toggleAutoFire();
				break;
			case R.id.chkTouch:
				options.toggleTouchControl();
				break;
			default:
				break;	
		}
	}
	
	public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.xgalaga_options);
		
		options = Settings.getInstance(this);
		
		CheckBox chkSound = (CheckBox)findViewById(R.id.chkSound);
		CheckBox chkMusic = (CheckBox)findViewById(R.id.chkMusic);
		CheckBox chkVibe = (CheckBox)findViewById(R.id.chkVibe);
		CheckBox chkFire = (CheckBox)findViewById(R.id.chkFire);
		CheckBox chkTouch = (CheckBox)findViewById(R.id.chkTouch);
	
		// The boxes are filled before listeners are added, so setting them here triggers no
		// toggle.
		chkSound.setChecked(options.isSoundOn());
		chkMusic.setChecked(options.isMusicOn());
		chkVibe.setChecked(options.isVibeOn());
		chkFire.setChecked(options.isAutoFire());
		chkTouch.setChecked(options.isTouchControl());
		
		chkSound.setOnClickListener(this);
		chkMusic.setOnClickListener(this);
		chkVibe.setOnClickListener(this);
		chkFire.setOnClickListener(this);
		chkTouch.setOnClickListener(this);
	}
}

/*
 * Options screen whose check boxes each mirror one Settings flag. onCreate loads the layout, sets
 * each box from the stored value and registers the activity as the click listener, and onClick
 * toggles the matching setting.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/*
 * Options Screen.
 */
public class XGalagaOptions extends Activity implements View.OnClickListener {
	private Settings settings = null;

	@Override
	public void onClick(View v) {
		// Each click toggles the stored value rather than reading the box state, so the two stay
		// in step only because onCreate set each box from the same setting.
		switch (v.getId()) {
		case R.id.chkSound:
			settings.toggleSound();
			break;
		case R.id.chkMusic:
			settings.toggleMusic();
			break;
		case R.id.chkVibe:
			settings.toggleVibe();
			break;
		case R.id.chkFire:
			settings.toggleAutoFire();
			break;
		case R.id.chkTouch:
			settings.toggleTouch();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream, the one SoundManager plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.xgalaga_options);
		settings = Settings.getInstance(this);
		CheckBox chkSound = (CheckBox) findViewById(R.id.chkSound);
		CheckBox chkMusic = (CheckBox) findViewById(R.id.chkMusic);
		CheckBox chkVibe = (CheckBox) findViewById(R.id.chkVibe);
		CheckBox chkFire = (CheckBox) findViewById(R.id.chkFire);
		CheckBox chkTouch = (CheckBox) findViewById(R.id.chkTouch);
		chkSound.setChecked(settings.isSoundOn());
		chkMusic.setChecked(settings.isMusicOn());
		chkVibe.setChecked(settings.isVibeOn());
		chkFire.setChecked(settings.isAutoFire());
		chkTouch.setChecked(settings.isTouchControl());
		chkSound.setOnClickListener(this);
		chkMusic.setOnClickListener(this);
		chkVibe.setOnClickListener(this);
		chkFire.setOnClickListener(this);
		chkTouch.setOnClickListener(this);
	}
}

/*
 * World chooser for arcade play. Each button switches to a loading animation, then starts the game
 * screen in arcade mode at a fixed start level. onStart locks world 2 unless the trip-shot flag is
 * set and world 3 unless the missile flag is set, and locks both in lite builds. Once a game has
 * been launched, the next onStart finishes this activity instead of showing the chooser.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class XGalaga2World extends Activity implements View.OnClickListener {

	private Settings settings;
	private MusicPlayer music;
	private View loadingView;
	private View worldView;
	private AnimationDrawable animation;
	private int clickedId;
	public boolean newGame = true;
	/**
	 * Set when a game is launched; the next onStart then finishes this screen, so leaving the game
	 * does not come back here.
	 */
	boolean launched = false;
	/**
	 * Read once from the isLite string resource, compared without case against "true".
	 */
	boolean lite = false;

	@Override
	public void onClick(View v) {
		// Worked values: mnuWorld2 starts at level 7, mnuWorld3 at 13, and mnuWorld1 or any other
		// id keeps the default of 1.
		int level = 1;

		clickedId = v.getId();

		switch (clickedId) {
		case R.id.mnuWorld2:
			level = 7;
			break;
		case R.id.mnuWorld3:
			level = 13;
			break;
		default:
			break;
		}

		animation.start();
		launched = true;
		setContentView(loadingView);
		Intent intent = new Intent(this, XGalagaGame.class);

		intent.putExtra("NewGame", newGame);
		intent.putExtra("Mode", false);
		intent.putExtra("StartLvl", level);
		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		worldView = View.inflate(this, R.layout.xgalaga_mnu_world, null);
		loadingView = View.inflate(this, R.layout.xgalaga_loading, null);
		ImageView ivSplash = (ImageView) loadingView
				.findViewById(R.id.ivLoading);
		ivSplash.setBackgroundResource(R.anim.loadinganim);
		animation = (AnimationDrawable) ivSplash.getBackground();

		settings = Settings.getInstance(this);

		music = MusicPlayer.getInstance(this);

		lite = this.getString(R.string.isLite).compareToIgnoreCase("true") == 0;

		Button mnuWorld1 = (Button) worldView.findViewById(R.id.mnuWorld1);
		Button mnuWorld2 = (Button) worldView.findViewById(R.id.mnuWorld2);
		Button mnuWorld3 = (Button) worldView.findViewById(R.id.mnuWorld3);

		mnuWorld1.setOnClickListener(this);
		mnuWorld2.setOnClickListener(this);
		mnuWorld3.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return settings.handleMenuItem(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		music.stop();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return settings.populateMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (launched) {
			finish();
			return;
		} else {

			if (animation != null)
				animation.stop();

			setContentView(worldView);

			music.playTitle();

			boolean tripShot = settings.hasTripShot();
			boolean missiles = settings.hasMissiles();

			Button mnuWorld1 = (Button) worldView.findViewById(R.id.mnuWorld1);
			Button mnuWorld2 = (Button) worldView.findViewById(R.id.mnuWorld2);
			Button mnuWorld3 = (Button) worldView.findViewById(R.id.mnuWorld3);

			// later worlds stay locked in the lite version
			if (!tripShot || lite) {
				mnuWorld2.setBackgroundResource(R.drawable.ulock);
				mnuWorld2.setEnabled(false);
			}

			if (!missiles || lite) {
				mnuWorld3.setBackgroundResource(R.drawable.ulock);
				mnuWorld3.setEnabled(false);
			}

			mnuWorld1.setOnClickListener(this);
			mnuWorld2.setOnClickListener(this);
			mnuWorld3.setOnClickListener(this);

			// newGame is always true in this class, so the game screen never resumes a save from
			// here.
			newGame = true;
		}
	}

}

/*
 * Hosts the GameView for one play session. onCreate reads the NewGame, Mode and StartLvl extras
 * and hands them to GameView.startGame. onPause pauses the game thread, then saves its state and
 * ignores any failure.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.scoreloop.android.coreui.ag;

public class XGalagaGame extends Activity {

	private Settings settings;
	private GameView gameView;

	private boolean newGame;
	private boolean challengeMode;
	private int startLevel;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras default to a new game in challenge mode at level 1. Both calling menus
		// set NewGame and Mode, and only the world chooser sets StartLvl.
		newGame = getIntent().getBooleanExtra("NewGame", true);
		challengeMode = getIntent().getBooleanExtra("Mode", true);
		startLevel = getIntent().getIntExtra("StartLvl", 1);

		setContentView(R.layout.xgalaga_layout);
		gameView = (GameView) findViewById(R.id.xgalaga);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ag.a(this, "YOUR_SCORELOOP_GAME_ID",
				"YOUR_SCORELOOP_GAME_SECRET");

		settings = Settings.getInstance(this);

		gameView.startGame(newGame, challengeMode, startLevel);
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
	protected void onPause() {
		super.onPause();

		if (gameView != null) {
			// saveGame also deletes the state file of an ended game, so leaving this screen is
			// what clears a finished save.
			gameView.getThread().pause();

			try {
				gameView.saveGame();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return settings.populateMenu(menu);
	}

}

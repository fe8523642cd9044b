/*
 * Mode chooser for arcade and challenge play. onStart shows the menu, probes each mode's state
 * file, and shows the matching resume button only when that file opens. Starting a new game while
 * a save exists first asks through a discard dialog. Otherwise launch builds the intent, shows the
 * loading animation for the game screen, and passes the NewGame and Mode extras. newGame is reset
 * to true on every onStart because the resume buttons clear it.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class XGalaga2Start extends Activity implements View.OnClickListener {

	private Settings settings;
	private MusicPlayer music;
	private View loadingView;
	private View menuView;
	private AnimationDrawable animation;
	/**
	 * Id of the last clicked button, kept in a field because the dialog path returns without
	 * launching.
	 */
	int clickedId;
	public boolean newGame = true;
	public boolean arcadeSaved = true;
	public boolean challengeSaved = true;
	public boolean launching = false;

	/**
	 * Only the game-screen cases switch to the loading view. mnuArcade goes to the world chooser,
	 * which shows its own loading screen, and passes Mode=false.
	 */
	public final void launch(int id) {
		Intent intent = null;
		boolean loading = false;
		boolean challenge = false;
		switch (id) {
		case R.id.mnuArcade:
			intent = new Intent(this, XGalaga2World.class);
			break;
		case R.id.mnuArcadeResume:
			newGame = false;
			loading = true;
			intent = new Intent(this, XGalagaGame.class);
			break;
		case R.id.mnuChallengeResume:
			newGame = false;
		// Reached directly for a new challenge, or by fall-through from the resume case with
		// newGame already false, so a resumed challenge sends NewGame=false and Mode=true.
		case R.id.mnuChallenge:
			loading = true;
			intent = new Intent(this, XGalagaGame.class);
			challenge = true;
			break;
		default:
			break;
		}

		if (loading) {
			animation.start();
			setContentView(loadingView);
		}

		intent.putExtra("NewGame", newGame);
		intent.putExtra("Mode", challenge);
		startActivity(intent);
	}

	public void onClick(View v) {
		clickedId = v.getId();

		switch (clickedId) {
		case R.id.mnuArcade:
			// With a saved game present, the discard dialog is shown instead of launching; without
			// one the mode starts at once.
			if (arcadeSaved)
				showDialog(0);
			else
				launch(clickedId);
			break;
		case R.id.mnuChallenge:
			if (challengeSaved)
				showDialog(0);
			else
				launch(clickedId);
			break;
		default:
			// The resume buttons launch directly, with no dialog.
			launch(clickedId);
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		menuView = View.inflate(this, R.layout.xgalaga_mnu_start, null);
		loadingView = View.inflate(this, R.layout.xgalaga_loading, null);
		ImageView ivSplash = (ImageView) loadingView
				.findViewById(R.id.ivLoading);
		ivSplash.setBackgroundResource(R.anim.loadinganim);
		animation = (AnimationDrawable) ivSplash.getBackground();

		settings = Settings.getInstance(this);

		music = MusicPlayer.getInstance(this);

		Button mnuArcade = (Button) menuView.findViewById(R.id.mnuArcade);
		Button mnuChallenge = (Button) menuView
				.findViewById(R.id.mnuChallenge);
		Button mnuArcadeResume = (Button) menuView
				.findViewById(R.id.mnuArcadeResume);
		Button mnuChallengeResume = (Button) menuView
				.findViewById(R.id.mnuChallengeResume);

		mnuArcade.setOnClickListener(this);
		mnuChallenge.setOnClickListener(this);
		mnuArcadeResume.setOnClickListener(this);
		mnuChallengeResume.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The same discard dialog is returned for any id; No simply closes it.
		return new AlertDialog.Builder(XGalaga2Start.this)
				.setTitle("Discard saved game?")
				.setPositiveButton("Yes", new StartDialogListener(this))
				.setNegativeButton("No", null).create();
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

		if (music != null) {
			music.stop();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return settings.populateMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Returning from a game leaves the loading view up with its animation running, so both are
		// reset here.
		if (animation != null)
			animation.stop();

		setContentView(menuView);

		music.playTitle();

		// a saved game exists if its state file can be opened
		arcadeSaved = true;
		try {
			openFileInput("XGalaga2A_State").close();
		} catch (Exception e) {
			arcadeSaved = false;
		}
		((Button) menuView.findViewById(R.id.mnuArcadeResume))
				.setVisibility(arcadeSaved ? View.VISIBLE : View.GONE);

		challengeSaved = true;
		try {
			openFileInput("XGalaga2C_State").close();
		} catch (Exception e) {
			challengeSaved = false;
		}
		((Button) menuView.findViewById(R.id.mnuChallengeResume))
				.setVisibility(challengeSaved ? View.VISIBLE : View.GONE);

		// Resume clicks set newGame to false; resetting it here keeps a later new-game click from
		// inheriting that.
		newGame = true;
	}

}

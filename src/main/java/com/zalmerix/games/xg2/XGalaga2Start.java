/*
 * Provides the start menu for new and resumed games. onStart checks whether each of the two save
 * files exists to show or hide the resume buttons, and resets newGame. A new-game click shows a
 * discard dialog when a save exists; otherwise it calls launchGame. The clicked id is kept in
 * selectedId for later. launchGame turns an id into an intent with NewGame and Mode extras, and
 * shows a loading view for direct game starts.
 */
package com.zalmerix.games.xg2;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.zalmerix.games.shmup.R;

public class XGalaga2Start extends Activity implements OnClickListener {
	
	private MusicManager music;
	private Settings options;
	private View menuView;
	private View loadingView;
	private AnimationDrawable loadingAnim;
	/**
	 * Holds the last clicked button, so it is still known after the confirmation dialog.
	 */
	int selectedId;
	
	/**
	 * Reset to true in onStart; only the two resume cases clear it.
	 */
	public boolean newGame = true;
	public boolean arcadeResumeAvailable = true;
	public boolean challengeResumeAvailable = true;
	public boolean discardConfirmed = false;
		
	/**
	 * Example: mnuChallengeResume sets newGame to false and falls into the challenge case, so
	 * XGalagaGame receives NewGame false and Mode true and restores the "C" state file.
	 */
	public final void launchGame(final int id) {
		Intent i = null;
		boolean startGame = true;
		boolean bossRush = false;
		
		switch (id) {
			case R.id.mnuArcadeResume:
				newGame = false;
				i = new Intent(this, XGalagaGame.class);
				break;
				
			// There is no break, so a challenge resume shares the challenge intent and mode flag.
			case R.id.mnuChallengeResume:
				newGame = false;
			case R.id.mnuChallenge:
				i = new Intent(this, XGalagaGame.class);
				bossRush = true;
				break;
				
			// Arcade goes on to the world picker, so no loading view is shown.
			case R.id.mnuArcade:
				i = new Intent(this, XGalaga2World.class);
				startGame = false;
				break;
			
			default:
				startGame = false;
				break;
		}
		// The loading view replaces the menu until onStart stops the animation and sets the menu
		// again.
		if (startGame) {
			loadingAnim.start();
			setContentView(loadingView);
		}
		i.putExtra("NewGame", newGame);
		// Mode carries bossRush; GameView maps true to mode 1.
		i.putExtra("Mode", bossRush);
		startActivity(i);
	}
	
	public void onClick(View view) {
		selectedId = view.getId();

		// Only the two new-game buttons check for a save; the resume buttons launch at once.
		switch (selectedId) {
			case R.id.mnuArcade:
				if (arcadeResumeAvailable)
					showDialog(0);
				else
					launchGame(selectedId);
				break;
				
			case R.id.mnuChallenge:
				if (challengeResumeAvailable)
					showDialog(0);
				else
					launchGame(selectedId);
				break;
			default:
				launchGame(selectedId);
				break;
		}		
	}
		
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
		// Both views are inflated once and swapped with setContentView.
		menuView = View.inflate(this, R.layout.xgalaga_mnu_start, null);
		loadingView = View.inflate(this, R.layout.xgalaga_loading, null);
		ImageView loading = (ImageView)loadingView.findViewById(R.id.ivLoading);
		loading.setBackgroundResource(R.anim.loadinganim);
		
		loadingAnim = (AnimationDrawable)loading.getBackground();
				
		options = Settings.getInstance(this);
		music = MusicManager.getInstance(this);
		
		Button arcade = (Button)menuView.findViewById(R.id.mnuArcade);
		Button challenge = (Button)menuView.findViewById(R.id.mnuChallenge);
		Button arcadeResume = (Button)menuView.findViewById(R.id.mnuArcadeResume);
		Button challengeResume = (Button)menuView.findViewById(R.id.mnuChallengeResume);
		
		arcade.setOnClickListener(this);
		challenge.setOnClickListener(this);
		arcadeResume.setOnClickListener(this);
		challengeResume.setOnClickListener(this);
	}
	
	/**
	 * Each dialog id gets the same confirmation. "No" has no listener, so it only dismisses the
	 * dialog, while "Yes" goes to StartDialogListener with this activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("Discard saved game?")
			.setPositiveButton("Yes", new StartDialogListener(this))
			.setNegativeButton("No", null).create();
		
		return dialog;
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings, menu);
		return true;        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return options.handleMenuItem(item);
	}
    
    public void onPause() {
    	super.onPause();
    	if (music != null)
    		music.stop();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return options.updateMenu(menu);
    }
    
    public void onStart() {
    	super.onStart();
    	
    	if(loadingAnim != null)
    		loadingAnim.stop();
    	
    	// Restores the menu in case a launch left the loading view showing.
    	setContentView(menuView);
    	Button arcadeResume = (Button)menuView.findViewById(R.id.mnuArcadeResume);
    	Button challengeResume = (Button)menuView.findViewById(R.id.mnuChallengeResume);
		
		if (music != null)
			music.playWarp();
		
		arcadeResumeAvailable = true;
		// Opening and closing the file only tests whether it exists; any exception counts as no
		// save.
		try {
			openFileInput("XGalaga2A_State").close();
	    } catch (Exception e) {
	    	arcadeResumeAvailable = false;
	    }
		
		if (arcadeResumeAvailable)
			arcadeResume.setVisibility(View.VISIBLE);
		else
			arcadeResume.setVisibility(View.GONE);
		
		challengeResumeAvailable = true;
		try {
			openFileInput("XGalaga2C_State").close();
	    } catch (Exception e) {
	    	challengeResumeAvailable = false;
	    }
		
		if (challengeResumeAvailable)
			challengeResume.setVisibility(View.VISIBLE);
		else
			challengeResume.setVisibility(View.GONE);
		
		// A resume click earlier in this instance would have cleared the flag, so it is set again
		// on every return.
		newGame = true;
    }
    
}

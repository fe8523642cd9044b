/*
 * Hosts the GameView. It reads the NewGame, Mode and StartLvl extras and passes them to loadGame
 * once the layout exists. On pause it pauses the game thread and lets the view write or remove the
 * state file. The options menu is built from the settings resource and handled by the Settings
 * singleton.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zalmerix.games.shmup.R;
import com.scoreloop.android.coreui.ag;

public class XGalagaGame extends Activity {
	
	private GameView gameView;
	
	private boolean newGame;
	private boolean challengeMode;
	private int startLevel;
	private Settings options;
	
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        // With no extras, the defaults start a new challenge game (Mode true) at level 1.
        newGame = getIntent().getBooleanExtra("NewGame", true);
        challengeMode = getIntent().getBooleanExtra("Mode", true);
        startLevel = getIntent().getIntExtra("StartLvl", 1);
        
        setContentView(R.layout.xgalaga_layout_xg2);

        // The view must come from the layout that was just set, or loadGame has nothing to run on.
        gameView = (GameView)findViewById(R.id.xgalaga);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ag.a(this,"YOUR_SCORELOOP_GAME_ID",
        		"YOUR_SCORELOOP_GAME_SECRET");        
        
        options = Settings.getInstance(this);
        
        gameView.loadGame(newGame, challengeMode, startLevel);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing comes before the save so the thread is paused while saveGame writes or deletes
        // the file; exceptions from saving are ignored.
        if (gameView != null) {
        	gameView.getGameThread().pauseGame();
        	try {
        		gameView.saveGame();
	        } catch (Exception e) {}
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return options.updateMenu(menu);
    }
}

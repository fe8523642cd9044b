/*
 * Lets the player pick one of three worlds for a new arcade game; each world maps to start level
 * 1, 7 or 13. Worlds 2 and 3 are disabled when the lite resource is true or when isTripShot or
 * isMissiles, read from Settings, is off. A click shows the loading view, sets finished and starts
 * XGalagaGame. When the activity starts again after that, it finishes, so the game returns past
 * this picker.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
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

public class XGalaga2World extends Activity implements OnClickListener {
	
	private MusicManager music;
	private Settings options;
	private View worldMenuView;
	private View loadingView;
	private AnimationDrawable loadingAnim;
	
	private int selectedId;
	public boolean newGame = true;
	/**
	 * Set only on a click; onStart then closes this activity instead of showing the menu.
	 */
	boolean finished = false;
	boolean isLite = false;
		
	public void onClick(View view) {
		selectedId = view.getId();
		// Unknown ids keep level 1, the same as world 1.
		int level = 1;
		switch (selectedId) {
			case R.id.mnuWorld1: break;
			case R.id.mnuWorld2: level = 7; break;
			case R.id.mnuWorld3: level = 13; break;
			default: break;
		}
		loadingAnim.start();
		// Set before the game starts, so the next onStart finishes this picker.
		finished = true;
		setContentView(loadingView);
		Intent i = new Intent(this, XGalagaGame.class);
		// Nothing in this class sets newGame to false, and Mode false selects the "A" state file
		// in GameView.
		i.putExtra("NewGame", newGame);
		i.putExtra("Mode", false);
		i.putExtra("StartLvl", level);
		startActivity(i);
	}
		
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
		worldMenuView = View.inflate(this, R.layout.xgalaga_mnu_world, null);
		loadingView = View.inflate(this, R.layout.xgalaga_loading, null);
		ImageView loading = (ImageView)loadingView.findViewById(R.id.ivLoading);
		loading.setBackgroundResource(R.anim.loadinganim);
		
		loadingAnim = (AnimationDrawable)loading.getBackground();
				
		options = Settings.getInstance(this);
		music = MusicManager.getInstance(this);
		
		// The match ignores case, so "TRUE" counts as lite and any other text does not.
		isLite = getString(R.string.isLite).compareToIgnoreCase("true") == 0;
		
		Button world1 = (Button)worldMenuView.findViewById(R.id.mnuWorld1);
		Button world2 = (Button)worldMenuView.findViewById(R.id.mnuWorld2);
		Button world3 = (Button)worldMenuView.findViewById(R.id.mnuWorld3);
		
		world1.setOnClickListener(this);
		world2.setOnClickListener(this);
		world3.setOnClickListener(this);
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
   		// music is assigned in onCreate, so it is set before any pause.
   		music.stop();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return options.updateMenu(menu);
    }
    
    public void onStart() {
    	super.onStart();
    	
    	if (finished)
    		finish();
    	else {
    		if (loadingAnim != null)
    			loadingAnim.stop();
    		setContentView(worldMenuView);
    		music.playWarp();
    		
    		// Each flag gates one button: the first gates world 2 and the second gates world 3.
    		boolean quad = options.isTripShot();
    		boolean missiles = options.isMissiles();
    		
    		Button world1 = (Button)worldMenuView.findViewById(R.id.mnuWorld1);
    		Button world2 = (Button)worldMenuView.findViewById(R.id.mnuWorld2);
    		Button world3 = (Button)worldMenuView.findViewById(R.id.mnuWorld3);
    		
    		// A lite build disables world 2 whatever the settings are.
    		if (!quad || isLite) {
				world2.setBackgroundResource(R.drawable.zbossl);
				world2.setEnabled(false);
			}
    		// A lite build disables world 3 whatever the settings are.
    		if (!missiles || isLite) {
				world3.setBackgroundResource(R.drawable.zbossl);
				world3.setEnabled(false);
			}
    		
    		world1.setOnClickListener(this);
    		world2.setOnClickListener(this);
    		world3.setOnClickListener(this);
    		
    		newGame = true;    		
    	}
    }
}

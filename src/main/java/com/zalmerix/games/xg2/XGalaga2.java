/*
 * Provides the main menu, which is built in onLicenseReady rather than in onCreate, so the layout,
 * buttons and music exist only after that hook runs. Each button routes through onClick to another
 * activity or to a dialog. The static instance is also set in that hook. The pause and restart
 * handlers check music for null because it stays unset until then.
 */
package com.zalmerix.games.xg2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zalmerix.games.shmup.R;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ProfileActivity;
import com.scoreloop.android.coreui.ag;

public class XGalaga2 extends LicensedActivity implements OnClickListener {
		
	private MusicManager music;
	
	/**
	 * Refers to the latest activity whose onLicenseReady has run, and stays null before that.
	 */
	public static XGalaga2 instance = null;

	public boolean titleShown = true;
	public boolean leaving = false;
	
	@Override
	public final void onLicenseReady() {
		instance = this;
		// This is the only place where this activity sets its layout.
		setContentView(R.layout.xgalaga_mnu);
		
		ag.a(this,"YOUR_SCORELOOP_GAME_ID",
			 "YOUR_SCORELOOP_GAME_SECRET");
				    	
		music = MusicManager.getInstance(this);
		
		Button start = (Button)findViewById(R.id.mnuStart);
		Button score = (Button)findViewById(R.id.mnuScore);
		Button help = (Button)findViewById(R.id.mnuHelp);
		Button instructions = (Button)findViewById(R.id.mnuInstructions);
		Button options = (Button)findViewById(R.id.mnuOptions);
		Button profile = (Button)findViewById(R.id.mnuProfile);
		
		start.setOnClickListener(this);
		score.setOnClickListener(this);
		help.setOnClickListener(this);
		instructions.setOnClickListener(this);
		options.setOnClickListener(this);
		profile.setOnClickListener(this);
		
		music.playWarp();
	}
	
	/**
	 * Start, scores, profile and options each open an activity. The help button shows the
	 * text-entry layout under the instruction title, and the instructions button shows the help
	 * layout under the help title.
	 */
	public void onClick(View view) {
		Intent i;
		switch (view.getId()) {
			case R.id.mnuStart:
				i = new Intent(this, XGalaga2Start.class);
				startActivity(i);
				break;
				
			case R.id.mnuScore:
				i = new Intent(this, HighscoresActivity.class);
				startActivity(i);
				break;
				
			case R.id.mnuProfile:
				i = new Intent(this, ProfileActivity.class);
				startActivity(i);
				break;
				
			case R.id.mnuOptions:
				i = new Intent(this, XGalagaOptions.class);
				startActivity(i);
				break;
			case R.id.mnuHelp:
				View textLayout = LayoutInflater.from(this).inflate(R.layout.xgalaga_text_entry, null);
					
				new AlertDialog.Builder(this)
					.setTitle(R.string.instruction_title).setView(textLayout)
					.setNeutralButton(R.string.instruction_ok, new InstructionsDialogListener(this))
					.create().show();
				break;
				
			case R.id.mnuInstructions:
				View instructions = LayoutInflater.from(this).inflate(R.layout.xgalaga_help, null);
					
				new AlertDialog.Builder(this)
					.setTitle(R.string.help_title).setView(instructions)
					.setNeutralButton(R.string.instruction_ok, new HelpDialogListener(this))
					.create().show();
				break;
			default:
				break;
		}
	}
	
    /**
     * Does nothing beyond the base setup; the menu waits for onLicenseReady.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }
    
    /**
     * music is assigned only in onLicenseReady, so there is nothing to stop before it. When
     * leaving is set, the music keeps playing through the pause.
     */
    public void onPause() {
    	super.onPause();
    	if (!leaving && music != null)
    		music.stop();
    }
    
    /**
     * The warp track is stopped on pause unless leaving is set, so coming back restarts it.
     */
    public void onRestart() {
    	super.onRestart();
    	if (music != null)
    		music.playWarp();
    }
}

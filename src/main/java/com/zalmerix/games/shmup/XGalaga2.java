/*
 * Shows the main menu and sends each button to the next screen: the mode chooser, two help dialogs
 * built from inflated layouts, the imported high-score and profile activities, or the options
 * screen. It keeps a static reference to the newest instance. The title track plays each time the
 * menu becomes visible and stops on pause unless keepMusic is set.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ProfileActivity;
import com.scoreloop.android.coreui.ag;

public class XGalaga2 extends Activity implements View.OnClickListener {
	public boolean ready = true;
	/**
	 * Set to the newest instance in onCreate; nothing here clears it afterwards.
	 */
	public static XGalaga2 instance;
	/**
	 * When true, onPause leaves the music running; it starts false and this class only reads it.
	 */
	public boolean keepMusic = false;

	private MusicPlayer music;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mnuStart:
			startActivity(new Intent(this, XGalaga2Start.class));
			break;
		case R.id.mnuInstructions:
			// Each help dialog inflates a fresh layout and has a single neutral button whose
			// listener receives this activity.
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.xgalaga_help,
					null);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.help_title).setView(textEntryView)
					.setNeutralButton(R.string.instruction_ok,
							new HelpDialogListener(this)).create();
			dialog.show();
			break;
		case R.id.mnuHelp:
			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView1 = factory1.inflate(
					R.layout.xgalaga_text_entry, null);
			AlertDialog dialog1 = new AlertDialog.Builder(this)
					.setTitle(R.string.instruction_title)
					.setView(textEntryView1)
					.setNeutralButton(R.string.instruction_ok,
							new InstructionsDialogListener(this)).create();
			dialog1.show();
			break;
		case R.id.mnuScore:
			startActivity(new Intent(this, HighscoresActivity.class));
			break;
		case R.id.mnuProfile:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.mnuOptions:
			startActivity(new Intent(this, XGalagaOptions.class));
			break;
		default:
			break;
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.xgalaga_mnu);

		ag.a(this, "YOUR_SCORELOOP_GAME_ID",
				"YOUR_SCORELOOP_GAME_SECRET");

		// onStart and onPause drive this player, so the title track restarts each time the menu
		// comes back into view.
		music = MusicPlayer.getInstance(this);

		Button mnuStart = (Button) findViewById(R.id.mnuStart);
		Button mnuHiScore = (Button) findViewById(R.id.mnuScore);
		Button mnuHelp = (Button) findViewById(R.id.mnuHelp);
		Button mnuInstructions = (Button) findViewById(R.id.mnuInstructions);
		Button mnuOptions = (Button) findViewById(R.id.mnuOptions);
		Button mnuProfile = (Button) findViewById(R.id.mnuProfile);

		// All six buttons share this activity as listener; onClick tells them apart by view id,
		// and an unmatched id does nothing.
		mnuStart.setOnClickListener(this);
		mnuHiScore.setOnClickListener(this);
		mnuHelp.setOnClickListener(this);
		mnuInstructions.setOnClickListener(this);
		mnuOptions.setOnClickListener(this);
		mnuProfile.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (!keepMusic)
			music.stop();
	}

	@Override
	public void onStart() {
		super.onStart();

		music.playTitle();
	}

}

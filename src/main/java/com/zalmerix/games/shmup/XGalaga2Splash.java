/*
 * Shows an animated splash with a jingle and moves on to the main menu on any key release, touch
 * or trackball event. goToMenu does its work once, guarded by exiting: it stops the animation and
 * the music, starts the menu activity and finishes the splash.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class XGalaga2Splash extends Activity {

	private MusicPlayer music;
	private AnimationDrawable animation;
	/**
	 * Set by the first goToMenu call. After that, later calls and focus changes do nothing, and
	 * onStart finishes the activity if it is shown again.
	 */
	boolean exiting = false;

	final void goToMenu() {
		if (!exiting) {
			exiting = true;

			if (animation.isRunning())
				animation.stop();

			// With the field now null, the exiting check above is what keeps a second call from
			// touching it.
			animation = null;

			music.stop();

			startActivity(new Intent(this, XGalaga2.class));

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xgalaga_splash);

		music = MusicPlayer.getInstance(this);

		ImageView ivSplash = (ImageView) findViewById(R.id.splash);
		ivSplash.setBackgroundResource(R.anim.splash);
		animation = (AnimationDrawable) ivSplash.getBackground();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		goToMenu();
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (exiting)
			finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		goToMenu();
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		goToMenu();
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The animation and jingle are started here, once the window is shown, rather than in
		// onCreate. SplashRunnable is posted to run after 2800 ms. Losing focus starts nothing.
		if (hasWindowFocus && !exiting) {
			animation.start();
			music.play(R.raw.d2c, false);
			new Handler().postDelayed(new SplashRunnable(this), 2800);
		}
	}

}

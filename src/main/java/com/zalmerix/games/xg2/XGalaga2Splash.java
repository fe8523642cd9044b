/*
 * Shows the splash animation with a sound and then opens the main menu. The splash ends on key
 * release, touch, trackball or a delayed SplashRunnable, and all of them go through finishSplash.
 * The finished flag makes finishSplash act only once. onStart closes the activity if it returns
 * after finishing.
 */
package com.zalmerix.games.xg2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalmerix.games.shmup.R;

public class XGalaga2Splash extends Activity {
	
	private AnimationDrawable animation;
	private MusicManager music;
	boolean finished = false;
	
	/**
	 * Input and the timer can both call this method, so the flag lets the first call stop the
	 * animation and music, open the menu and finish. Clearing animation also stops
	 * onWindowFocusChanged from starting it again.
	 */
	final void finishSplash() {
		if (!finished) {
			finished = true;
			if (animation.isRunning())
				animation.stop();
			animation = null;
			music.stop();
			Intent intent = new Intent(this, XGalaga2.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
	
		setContentView(R.layout.xgalaga_splash);
		music = MusicManager.getInstance(this);
	
		final ImageView img = (ImageView) findViewById(R.id.splash);
		img.setBackgroundResource(R.anim.splash);
		
		animation = (AnimationDrawable) img.getBackground();
	}
	
	/**
	 * Consumes every key release, so any key skips the splash.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		finishSplash();
		return true;
	}
	
	/**
	 * An instance started again after the splash ended closes at once instead of replaying.
	 */
	public void onStart() {
		super.onStart();
		if (finished)
			finish();
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	finishSplash();
    	return true;
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	finishSplash();
    	return true;
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// An AnimationDrawable cannot run before the window is attached, so it starts here. Each
		// regain of focus before finishing posts another 2800 ms runnable, and the finished guard
		// absorbs the extras; losing focus starts nothing.
		if (hasWindowFocus && !finished && animation != null) {
			animation.start();
			music.play(R.raw.d2c, false);
			new Handler().postDelayed(new SplashRunnable(this), 2800);
		}
	}	
}

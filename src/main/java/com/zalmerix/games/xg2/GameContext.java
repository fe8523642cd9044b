/*
 * Holds state that the game's objects share: screen size, frame count, pause flag, a random source
 * and four preset paints. It also offers helpers that queue sounds and vibrate only when the
 * vibration setting is on. Sprites and sprite groups take their paint, resources and screen bounds
 * from it.
 */
package com.zalmerix.games.xg2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Vibrator;

import java.util.Random;

final class GameContext {

	public Paint blackPaint, smallTextPaint, mediumTextPaint, largeTextPaint;
	
	public int width, height, frameCount;
	
	public boolean paused;
	
	public Context context;
	public Resources resources;
	public Random random;
	private Vibrator vibrator;
	private SoundManager soundManager;
	private Settings settings;
	
	public GameContext(Context c, Resources r) {
		this.context = c;
		this.resources = r;
		// Size starts at zero, so Sprite.isOnScreen accepts only the point (0,0) until width and
		// height are set.
		this.height = 0;
		this.width = 0;
		this.random = new Random();
		
		this.mediumTextPaint = new Paint();
		this.mediumTextPaint.setARGB(255, 255, 255, 255);
		this.mediumTextPaint.setTextSize (15);
		this.mediumTextPaint.setAntiAlias(true);
		this.mediumTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.smallTextPaint = new Paint();
		this.smallTextPaint.setARGB(255, 255, 255, 255);
		this.smallTextPaint.setTextSize (10);
		this.smallTextPaint.setAntiAlias(true);
		this.smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.largeTextPaint = new Paint();
		this.largeTextPaint.setARGB(255, 255, 255, 255);
		this.largeTextPaint.setTextSize (30);
		this.largeTextPaint.setAntiAlias(true);
		this.largeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.blackPaint = new Paint();
		this.blackPaint.setColor(0xFF000000);
		this.blackPaint.setStyle(Paint.Style.FILL);
		
		this.vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		this.soundManager = SoundManager.getInstance(this.context);
		this.paused = false;
		this.settings = Settings.getInstance(this.context);
	}
	
	public final void shutdown() {
		// Call shutdown last, since random becomes null and any later random draw, such as
		// PowerUpSpawner.acquire, would fail.
		this.random = null;
		this.soundManager.release();
	}
	
	public final void playSound(int soundNum) {
		// The sound is only queued here; SoundManager.playQueued plays it later.
		this.soundManager.queueSound(soundNum);
	}
	
	public final void vibrate(long milliseconds) {
		if (this.settings.isVibeOn()) {
			this.vibrator.vibrate(milliseconds);
		}
	}
}

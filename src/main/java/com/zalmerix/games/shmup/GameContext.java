package com.zalmerix.games.shmup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;

import java.util.Random;

/**
 * 
 * Global game context object. 
 * 
 */
final class GameContext {
  /**
   * Resources object used for bitmaps
   */
  public Resources resources;
  
  /**
   * Application context
   */
  public Context context;

  /**
   * Screen width total
   */
  public int screenWidth;

  /**
   * Screen height total, minus buttons area if used
   */
  public int screenHeight;

  /**
   * Random number generator
   */
  public Random random;

  /**
   * Text paint with anti-aliasing
   */
  public Paint textPaint;
  
  /**
   * Small text paint
   */
  public Paint smallTextPaint;
  
  /**
   * Large text paint
   */
  public Paint largeTextPaint;
  
  /**
   * Fill paint
   */
  public Paint fillPaint;

  /**
   * If game is paused or not
   */
  public boolean paused;
  
  /**
   * Game settings object
   */
  private Settings settings;

  /**
   * Vibrator 
   */
  private Vibrator vibrator;

  /**
   * Sound manager
   */
  private SoundManager soundManager;
  
  /**
   * Frame counter
   */
  public int frameCount;
  /**
   * Constructor
   */
  public GameContext(Context context, Resources resources) {
    this.context = context;
    this.resources = resources;

    // With both sizes zero, isOnScreen rejects any sprite whose x or y is above zero until the
    // real sizes are set.
    screenHeight = screenWidth = 0;

    random = new Random();

    textPaint = new Paint();
    textPaint.setARGB(255, 255, 255, 255);
    textPaint.setTextSize(15);
    textPaint.setAntiAlias(true);
    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    
    smallTextPaint = new Paint();
    smallTextPaint.setARGB(255, 255, 255, 255);
    smallTextPaint.setTextSize(10);
    smallTextPaint.setAntiAlias(true);
    smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    
    largeTextPaint = new Paint();
    largeTextPaint.setARGB(255, 255, 255, 255);
    largeTextPaint.setTextSize(30);
    largeTextPaint.setAntiAlias(true);
    largeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    
    fillPaint = new Paint();
    fillPaint.setColor(Color.BLACK);
    fillPaint.setStyle(Paint.Style.FILL);

    // vibrate checks the setting on every call; playSound does not, because SoundManager drops
    // queued sounds itself when sound is off.
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    soundManager = SoundManager.getInstance(this.context);

    paused = false;
    
    // Shared Settings instance, so a change made on the options screen reaches vibrate without
    // rebuilding this context.
    settings = Settings.getInstance(this.context);
  }

  /**
   * Release context
   */
  public final void release() {
    // Clears random and frees the shared SoundManager; neither may be used after this call.
    random = null;
    soundManager.release();
  }

  /**
   * Play sound if enabled.
   * 
   * @param pSound
   */
  public final void playSound(int pSound) {
    soundManager.queueSound(pSound);
  }

  public final void vibrate(long pMilis) {
    if (settings.isVibeOn()) {
      vibrator.vibrate(pMilis);
    }
  }
}

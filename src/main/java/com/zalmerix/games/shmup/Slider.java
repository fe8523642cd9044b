package com.zalmerix.games.shmup;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Region;

/**
 * Touch control bar; while touch control is on, screenHeight is reduced by the bar height so play
 * stops above it.
 */
final class Slider extends Sprite implements SharedPreferences.OnSharedPreferenceChangeListener {
  // what was the original screen height when slider was created/destroyed
  private int savedY;

  public Settings settings;

  public Slider(GameContext context) {
    super(context);
    settings = Settings.getInstance(context.context);
    settings.getPrefs().registerOnSharedPreferenceChangeListener(this);
    this.setBitmap(this.loadBitmap(R.drawable.slider_bar));
    deactivate();
  }

  /**
   * Draw slider on screen
   */
  @Override
  public final void draw(Canvas canvas) {
    if (active && (bitmap != null)) {
      int left = x - halfWidth;
      int top = y;
      canvas.clipRect(left, top, left + width, top + height, Region.Op.REPLACE);
      canvas.drawBitmap(bitmap, left, top - (frameIndex * height), paint);
    }
  }

  /**
   * On destroy.
   */
  @Override
  public final void onDestroy() {
    settings.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
  }

  /**
   * Deactivate this drawable. Resets the height of the game, unless the height
   * is already the original, then it sets it to -this.height.
   */
  @Override
  public final void deactivate() {
    super.deactivate();
    // check the original height of the screen
    boolean isOrig = (context.screenHeight == (savedY - this.height));

    // Shrinks only when not already shrunk and restores only when shrunk, so repeated calls do not
    // drift; with savedY 480 and a 40 px bar, height toggles between 480 and 440.
    if (settings.isTouchControl() && !isOrig) {
      context.screenHeight += -this.height;
    } else if (!settings.isTouchControl() && isOrig) {
      context.screenHeight += this.height;
    }
    active = settings.isTouchControl();
    computeSize();
    x = context.screenWidth / 2;
    // The bar sits just below the play area; draw uses y as its top edge, not its centre.
    y = context.screenHeight;
  }

  /**
   * Set orig screen height, which will be used in comparison, and deactivate.
   */
  public final void saveY() {
    // Call while screenHeight still holds the full height, since all later comparisons use it.
    savedY = context.screenHeight; // save original height
    deactivate();
  }

  /**
   * Change touch control.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // Only the touch setting moves the bar.
    if ("PREF_TOUCH".equals(key)) {
      deactivate();
    }
  }
}

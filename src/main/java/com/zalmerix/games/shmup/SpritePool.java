package com.zalmerix.games.shmup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * Sprite pool class.
 *  
 */
class SpritePool {
  /**
   * Pooled sprites.
   */
  protected Sprite[] sprites;

  /**
   * Paint object
   */
  protected Paint paint;

  /**
   * Maximum capacity
   */
  protected int capacity;

  /**
   * Currently active (used)
   */
  protected int activeCount;

  /**
   * Global game context
   */
  protected GameContext context;

  /**
   * Resources object for loading drawables
   */
  protected Resources resources;

  /**
   * Constructor
   */
  public SpritePool(GameContext context, int capacity) {
    this.context = context;
    paint = context.fillPaint;
    resources = context.resources;
    this.capacity = capacity;
    activeCount = 0;
    // init runs inside this constructor, before any subclass constructor body, so capacity must be
    // set first and subclass fields are still unset there.
    init();
  }

  /**
   * Create bitmap from drawable.
   * 
   * @param drawableId
   * @return Bitmap
   */
  public final Bitmap loadBitmap(int drawableId) {
    Drawable drawable = context.resources.getDrawable(drawableId);
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas newCanvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(newCanvas);
    return bitmap;
  }

  /**
   * Retrieve a Sprite object from the pool to use.
   * 
   * @return Sprite
   */
  protected Sprite obtain(int x, int y, int dx, int dy) {
    // First inactive slot wins; with every slot active the last sprite comes back unchanged, and
    // with capacity zero the result is null.
    Sprite sprite = null;
    for (int i = 0; i < capacity; i++) {
      sprite = sprites[i];
      if (!sprite.active) {
        // deactivate runs before the new position so subclass resets happen first; active is then
        // forced on.
        sprite.deactivate();
        sprite.x = x;
        sprite.y = y;
        sprite.dx = dx;
        sprite.dy = dy;
        sprite.active = true;
        break;
      }
    }
    return sprite;
  }

  /**
   * Find first colliding Sprite against anything within the pool
   * 
   * @param sprite
   * @return first colliding Sprite
   */
  protected final Sprite findCollision(Sprite sprite) {
    for (int i = 0; i < capacity; i++) {
      Sprite tempSprite = sprites[i];
      if (tempSprite.active && sprite.active) {
        if (tempSprite.collidesWith(sprite)) {
          // The hit sprite is deactivated here, and only the first match is returned even if
          // several overlap.
          tempSprite.active = false;
          return tempSprite;
        }
      }
    }
    return null;
  }

  /**
   * Pool Initialization method. Initialize Array.
   */
  protected void init() {
  }

  /**
   * Draw method - call draw method on all elements in pool
   * 
   * @param pCanvas
   */
  protected void drawAll(Canvas pCanvas) {
    for (int i = 0; i < capacity; i++) {
      Sprite sprite = sprites[i];
      // Sprite.draw repeats the same active and on-screen test.
      if (sprite.active && sprite.isOnScreen()) {
        sprite.draw(pCanvas);
      }
    }
  }

  /**
   * Read state
   * 
   * @param pIn
   */
  protected void readState(ObjectInputStream pIn) throws IOException {
    pIn.readInt(); // version
    // A failure reading one sprite goes to the caller, since the later ones would be read out of
    // step.
    for (int i = 0; i < capacity; i++) {
      try {
        sprites[i].readState(pIn);
      } catch (Exception e) {
        throw new IOException(e);
      }
    }
  }

  /**
   * Write state
   * 
   * @param pOut
   * @throws IOException
   */
  protected void writeState(ObjectOutputStream pOut) throws IOException {
    pOut.writeInt(1); // version
    for (int i = 0; i < capacity; i++) {
      sprites[i].writeState(pOut);
    }
  }

  /**
   * Deactivates all objects in the pool
   */
  protected void resetAll() {
    for (int i = 0; i < capacity; i++) {
      sprites[i].deactivate();
    }
  }

  /**
   * Update method - call update method of all elements in pool
   */
  protected void updateAll() {
    // Counts sprites active before their update, so one that deactivates itself this frame is
    // still counted.
    activeCount = 0;
    for (int i = 0; i < capacity; i++) {
      Sprite sprite = sprites[i];
      if (sprite.active) {
        activeCount++;
        sprite.update();
      }
    }
  }

  /**
   * Destroy all Sprites in the pool
   */
  public void destroyAll() {
    for (int i = 0; i < capacity; i++) {
      sprites[i].onDestroy();
    }
  }
}

package com.zalmerix.games.shmup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * Sprite base class using Canvas.drawBitmap. Many arguments are protected.
 * 
 */
class Sprite {
  /**
   * Bitmap to draw
   */
  protected Bitmap bitmap;

  /**
   * Position and direction in pixels, not dips. 
   */
  protected int x = 0;
  /**
   * x and y are the sprite centre; draw offsets them by half the size.
   */
  protected int y = 0;
  protected int dx = 0;
  protected int dy = 0;

  /**
   * Active sprites are displayed and updated. Inactive do nothing.
   */
  protected boolean active;
  protected boolean flagB;

  /**
   * Bitmap size (h/w), half height and half width
   */
  protected int height;
  protected int width;
  protected int halfWidth;
  protected int halfHeight;

  /**
   * Paint object
   */
  protected Paint paint;

  /**
   * Current frame to display
   */
  protected int frameIndex = 0;

  /**
   * Global game context
   */
  protected GameContext context;

  /**
   * Resources object for loading drawables
   */
  protected Resources resources;

  /**
   * Extra integers for users of the class
   */
  public int extraA;
  public int extraB;

  /**
   * Constructor
   */
  public Sprite(GameContext context) {
    this.context = context;
    this.paint = context.fillPaint;
    this.resources = context.resources;
    active = false;
    flagB = false;
  }

  /**
   * Update each cycle
   */
  public void update() {
    // Inactive sprites keep their position.
    if (active) {
      x += dx;
      y += dy;
    }
  }

  /**
   * Set bitmap to use for drawing
   * 
   * @param pBitmap
   */
  public final void setBitmap(Bitmap pBitmap) {
    this.bitmap = pBitmap;
    computeSize();
  }

  /**
   * Draw on canvas
   * 
   * @param canvas
   */
  public void draw(Canvas canvas) {
    if (active && isOnScreen() && this.bitmap != null) {
      int left = x - halfWidth;
      int top = y - halfHeight;
      // The bitmap is a vertical strip of frames; clipping to one cell and shifting up by
      // frameIndex times height shows one frame, e.g. height 32, frameIndex 2 draws 64 px higher.
      canvas.clipRect(left, top, left + width, top + height, Region.Op.REPLACE);
      canvas.drawBitmap(bitmap, left, top - (frameIndex * height), paint);
    }
  }

  /**
   * Read state
   * 
   * @param pIn
   */
  public void readState(ObjectInputStream pIn) throws IOException {
    // Version is read and ignored; fields must follow writeState order exactly, y before x.
    pIn.readInt(); // version
    y = pIn.readInt();
    x = pIn.readInt();
    dx = pIn.readInt();
    dy = pIn.readInt();
    halfWidth = pIn.readInt();
    halfHeight = pIn.readInt();
    width = pIn.readInt();
    height = pIn.readInt();
    frameIndex = pIn.readInt();
    active = pIn.readBoolean();
    flagB = pIn.readBoolean();
    extraA = pIn.readInt();
    extraB = pIn.readInt();
  }

  /**
   * Write state
   * 
   * @param pOut
   * @throws IOException
   */
  public void writeState(ObjectOutputStream pOut) throws IOException {
    pOut.writeInt(1); // version
    pOut.writeInt(y);
    pOut.writeInt(x);
    pOut.writeInt(dx);
    pOut.writeInt(dy);
    pOut.writeInt(halfWidth);
    pOut.writeInt(halfHeight);
    pOut.writeInt(width);
    pOut.writeInt(height);
    pOut.writeInt(frameIndex);
    pOut.writeBoolean(active);
    pOut.writeBoolean(flagB);
    pOut.writeInt(extraA);
    pOut.writeInt(extraB);
  }

  /**
   * Determine collision with another sprite. With 16x16 size, collision is very
   * forgiving.
   */
  protected boolean collidesWith(Sprite otherSprite) {
    // Centres closer than 16 px on both axes count as a hit whatever the bitmap size; 10 and 15 px
    // apart collide, 16 on either axis does not.
    int dx = x - otherSprite.x;
    if (dx < 0) dx *= -1;
    if (dx < 16) {

      int dy = y - otherSprite.y;
      if (dy < 0) dy *= -1;
      if (dy < 16) {
        return true;
      }
    }
    return false;
  }

  /**
   * Create bitmap from drawable.
   * 
   * @param drawableId
   * @return
   */
  protected final Bitmap loadBitmap(int drawableId) {
    // Renders the drawable at its intrinsic size so it can be drawn with drawBitmap.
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
   * Destroy method
   */
  public void onDestroy() {
  }

  /**
   * Compute size and half size from the bitmap.
   */
  protected void computeSize() {
    height = bitmap.getHeight();
    width = bitmap.getWidth();
    // Integer division: a width of 57 gives halfWidth 28.
    halfWidth = width / 2;
    halfHeight = height / 2;
  }

  /**
   * Deactivate sprite.
   */
  public void deactivate() {
    active = false;
  }

  /**
   * On Screen Check
   * 
   * @return if on screen
   */
  public final boolean isOnScreen() {
    // Only the centre is tested and the edges are inclusive, so x equal to screenWidth still
    // counts, and a sprite half past an edge still draws.
    if (x > context.screenWidth) return false;
    if (y > context.screenHeight) return false;
    if (x < 0) return false;
    if (y < 0) return false;
    return true;
  }
}

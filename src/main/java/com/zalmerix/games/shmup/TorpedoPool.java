package com.zalmerix.games.shmup;

import android.graphics.Bitmap;

/**
 * Torpedo pool class.
 */
final class TorpedoPool extends SpritePool {
  Bitmap etorpBitmap;
  Bitmap zbtorpBitmap;
  
  /**
   * Constructor
   */
  public TorpedoPool(GameContext context) {
    // At most seven torpedoes in flight at once.
    super(context, 7);
    etorpBitmap = this.loadBitmap(R.drawable.etorp);
    zbtorpBitmap = this.loadBitmap(R.drawable.zbtorp);
  }

  /**
   * Retrieve a Sprite object from the pool to use. Change bitmap based on drawable id.
   * @return Sprite
   */
  protected final Sprite obtain(int x, int y, int dx, int dy, int drawable) {
    // Sizes are set by hand instead of computeSize; an unknown drawable id keeps the previous
    // bitmap and size.
    Sprite s = super.obtain(x, y, dx, dy);
    switch (drawable) {
      case R.drawable.etorp:
        s.height = 3;
        s.width = 4;
        s.halfHeight = 2;
        s.halfWidth = 2;
        s.bitmap = etorpBitmap;
        break;
      case R.drawable.zbtorp:
        s.height = 22;
        s.width = 6;
        s.halfHeight = s.height / 2;
        s.halfWidth = 3;
        s.bitmap = zbtorpBitmap;
        break;
    }
    return s;
  }
  
  /**
   * Create the pool of torpedoes.
   */
  @Override
  protected final void init() {
    // Runs from the SpritePool constructor before the bitmaps are loaded, so torpedoes get a
    // bitmap only in obtain.
    sprites = new Torpedo[capacity];
    for (int i = 0; i < capacity; i++) {
      sprites[i] = new Torpedo(context);
    }
  }
}

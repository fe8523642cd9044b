/*
 * Holds two ScorePopup sprites and a cache of four score pictures filled in the constructor.
 * spawnPopup reuses the first idle sprite, places it and lets it drift upward one pixel per
 * update; destroyAll clears the cache.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;

final class ScorePopupPool extends SpritePool {

   /**
    * Index 0 to 3 maps to s500, s1000, s2000 and s4000.
    */
   private Bitmap[] bitmapCache = new Bitmap[4];

   public ScorePopupPool(GameContext ctx) {
      super(ctx, 2);
      for (int i = 0; i < 4; i++) {
         getBitmap(i);
      }
   }

   /**
    * Returns the cached picture, loading it on first use, so after destroyAll the pictures reload
    * on demand.
    */
   private Bitmap getBitmap(int index) {
      if (bitmapCache[index] != null) {
         return bitmapCache[index];
      }

      int resId = 0;
      switch (index) {
         case 0:
            resId = R.drawable.s500;
            break;
         case 1:
            resId = R.drawable.s1000;
            break;
         case 2:
            resId = R.drawable.s2000;
            break;
         case 3:
            resId = R.drawable.s4000;
            break;
      }
      if (resId == 0) {
         return null;
      }
      bitmapCache[index] = loadBitmap(resId);
      return bitmapCache[index];

   }

   @Override
   protected final void init() {
      sprites = new ScorePopup[capacity];
      for (int i = 0; i < capacity; i++) {
         sprites[i] = new ScorePopup(context);
      }
   }

   protected final void spawnPopup(int x, int y, int which) {
      // If both popups are busy, the request is dropped.
      for (int i = 0; i < capacity; i++) {
         ScorePopup sp = (ScorePopup) sprites[i];
         if (!sp.active) {
            // Resets the lifetime to 35 before the sprite is reused.
            sp.deactivate();
            sp.x = x;
            sp.y = y;
            sp.dx = 0;
            sp.dy = -1;
            sp.setBitmap(getBitmap(which));
            sp.active = true;
            break;
         }
      }
   }

   @Override
   public final void destroyAll() {
      super.destroyAll();

      for (int i = 0; i < 4; i++) {
         bitmapCache[i] = null;
      }
   }
}

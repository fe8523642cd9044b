/*
 * Keeps twenty ExplosionEffect sprites and three explosion pictures loaded once in the
 * constructor. spawnEffect takes a sprite through obtain and dresses it as one of three bursts
 * keyed by drawable id, so callers pass an id rather than a bitmap.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;

final class ExplosionPool extends SpritePool {

   private Bitmap playerExplosionBitmap, explosionBitmap, hitExplosionBitmap;

   public ExplosionPool(GameContext ctx) {
      super(ctx, 20);
      playerExplosionBitmap = loadBitmap(R.drawable.pexplosion);
      explosionBitmap = loadBitmap(R.drawable.explosion);
      hitExplosionBitmap = loadBitmap(R.drawable.hpexplode);
   }

   protected final Sprite spawnEffect(int x, int y, int which) {
      // The cast holds because init fills the pool only with ExplosionEffect.
      AnimatedSprite effect = (AnimatedSprite) super.obtain(x, y, 0, 0);
      // From a full pool the effect comes back mid-burst: the new burst starts at its first frame.
      effect.frameIndex = 0;
      switch (which) {
         case R.drawable.explosion:
            effect.height = 76;
            effect.width = 127;
            // Halves are rounded up: 127 gives 64, and 43 below gives 22.
            effect.halfHeight = 38;
            effect.halfWidth = 64;
            effect.frameCount = 5;
            effect.bitmap = explosionBitmap;
            break;
         case R.drawable.hpexplode:
            effect.height = 43;
            effect.width = 40;
            effect.halfHeight = 22;
            effect.halfWidth = 20;
            effect.frameCount = 3;
            effect.bitmap = hitExplosionBitmap;
            break;
         case R.drawable.pexplosion:
            effect.height = 76;
            effect.width = 127;
            effect.halfHeight = 38;
            effect.halfWidth = 64;
            effect.frameCount = 5;
            effect.bitmap = playerExplosionBitmap;
            break;
         // An unmatched id leaves the sprite's previous size, frame count and bitmap in place.
         default:
      }
      return effect;
   }

   @Override
   protected final void init() {

      sprites = new ExplosionEffect[capacity];
      for (int i = 0; i < capacity; i++) {
         sprites[i] = new ExplosionEffect(context);
      }
   }
}

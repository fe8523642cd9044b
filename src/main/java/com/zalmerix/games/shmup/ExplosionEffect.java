/*
 * An empty animated sprite that ExplosionPool.spawnEffect sizes and fills for each burst.
 */
package com.zalmerix.games.shmup;

final class ExplosionEffect extends AnimatedSprite {

   public ExplosionEffect(GameContext ctx) {
      super(ctx, 0, 0, 0, false);
   }

}

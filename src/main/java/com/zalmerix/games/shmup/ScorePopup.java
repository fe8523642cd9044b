/*
 * A popup that moves by its dx and dy, switching off after 35 updates or once it passes below the
 * screen or off either side.
 */
package com.zalmerix.games.shmup;

final class ScorePopup extends Sprite {

   private int lifetime;

   public ScorePopup(GameContext ctx) {
      super(ctx);
   }

   @Override
   public final void update() {
      super.update();
      lifetime--;
      if (lifetime <= 0) {
         active = false;
      } else if (this.y > context.screenHeight || this.x < 0 || this.x > context.screenWidth) {
         active = false;
      }
   }

   @Override
   public final void deactivate() {
      super.deactivate();
      lifetime = 35;
   }

}

/*
 * Runs a boss with two side turrets and a center core as a small state machine: state 4 descends
 * from above the screen, states 0 to 3 patrol sideways and fire torpedoes, and state 5 plays the
 * death sequence. Hits arrive through collidesWith, which lowers turret or center health and moves
 * the state from 0 to 1, 2 or 3 as turrets fall, then to 5 once the center's health reaches zero
 * in state 3. deactivate resets every field for a fresh descent, and readState must read fields in
 * exactly the order writeState writes them.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Boss that fires torpedoes and has two side turrets that must be destroyed
 * before the center can be hit.
 */
final class BossShip extends Sprite {

   /** Initial boss parameters */
   private static final int INITIAL_Y = -190;
   /**
    * The player's position aims the torpedoes and its weaponLevel speeds up the fire rate; while
    * it is exploding the boss neither updates nor draws.
    */
   private final PlayerShip player;
   private final ExplosionPool explosions;
   private final PowerUpPool powerUps;
   private final TorpedoPool torpedoes;
   /**
    * Played only after all three death volleys; its picture is set by pickFinalExplosion, and it
    * is not saved by writeState.
    */
   private Explosion finalExplosion;

   /** State variables */
   public int state;
   private int stage;
   private boolean leftTurretAlive;
   private boolean rightTurretAlive;
   private boolean hasCenterCannon;
   private boolean canBeHit; // when false, shots are absorbed without damage
   private int leftTurretHealth;
   private int rightTurretHealth;
   private int centerHealth;
   private int explosionsLeft; // death sequence
   private int explosionTimer;

   /**
    * Indexed by state for states 0 to 3, so the picture follows which turrets are left; frames[0]
    * is also used while descending.
    */
   private Bitmap[] frames;

   public BossShip(GameContext ctx, PlayerShip player, TorpedoPool torpedoPool, ExplosionPool explosionPool, PowerUpPool powerUpPool) {
      super(ctx);
      this.player = player;
      this.explosions = explosionPool;
      this.powerUps = powerUpPool;
      this.torpedoes = torpedoPool;
      finalExplosion = new Explosion(ctx);

      frames = new Bitmap[4];
      frames[0] = loadBitmap(R.drawable.zboss1);
      frames[1] = loadBitmap(R.drawable.zbossl);
      frames[2] = loadBitmap(R.drawable.zbossr);
      frames[3] = loadBitmap(R.drawable.zbossc);
   }

   /**
    * Spawns the effect and plays explosionSound for the large explosion id, hpexplodeSound for any
    * other id.
    */
   private void explodeAt(int x, int y, int which) {
      explosions.spawnEffect(x, y, which);
      context.playSound(which == R.drawable.explosion ? SoundManager.explosionSound : SoundManager.hpexplodeSound);
   }

   private void pickFinalExplosion() {
      int picture = R.drawable.c1;
      // Exact matches only: frameCount 12 gives c2, 18 gives c4, and any other value, such as 13,
      // keeps c1.
      switch (context.frameCount) {
         case 12:
            picture = R.drawable.c2;
            break;
         case 18:
            picture = R.drawable.c4;
            break;
      }
      finalExplosion.setFrame(picture);
   }

   /**
    * The type (6, 7 or 8, chosen like the final explosion's picture) also decides which weapon
    * setting gets enabled.
    */
   private void dropWeaponPowerUp() {
      int type = 6;
      switch (context.frameCount) {
         case 12:
            type = 7;
            break;
         case 18:
            type = 8;
            break;
      }
      // The power-up appears at the boss position with dx 0 and dy 2; the Settings change below
      // takes effect at once, not on pickup.
      powerUps.spawnPowerUpOfType(x, y, 0, 2, type);
      Settings st = Settings.getInstance(context.context);
      switch (type) {
         case 7:
            st.enableMissiles();
            break;
         case 8:
            st.enableFiveShot();
            break;
         default:
            st.enableTripShot();
            break;
      }
   }

   @Override
   public final void update() {
      if (!active || player.exploding) {
         return;
      }

      switch (state) {
         case 0:
         case 1:
         case 2:
         case 3: {
            /** Move back and forth and fire torpedoes */
            x += dx;

            // Example: frameCount 4 and weaponLevel 0 give 15 - 2 - 0 = 13; weaponLevel 1 gives 8,
            // raised to 10.
            int shotRate = 15 - context.frameCount / 2 - (player.weaponLevel * 5); // lower is faster
            if (shotRate < 10) {
               shotRate = 10; // max rate of fire
            }

            // With the floor of 10, the chance of a volley each update is at most 1 in 10, and
            // nextInt never gets a bound below 1.
            if (context.random.nextInt(shotRate) == 0) {
               // facing only sets torpedo speed: a player more than 100 pixels to either side
               // gives magnitude 2, more than 200 gives 3, so dy is 8, 6 or 5.
               int facing = 0;
               if (x > player.x + 200) {
                  facing = -3;
               } else if (x > player.x + 100) {
                  facing = -2;
               } else if (x < player.x - 200) {
                  facing = 3;
               } else if (x < player.x - 100) {
                  facing = 2;
               }

               // the further the player is to the side, the slower the torpedoes
               int dy = 8 - (facing < 0 ? -1 * facing : facing);
               // The count is checked once before up to three torpedoes are fired, so it can reach
               // 8.
               if (torpedoes.activeCount < 6) {
                  torpedoes.obtain(x, y, 0, dy, R.drawable.zbtorp);
                  if (leftTurretAlive) {
                     torpedoes.obtain(x - 35, y, -2, dy + 1, R.drawable.zbtorp);
                  }
                  if (rightTurretAlive) {
                     torpedoes.obtain(x + 35, y, 2, dy + 1, R.drawable.zbtorp);
                  }
               }
            }

            // x is clamped to 10..screenWidth and bounces; a 1 in 120 random reversal varies the
            // patrol.
            if (x <= 10) {
               x = 10;
               dx = -dx;
            } else if (x >= context.screenWidth) {
               x = context.screenWidth;
               dx = -dx;
            } else if (context.random.nextInt(120) == 0) {
               dx = -dx;
            }
            break;
         }

         case 4:
            /** Move down into position */
            y += dy;
            // From INITIAL_Y -190 with dy 2 this takes 145 updates to reach y 100.
            if (y >= 100) {
               dy = 0;
               state = 0;
            }
            break;

         case 5:
            /** Death sequence */
            explosionTimer--;
            // Volleys come every 10 updates, explosionsLeft counting 3, 2, 1 down to 0, each with
            // a vibration.
            if (explosionTimer <= 0 && explosionsLeft > 0) {
               if (explosionsLeft == 3) {
                  explodeAt(x + 15, y - 35, R.drawable.explosion);
                  explodeAt(x - 15, y - 35, R.drawable.explosion);
                  explodeAt(x, y, R.drawable.explosion);
                  context.vibrate(125L);
               } else if (explosionsLeft == 2) {
                  explodeAt(x + 35, y - 15, R.drawable.explosion);
                  explodeAt(x - 35, y - 15, R.drawable.explosion);
                  explodeAt(x, y, R.drawable.explosion);
                  context.vibrate(125L);
               } else if (explosionsLeft == 1) {
                  explodeAt(x, y, R.drawable.explosion);
                  explodeAt(x - 5, y + 25, R.drawable.explosion);
                  explodeAt(x + 5, y - 25, R.drawable.explosion);
                  context.vibrate(125L);
               }
               explosionsLeft--;
               explosionTimer = 10;
            }
            // The final animation waits until every pooled power-up is gone; the boss only goes
            // inactive once it finishes.
            if (explosionsLeft <= 0 && powerUps.activeCount <= 0) {
               finalExplosion.update();
               if (finalExplosion.finished) {
                  active = false;
               }
            }
            break;
      }
   }

   @Override
   public final void draw(Canvas canvas) {
      // State 5 draws only the final explosion, under the same condition update uses to advance
      // it, so the ship picture disappears at death.
      if (!active || player.exploding) {
         return;
      }
      switch (state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            super.draw(canvas);
            break;
         case 5:
            if (explosionsLeft <= 0 && powerUps.activeCount <= 0) {
               finalExplosion.draw(canvas);
            }
            break;
      }
   }

   @Override
   public final void readState(ObjectInputStream in) throws IOException {
      // The version number is read and not checked.
      in.readInt(); // vno

      try {
         // Any failure in the sprite part is rethrown as IOException so the boss fields are not
         // read from the wrong position.
         super.readState(in);
      } catch (Exception e) {
         // the boss fields would be read out of step: the caller gets the error
         throw new IOException(e);
      }

      state = in.readInt();
      stage = in.readInt();
      leftTurretHealth = in.readInt();
      rightTurretHealth = in.readInt();
      centerHealth = in.readInt();
      // Right before left, matching the order writeState uses.
      rightTurretAlive = in.readBoolean();
      leftTurretAlive = in.readBoolean();
      hasCenterCannon = in.readBoolean();
      canBeHit = in.readBoolean();
      explosionsLeft = in.readInt();
      explosionTimer = in.readInt();

      // An inactive boss outside state 5 keeps whatever picture it had.
      if (state != 5 && active) {
         // While descending (state 4) the boss still shows its full picture.
         setBitmap(frames[state == 4 ? 0 : state]);
      } else if (state == 5) {
         // Restoring mid-death drops another power-up, reapplies its Settings change and rebuilds
         // the unsaved final explosion picture.
         dropWeaponPowerUp();
         pickFinalExplosion();
      }
   }

   @Override
   public final void writeState(ObjectOutputStream out) throws IOException {
      // Must stay in step with the version readState consumes.
      out.writeInt(1); // vno

      super.writeState(out);

      out.writeInt(state);
      out.writeInt(stage);
      out.writeInt(leftTurretHealth);
      out.writeInt(rightTurretHealth);
      out.writeInt(centerHealth);
      out.writeBoolean(rightTurretAlive);
      out.writeBoolean(leftTurretAlive);
      out.writeBoolean(hasCenterCannon);
      out.writeBoolean(canBeHit);
      out.writeInt(explosionsLeft);
      out.writeInt(explosionTimer);
   }

   @Override
   protected final boolean collidesWith(Sprite other) {
      // Hits are ignored while descending or dying, and against sprites that are inactive or off
      // screen.
      if (!active || (state == 5 || state == 4) || !other.active || !other.isOnScreen()) {
         return false;
      }

      int relY = other.y - y;
      // relX is measured from the left edge; e.g. x 200, halfWidth 50 and a shot at x 230 give
      // relX 80, the right turret zone.
      int relX = other.x - (x - halfWidth);

      // outside the hit area
      if (relY > 25 || relY < 5 || relX > 100 || relX < 5) {
         return false;
      } else if (!canBeHit) {
         other.active = false;
         return false;
      }
      // In state 3 only the center band 31..69 takes damage; shots elsewhere pass through still
      // active.
      if (state == 3 && (relX < 70 && relX > 30)) {
         centerHealth--;
      } else if (state == 3) {
         return false;
      }
      // In state 1 (right turret gone) shots at relX 60 or more pass through; state 2 does the
      // same for 40 or less on the left.
      if (state == 1 && relX >= 60) {
         return false;
      }
      if (rightTurretAlive && relX >= 60) {
         rightTurretHealth--;
      }
      if (state == 2 && relX <= 40) {
         return false;
      }
      if (leftTurretAlive && relX <= 40) {
         leftTurretHealth--;
      }

      // At most one transition per hit, left checked first; losing the second turret goes straight
      // to state 3.
      if (leftTurretHealth <= 0 && leftTurretAlive) {
         leftTurretAlive = false;
         explodeAt(x - 35, y, R.drawable.explosion);
         context.vibrate(125L);
         state = 2;
         if (!rightTurretAlive) {
            state = 3;
         }
         setBitmap(frames[state]);
      } else if (rightTurretHealth <= 0 && rightTurretAlive) {
         rightTurretAlive = false;
         explodeAt(x + 35, y, R.drawable.explosion);
         context.vibrate(125L);
         state = 1;
         if (!leftTurretAlive) {
            state = 3;
         }
         setBitmap(frames[state]);
      } else if (centerHealth <= 0 && state == 3) {
         // start death sequence
         state = 5;
         explodeAt(other.x, other.y, R.drawable.explosion);
         context.vibrate(125L);
         // The first volley follows 10 updates after the killing shot.
         explosionTimer = 10;
         dropWeaponPowerUp();
         pickFinalExplosion();
      } else {
         // Any other hit, including state 0 shots in the unguarded middle band, shows a small hit
         // effect without changing state.
         explodeAt(other.x, other.y, R.drawable.hpexplode);
      }
      // Every counted hit consumes the shot.
      other.active = false;
      return true;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Drops the four frame references after the sprite's own cleanup.
      for (int i = 0; i < 4; i++) {
         frames[i] = null;
      }
   }

   @Override
   public final void deactivate() {
      setBitmap(frames[0]);
      dx = 1;
      dy = 2;
      x = context.screenWidth / 2;
      y = INITIAL_Y;
      active = false;

      finalExplosion.deactivate();

      // Health scales with frameCount: 6 gives turrets 12 each and the center 24; at 0 each turret
      // falls to its first hit.
      leftTurretHealth = context.frameCount * 2;
      rightTurretHealth = leftTurretHealth;
      centerHealth = leftTurretHealth * 2;
      stage = 1;
      leftTurretAlive = true;
      rightTurretAlive = true;
      canBeHit = true;
      explosionsLeft = 3;
      // Every reset starts a new descent from y -190 with dy 2.
      state = 4;
   }
}

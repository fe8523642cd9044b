/*
 * A boss enemy that slides down into view, then wanders sideways firing torpedo volleys whose
 * speed depends on how far it is from the player. Bullets wear down the left gun, the right gun
 * and then the core, and each lost part swaps the boss image. Once the core falls, the boss runs
 * three timed explosion bursts, drops a power-up and unlocks a weapon in Settings, then passes
 * updating and drawing to its BossCannons until they are destroyed. The state field selects the
 * behaviour of update, draw and collidesWith; reset must run before use, and readState must read
 * fields in the order writeState writes them.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalmerix.games.shmup.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class Boss extends Sprite {
	
	/**
	 * Modes 0 to 3 also index the images array; APPEARING and DYINGM have no image of their own.
	 */
	static final byte MODE_NORMAL = 0;
	static final byte MODE_WRANDG = 1; // right gun destroyed
	static final byte MODE_WLANDG = 2; // left gun destroyed
	static final byte MODE_WOUTGUN = 3; // no guns alive
	static final byte MODE_DYINGM = 5; //just for mission end, no coloring
	static final byte MODE_APPEARING = 4; // no coloring
	
	/**
	 * Hitbox values are offsets from the boss's y and from its left edge (x - halfWidth).
	 */
	static final int BULLET_HITBOX_HEIGHT = 25;
	static final int BULLET_HITBOX_LEFT_Y = 5;
	
	private static final int BOSS_X_DISPLACEMENT = 10;
	private static final int BOSS_START_Y = -190;

	private static final int BULLET_HITBOX_WIDTH = 100;
	private static final int BULLET_HITBOX_CORE_START = 30;
	private static final int BULLET_HITBOX_CORE_END = 70;
	private static final int BULLET_HITBOX_LEFT_END = 40;
	private static final int BULLET_HITBOX_RIGHT_START = 60;
	
	private static final int RIGHT_GUN_XOFFSET = 35;
	private static final int LEFT_GUN_XOFFSET = -35;

	private static final int BOSS_Y_MIN = 100;
	private static final int DISPLACEMENT_CHANGE_FREQ = 120;
	private static final int DISPLACEMENT_START = 1;
	private static final int BOSS_Y_DISPLACEMENT = 2;
	
	private static final int GUN_EXPLODE_DELAY = 10;
	
	private static final int BULLET_VERTICAL_UPPER = 8;

	private static final int CANON_RELOAD_MIN = 10;	
	private static final int CANON_RELOAD_BASE = 15;	
	private BossCannons canons;	
	private Bitmap[] images;

	/**
	 * Holds one of the MODE_ values, stored as an int.
	 */
	public int state;
	
	private boolean savedFlag, vulnerable, rightGunAlive, leftGunAlive;
	private int leftGunHp, rightGunHp, coreHp;
	private int explosionsLeft;
	private int savedCounter;
	private int explosionTimer;
	
	private PlayerShip ship;
	private ExplosionPool explosions;
	private PowerUpSpawner drops;
	private TorpedoGroup projectiles;
	
	public Boss(GameContext gameContext, PlayerShip ship, TorpedoGroup torpedos, ExplosionPool explosions, PowerUpSpawner drops) {
		super(gameContext);
		
		this.ship = ship;
		this.explosions = explosions;
		this.drops = drops;
		this.projectiles = torpedos;
		this.canons = new BossCannons(gameContext);

		images = new Bitmap[4];
		images[MODE_NORMAL] = loadBitmap(R.drawable.zbossr);
		images[MODE_WRANDG] = loadBitmap(R.drawable.zboss); //right gun dead
		images[MODE_WLANDG] = loadBitmap(R.drawable.zbossl); //left gun dead
		images[MODE_WOUTGUN] = loadBitmap(R.drawable.zbtorp);
	}
	
	/**
	 * The plain explosion type gets the explosion sound, and every other type gets the hit sound.
	 */
	private void explode(int x, int y, int type) {
		
		explosions.spawnSprite(x, y, type);
		game.playSound(type == R.drawable.explosion 
				? SoundManager.explosionSoundId : SoundManager.hitExplodeSoundId );
	}
	
	/**
	 * Uses the same frameCount cases as playDeathEffect, so the cannon image matches the weapon
	 * unlocked: 12 gives c2, 18 gives c4, and any other value gives c1.
	 */
	private void setGunFrame() {
		int newType = R.drawable.c1;
		switch (game.frameCount) {
		case 12:
			newType = R.drawable.c2;
			break;
		case 18:
			newType = R.drawable.c4;
			break;
		}
		canons.setImage(newType);		
	}
	
	/**
	 * With frameCount 12, for example, it drops type 7 and enables missiles; 18 gives type 8 and
	 * five-shot; any other value gives type 6 and triple shot.
	 */
	private void playDeathEffect() {
		int dropType = 6;
		switch (game.frameCount) {
		case 12:
			dropType = 7;
			break;
		case 18:
			dropType = 8;
			break;
		}
		drops.acquireOfType(x, y, 0, 2, dropType);
		Settings s = Settings.getInstance(game.context);
		switch (dropType) {
		case 7:
			s.enableMissiles();
			break;
		case 8:
			s.enableFiveShot();
			break;
		default:
			s.enableTripShot();
			break;
		}	
	}
	
	@Override
	public final void update() {
        // Nothing moves while the player ship is dying, so the boss is frozen during the player's
        // death.
        if (!active || ship.dying) return;

        switch (state) {
            // Starting from y -190 with dy 2 (set in reset), it takes (100 + 190) / 2 = 145
            // updates to reach BOSS_Y_MIN and start fighting.
            case MODE_APPEARING:
                y += dy;
                if (y >= BOSS_Y_MIN) {
                	dy = 0;
                	state = MODE_NORMAL;
                }
                break;
        	case MODE_DYINGM:
        		// A burst fires every GUN_EXPLODE_DELAY (10) updates, stepping explosionsLeft from
        		// 3 down to 0, and each step uses a different explosion pattern.
        		explosionTimer--;
        		if (explosionTimer <= 0 && explosionsLeft > 0) {
        			if (explosionsLeft == 3) {
        				explode(x + 15, y - 35, R.drawable.explosion);
        				explode(x - 15, y - 35, R.drawable.explosion);
        				explode(x, y, R.drawable.explosion);
        				game.vibrate(125L);
        			} else if (explosionsLeft == 2) {
        				explode(x + 35, y - 15, R.drawable.explosion);
        				explode(x - 35, y - 15, R.drawable.explosion);
        				explode(x, y, R.drawable.explosion);
        				game.vibrate(125L);
        			}else if (explosionsLeft == 1) {
        				explode(x, y, R.drawable.explosion);
        				explode(x - 5, y + 25, R.drawable.explosion);
        				explode(x + 5, y - 25, R.drawable.explosion);
        				game.vibrate(125L);
        			}
        			explosionsLeft--;
        			explosionTimer = GUN_EXPLODE_DELAY;
        		}
        		// The cannons take over only after the bursts end and every drop has gone, and the
        		// boss turns inactive once they report destroyed.
        		if (explosionsLeft <= 0 && drops.activeCount <= 0) {
        			canons.update();
        			if (canons.destroyed) {
        				active = false;
        			}
        		}
        		break;
        	case MODE_NORMAL:
        	case MODE_WRANDG:
        	case MODE_WLANDG:
        	case MODE_WOUTGUN:
                x += dx;
	        	// For example, frameCount 6 and weapon 1 give 15 - 3 - 5 = 7, which is raised to
	        	// 10, so a volley has a 1 in 10 chance each update; the floor also keeps nextInt's
	        	// bound positive.
	        	int frequency = CANON_RELOAD_BASE - game.frameCount / 2 - ship.weapon * 5;
	        	if (frequency < CANON_RELOAD_MIN) frequency = CANON_RELOAD_MIN;
	            if (game.random.nextInt(frequency) == 0) {
	                	// aim the shots towards the player's side
	                	byte directional = 0;
	        			// Only the size of this value is used: a boss 250 right of the ship gets
	        			// -3, so vspeed is 8 - 3 = 5 and the side shots get 6.
	        			if (x > ship.x + 200) {
	        				directional = -3;
	        			} else if (x > ship.x + 100) {
	        				directional = -2;
	        			} else if (x < ship.x - 200) {
	        				directional = 3;
	        			} else if (x < ship.x - 100) {
	        				directional = 2;
	        			}

	        			int vspeed = BULLET_VERTICAL_UPPER - (directional < 0 ? -directional : directional);
	        			// The cap is checked before the volley, so up to three shots can be added
	        			// on top of five active ones.
	        			if (projectiles.activeCount < 6) {
		                	projectiles.acquireOfType(x, y, 0, vspeed, 2130837646);
	        				if (leftGunAlive) {
			                	projectiles.acquireOfType(
			                			x + LEFT_GUN_XOFFSET, y, -2, vspeed + 1, 2130837646);
	        				}
	        				if (rightGunAlive) {
			                	projectiles.acquireOfType(
			                			x + RIGHT_GUN_XOFFSET, y, 2, vspeed + 1, 2130837646);
	        				}
		                }
	            }
	            // The boss is clamped to the range 10 to game.width, reversing at either end, and
	            // otherwise reverses at random about once every 120 updates.
	            if (x <= BOSS_X_DISPLACEMENT) {
	            	x = BOSS_X_DISPLACEMENT;
	            	dx = -dx;
	            } else if (x >= game.width) {
	            	x = game.width;
	            	dx = -dx;
	            } else if (game.random.nextInt(DISPLACEMENT_CHANGE_FREQ) == 0) {
	            	dx = -dx;
	            }
        		break;
        	default:}
	}
	
	@Override
	public final void draw(Canvas c) { 
		if (!active || ship.dying) return;		
		
		// While dying, the boss image is hidden and only the cannons are drawn, once the bursts
		// and drops are gone.
		switch (state) {
		case MODE_NORMAL:
		case MODE_WRANDG:
		case MODE_WLANDG:
		case MODE_WOUTGUN:
		case MODE_APPEARING:
			super.draw(c);
            break;
		case MODE_DYINGM:
			if (explosionsLeft <= 0 && drops.activeCount <= 0)
				canons.draw(c);
			break;
		default:
		}
	}
	
	@Override
	public final void readState(ObjectInputStream in) throws IOException {
        // The version number is read and ignored, but reading it keeps the stream aligned with
        // writeState.
        in.readInt(); // version specifier
		try {
			super.readState(in);
		} catch (Exception e) {
			// the boss fields would be read out of step: the caller gets the error
			throw new IOException(e);
		}
        state = in.readInt();
        savedCounter = in.readInt();
        leftGunHp = in.readInt();
        rightGunHp = in.readInt();
        coreHp = in.readInt();
        rightGunAlive = in.readBoolean();
        leftGunAlive = in.readBoolean();
        savedFlag = in.readBoolean();
        vulnerable = in.readBoolean();
        explosionsLeft = in.readInt();
        explosionTimer = in.readInt();
        // The image is not saved, so it is rebuilt from the state, and APPEARING uses the full
        // image.
        if (state != MODE_DYINGM && active) {
	        // while appearing the boss still shows its full image
	        setImage(images[state == MODE_APPEARING ? MODE_NORMAL : state]);	        
	        } else if (state == MODE_DYINGM) {
        		// Rebuilds the cannon image for a dying boss; this also spawns another drop and
        		// enables the weapon again.
        		playDeathEffect();
        		setGunFrame();        	
    	}
	}
	
	@Override
	public final void writeState(ObjectOutputStream out) throws IOException {
        // Fields must be written in exactly the order readState reads them.
        out.writeInt(1); // version specifier
		super.writeState(out);
        out.writeInt(state);
        out.writeInt(savedCounter);
        out.writeInt(leftGunHp);
        out.writeInt(rightGunHp);
        out.writeInt(coreHp);

        out.writeBoolean(rightGunAlive);
        out.writeBoolean(leftGunAlive);
        out.writeBoolean(savedFlag);
        out.writeBoolean(vulnerable);
        out.writeInt(explosionsLeft);
        out.writeInt(explosionTimer);
	}	

	@Override
	protected final boolean collidesWith(Sprite bullet) {
		if (!active || state == MODE_DYINGM || state == MODE_APPEARING) return false;
		if (!bullet.active || !bullet.isOnScreen()) return false;

		int offsetY = bullet.y - this.y;
		int offsetX = bullet.x - (this.x - halfWidth);
		
		// Only bullets 5 to 25 below the boss's y and 5 to 100 from its left edge count.
		if (offsetY > BULLET_HITBOX_HEIGHT || offsetY < BULLET_HITBOX_LEFT_Y) return false;
		if (!(offsetX <= BULLET_HITBOX_WIDTH && offsetX >= BULLET_HITBOX_LEFT_Y)) return false;

		// While not vulnerable, a bullet that lands is removed but does no damage.
		if (!vulnerable) {
			bullet.active = false;
			return false;
		} else if (state == MODE_WOUTGUN && (offsetX >= BULLET_HITBOX_CORE_END || offsetX <= BULLET_HITBOX_CORE_START)) {
			return false;
		} else {
			if (state == MODE_WOUTGUN) coreHp--;
			// The dead right gun's zone ignores the bullet and leaves it active; the left side
			// below works the same way.
			if (state == MODE_WRANDG && offsetX >= BULLET_HITBOX_RIGHT_START) return false;
			if (rightGunAlive && offsetX >= BULLET_HITBOX_RIGHT_START) {
				rightGunHp--;
			}
			if (state == MODE_WLANDG && offsetX <= BULLET_HITBOX_LEFT_END) return false;
			if (leftGunAlive && offsetX <= BULLET_HITBOX_LEFT_END) {
				leftGunHp--;
			}
			// Only one part can die per hit, and the left gun is checked first.
			if (leftGunHp <= 0 && leftGunAlive) {
				leftGunAlive = false;
				explode(x - 35, y, R.drawable.explosion);
				game.vibrate(125L);
				state = rightGunAlive ? MODE_WLANDG : MODE_WOUTGUN;
				setImage(images[state]);
			} else if (rightGunHp <= 0 && rightGunAlive){
				rightGunAlive = false;
				explode(x + 35, y, R.drawable.explosion);
				game.vibrate(125L);
				state = leftGunAlive ? MODE_WRANDG : MODE_WOUTGUN;
				setImage(images[state]);
			} else if (coreHp <= 0 && state == MODE_WOUTGUN) {
				state = MODE_DYINGM;
				explode(bullet.x, bullet.y, R.drawable.explosion);
				game.vibrate(125L);
				explosionTimer = GUN_EXPLODE_DELAY;
        		playDeathEffect();
        		setGunFrame();        	
			} else {
				explode(bullet.x, bullet.y, R.drawable.hpexplode);
			}
			bullet.active = false; 
			return true;
		}
	}
	
	@Override
	public final void release() {
		super.release();
		
		for (int i = 0; i < 4; i++) {
			images[i] = null;
		}
	}
	
	@Override
	public final void reset() {
		setImage(images[MODE_NORMAL]);

		dx = DISPLACEMENT_START;
		dy = BOSS_Y_DISPLACEMENT;

		// The boss starts centred and above the screen, and stays inactive until a caller
		// activates it.
		x = game.width / 2;
		y = BOSS_START_Y;
		active = false;
		
		canons.reset();

		// Hit points scale with frameCount: at 12, each gun has 24 and the core has 48.
		leftGunHp = rightGunHp = 2 * game.frameCount;
		coreHp = leftGunHp * 2;
		savedCounter = 1;
		leftGunAlive = rightGunAlive = vulnerable = true; 
		explosionsLeft = 3;
		state = MODE_APPEARING;
	}	
}

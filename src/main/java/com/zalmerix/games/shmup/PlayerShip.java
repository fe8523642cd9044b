/*
 * Models the player's ship: movement along the bottom row, firing through its own
 * PlayerTorpedoPool, hit points, lives, a timed shield, and stun and blink phases after a lost
 * life. update advances the frame counters, and draw reads them to decide what is visible, so
 * hiding, blinking and shield flicker all follow from those counters. onHit spends hit points and
 * then lives, spawning effects in the shared ExplosionPool. deactivate restores the per-life
 * defaults, and readState and writeState must keep the same field order.
 */
package com.zalmerix.games.shmup;

import android.graphics.Canvas;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A Sprite model for a player ship.
 *
 */
final class PlayerShip extends AnimatedSprite
{
	/**
	 * Frame counters: hitTimer hides and stuns the ship after a lost life, blinkTimer then drives
	 * the flicker, and powerTimer is the shield time remaining.
	 */
	private int					hitTimer, blinkTimer, powerTimer;
	private int					maxShots, moveSpeed;
	private Background			background;
	private Shield				shield;
	private ExplosionPool		explosions;

	/**
	 * Counted per fire() call: primary shots go out on every 5th call, missiles on every 3rd.
	 */
	private int					fireDelay, missileDelay;
	private boolean				mirror;

	public boolean				invulnerable, shielded;
	public boolean				stunned, exploding;
	public int					weaponLevel;
	public int					lives, hitPoints;
	public PlayerTorpedoPool	torpedoes;

	/**
	 * Initialize a new PlayerShip object and its PlayerTorpedoPool.
	 *
	 * @param context The GameContext used to draw / move the ship.
	 */
	public PlayerShip(final GameContext context, final ExplosionPool explosions, final Background background)
	{
		super(context, 4, 38, 35, true);

		this.bitmap = this.loadBitmap(R.drawable.player1);
		this.computeSize();
		this.explosions = explosions;
		this.background = background;
		this.torpedoes = new PlayerTorpedoPool(context);
		this.shield = new Shield(context);
		this.shield.active = true;
		this.lives = 3;
		// deactivate sets the per-life defaults but leaves lives alone, which is why lives is set
		// separately just before it.
		this.deactivate();
	}

	/**
	 * Update the player's ship's internal logic.
	 */
	@Override
	public final void update()
	{
		super.update();
		this.torpedoes.updateAll();
		// While exploding, the ship rises by moveSpeed each frame until it is above y = -20, then
		// calls background.updateTile() and returns to the bottom row.
		if (this.exploding)
			if (this.y >= -20)
				this.y -= this.moveSpeed;
			else
			{
				this.background.updateTile();
				this.exploding = false;
				this.y = this.context.screenHeight - 35;
			}
		else
			this.y = this.context.screenHeight - 35;

		if (this.shielded)
		{
			this.shield.update();
			this.powerTimer--;
			if (this.powerTimer <= 0)
			{
				this.powerTimer = 0;
				this.shielded = false;
			}
		}

		// The blink countdown waits until hitTimer has run out, so after a lost life the ship is
		// hidden for 50 updates and then blinks for 50 more.
		if (this.invulnerable && this.hitTimer == 0)
		{
			this.blinkTimer--;
			if (this.blinkTimer <= 0)
			{
				this.blinkTimer = 0;
				this.invulnerable = false;
			}
		}

		if (this.hitTimer > 0)
		{
			this.hitTimer--;
			if (this.hitTimer <= 0)
			{
				this.hitTimer = 0;
				this.stunned = false;
			}
		}
	}

	/**
	 * Set the maximum number of shots that may be "in the air" at once.
	 *
	 * @param value The new maximum, capped at 15.
	 */
	public final void setMaxShots(final int value)
	{
		this.maxShots = value;
		// 15 is the PlayerTorpedoPool capacity, so a higher limit could never be reached.
		if (this.maxShots > 15)
			this.maxShots = 15;
	}

	/**
	 * Render current state of player's ship to given Canvas.
	 */
	@Override
	public final void draw(final Canvas canvas)
	{
		this.torpedoes.drawAll(canvas);

		if (this.hitTimer <= 0)
			if (!this.invulnerable || this.blinkTimer % 2 != 0)
			{
				if (this.shield != null && this.shielded)
					if (this.powerTimer > 66 || this.powerTimer % 2 == 0)
					{
						this.shield.x = this.x;
						this.shield.y = this.y;
						this.shield.draw(canvas);
					}
				super.draw(canvas);
			}
	}

	@Override
	public final void readState(final ObjectInputStream input) throws IOException
	{
		super.readState(input);
		// Fields are read in exactly the order writeState writes them; changing one side without
		// the other shifts every later value.
		this.exploding = input.readBoolean();
		this.invulnerable = input.readBoolean();
		this.shielded = input.readBoolean();
		this.stunned = input.readBoolean();
		this.weaponLevel = input.readInt();
		this.lives = input.readInt();
		this.maxShots = input.readInt();
		this.moveSpeed = input.readInt();
		this.powerTimer = input.readInt();
		this.blinkTimer = input.readInt();
		this.hitTimer = input.readInt();
		this.fireDelay = input.readInt();
		this.hitPoints = input.readInt();

		// Refreshes the background after a restore, as update does when the explosion rise ends.
		this.background.updateTile();
	}

	@Override
	public final void writeState(final ObjectOutputStream output) throws IOException
	{
		super.writeState(output);

		output.writeBoolean(this.exploding);
		output.writeBoolean(this.invulnerable);
		output.writeBoolean(this.shielded);
		output.writeBoolean(this.stunned);
		output.writeInt(this.weaponLevel);
		output.writeInt(this.lives);
		output.writeInt(this.maxShots);
		output.writeInt(this.moveSpeed);
		output.writeInt(this.powerTimer);
		output.writeInt(this.blinkTimer);
		output.writeInt(this.hitTimer);
		output.writeInt(this.fireDelay);
		output.writeInt(this.hitPoints);
	}

	public final void onHit(final Sprite attacker)
	{
		// A hit counts only when the ship is vulnerable, unshielded, not exploding, active and not
		// stunned; otherwise it is ignored entirely.
		if (!this.invulnerable)
			if (!this.shielded && !this.exploding && this.active && !this.stunned)
			{
				this.hitPoints--;
				// Only exact zero costs a life; deactivate refills hitPoints to 3, so every third
				// counted hit takes a life.
				if (this.hitPoints == 0)
				{
					this.explosions.spawnEffect(this.x, this.y, R.drawable.pexplosion);
					this.context.playSound(SoundManager.explosionSound);
					this.context.vibrate(125L);

					this.lives--;
					if (this.lives <= 0)
					{
						this.lives = 0;
						this.active = false;
						this.deactivate();
					}
					else
					{
						// deactivate clears stunned, invulnerable and active, so those flags are
						// set only after it returns.
						this.deactivate();
						this.hitTimer = 50;
						this.blinkTimer = 50;
						this.stunned = true;
						this.invulnerable = true;
						this.active = true;
					}
				}
				else
				{
					// On a non-fatal hit the smaller effect appears at the attacker's position,
					// not the ship's.
					this.explosions.spawnEffect(attacker.x, attacker.y, R.drawable.hpexplode);
					this.context.playSound(SoundManager.hpexplodeSound);
					this.context.vibrate(60L);
				}
			}
	}

	/**
	 * Release the player's ship's bitmap, PlayerTorpedoPool & shield objects.
	 */
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		this.torpedoes.destroyAll();
		this.shield.onDestroy();
		this.shield = null;
	}

	/**
	 * Reset state of player ship.
	 */
	@Override
	public final void deactivate()
	{
		super.deactivate();
		this.torpedoes.resetAll();
		this.active = false;
		this.exploding = false;
		this.invulnerable = false;
		this.shielded = false;
		this.stunned = false;
		this.weaponLevel = 0;

		this.x = this.context.screenWidth / 2;
		this.y = this.context.screenHeight - 35;

		// Each lost life returns the weapon, shot limit, speed and shield to these values.
		this.maxShots = 3;
		this.moveSpeed = 8;
		this.powerTimer = 0;
		this.blinkTimer = 0;
		this.hitPoints = 3;

		this.fireDelay = 5;
		this.missileDelay = 3;
	}

	public final int getMaxShots()
	{
		return this.maxShots;
	}

	public final void activateShield()
	{
		this.shielded = true;
		// Adding and then capping means a pickup refills to 200 instead of stacking, e.g. 50 + 200
		// = 250 becomes 200.
		this.powerTimer += 200;
		if (this.powerTimer > 200)
			this.powerTimer = 200;

		this.context.playSound(SoundManager.shieldSound);
	}

	public final void moveLeft()
	{
		this.x -= this.moveSpeed;
		// Keeps the ship 10 pixels inside the left edge; moveRight does the same on the right.
		if (this.x <= 10)
			this.x = 10;
	}

	public final void moveRight()
	{
		this.x += this.moveSpeed;
		if (this.x >= this.context.screenWidth - 10)
			this.x = this.context.screenWidth - 10;
	}

	/**
	 * Spawns torpedoes at player ship's current location, according to the current weapon.
	 */
	public final void fire()
	{
		if (this.active)
			if (!this.stunned)
			{
				// secondary weapon
				if (this.weaponLevel == 6)
				{
					this.missileDelay--;
					if (this.missileDelay <= 0)
					{
						this.missileDelay = 3;

						// Missiles go out only while activeCount stays below maxShots - 2.
						if (this.torpedoes.activeCount < this.maxShots - 2)
						{
							this.mirror = !this.mirror;

							// Example: with x = 100 the first missile starts at 118 and the next
							// at 82.
							final int startX = this.mirror ? this.x + 18 : this.x - 18;

							this.torpedoes.spawnTorpedo(startX, this.y - 3, 0, -12, R.drawable.mtorp1);
						}
					}
				}

				// primary weapon
				this.fireDelay--;
				// This counts calls, not time: with fireDelay reset to 5, the primary weapon fires
				// on every fifth call to fire().
				if (this.fireDelay <= 0)
				{
					this.fireDelay = 5;

					boolean fired = false;

					// Each limit check keeps activeCount plus the shots spawned within maxShots,
					// e.g. with maxShots 3 the twin shot fires only when at most one torpedo is
					// active.
					switch (this.weaponLevel)
					{
						case 0:
							// single torpedo
							if (this.torpedoes.activeCount < this.maxShots)
							{
								this.torpedoes.spawnTorpedo(this.x + 1, this.y, 0, -12, R.drawable.mtorp);
								fired = true;
							}
							break;

						case 1:
							// two torpedoes
							if (this.torpedoes.activeCount < this.maxShots - 1)
							{
								this.torpedoes.spawnTorpedo(this.x - 7, this.y, 0, -12, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x + 7, this.y, 0, -12, R.drawable.mtorp);
								fired = true;
							}
							break;

						case 5:
							// tri-shot
							if (this.torpedoes.activeCount < this.maxShots - 2)
							{
								this.torpedoes.spawnTorpedo(this.x + 1, this.y, 0, -12, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x - 7, this.y, -2, -11, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x + 7, this.y, 2, -11, R.drawable.mtorp);

								fired = true;
							}
							break;

						case 6:
							// single torpedo alongside the secondary weapon
							if (this.torpedoes.activeCount < this.maxShots - 2)
							{

								this.torpedoes.spawnTorpedo(this.x + 1, this.y, 0, -12, R.drawable.mtorp);

								fired = true;
							}
							break;

						case 7:
							// five-shot
							if (this.torpedoes.activeCount < this.maxShots - 4)
							{
								this.torpedoes.spawnTorpedo(this.x + 1, this.y, 0, -12, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x - 7, this.y, -2, -11, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x + 7, this.y, 2, -11, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x - 18, this.y, -4, -9, R.drawable.mtorp);
								this.torpedoes.spawnTorpedo(this.x + 18, this.y, 4, -9, R.drawable.mtorp);

								fired = true;
							}
							break;

						// Any level without a case here, such as 2 to 4, fires nothing, though
						// fireDelay still restarts at 5.
						default:
							break;
					}

					// The sound plays once per volley, and not when the shot limit blocked the
					// volley.
					if (fired)
						this.context.playSound(SoundManager.firetorpSound);
				}
			}
	}
}

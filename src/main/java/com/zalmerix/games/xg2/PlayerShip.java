/*
 * Player's ship sprite, owning its torpedo pool and a shield sprite. Each update calls the base
 * and torpedo updates, keeps the ship on the bottom row or flies it up while dying, and counts
 * down the shield, hit-blink and respawn timers that draw uses to hide it, blink it or show the
 * shield. handleHit spends hit points and lives, and fire, called repeatedly, paces shots with
 * countdowns and limits them by how many torpedoes are active. readState and writeState must keep
 * the same field order.
 */
package com.zalmerix.games.xg2;

import android.graphics.Canvas;

import com.zalmerix.games.shmup.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class PlayerShip extends AnimatedSprite
{
	private ExplosionPool explosions;
	private WorldBackground background;
	private int shieldTimer, hitBlinkTimer, respawnTimer;
	public TorpedoManager torpedoes;
	public int hits;
	public boolean damaged;
	private int specialInterval;
	public boolean shielded;
	public boolean dying;
	private int fireInterval;
	public int weapon;
	private Shield shieldSprite;
	public int lives;
	private boolean sideToggle;
	public boolean respawning;
	private int maxShots;
	private int moveSpeed;

	public PlayerShip(GameContext game, ExplosionPool explosions, WorldBackground background)
	{
		super(game, 4, 38, 35, true);

		image = loadBitmap(R.drawable.ppower);
		computeSize();

		this.explosions = explosions;
		this.background = background;
		torpedoes = new TorpedoManager(game);
		shieldSprite = new Shield(game);
		shieldSprite.active = true;
		lives = 3;

		// lives is set before reset because reset leaves it alone, so the count carries across
		// lost lives.
		reset();
	}

	@Override
	public final void draw(Canvas canvas)
	{
		torpedoes.drawAll(canvas);

		// Hidden while respawnTimer runs; while damaged it shows only on odd hitBlinkTimer values,
		// so it blinks. The shield draws steadily until shieldTimer falls to 66 (3 * 200 / 9 in
		// integer math), then only on even ticks.
		if (respawnTimer <= 0)
		{
			if (damaged == false || hitBlinkTimer % 2 != 0)
			{
				if (shieldSprite != null && shielded == true)
				{
					if (shieldTimer > ((3 * 200) / 9) || shieldTimer % 2 == 0)
					{
						shieldSprite.x = x;
						shieldSprite.y = y;
						shieldSprite.draw(canvas);
					}
				}

				super.draw(canvas);
			}
		}
	}

	@Override
	public final void readState(ObjectInputStream ois) throws IOException
	{
		// Fields are read in the order writeState writes them; specialInterval and sideToggle are
		// not saved.
		super.readState(ois);

		dying = ois.readBoolean();
		damaged = ois.readBoolean();
		shielded = ois.readBoolean();
		respawning = ois.readBoolean();
		weapon = ois.readInt();
		lives = ois.readInt();
		maxShots = ois.readInt();
		moveSpeed = ois.readInt();
		shieldTimer = ois.readInt();
		hitBlinkTimer = ois.readInt();
		respawnTimer = ois.readInt();
		fireInterval = ois.readInt();
		hits = ois.readInt();

		background.selectWorld();
	}

	@Override
	public final void writeState(ObjectOutputStream oos) throws IOException
	{
		super.writeState(oos);

		oos.writeBoolean(dying);
		oos.writeBoolean(damaged);
		oos.writeBoolean(shielded);
		oos.writeBoolean(respawning);
		oos.writeInt(weapon);
		oos.writeInt(lives);
		oos.writeInt(maxShots);
		oos.writeInt(moveSpeed);
		oos.writeInt(shieldTimer);
		oos.writeInt(hitBlinkTimer);
		oos.writeInt(respawnTimer);
		oos.writeInt(fireInterval);
		oos.writeInt(hits);
	}

	@Override
	public final void release()
	{
		super.release();

		torpedoes.releaseAll();
		shieldSprite.release();
		shieldSprite = null;
	}

	@Override
	public final void reset()
	{
		super.reset();

		torpedoes.resetAll();

		active = false;
		dying = false;
		damaged = false;
		shielded = false;
		respawning = false;
		weapon = 0;
		x = game.width / 2;
		y = game.height - 35;
		maxShots = 3;
		moveSpeed = 8;
		shieldTimer = 0;
		hitBlinkTimer = 0;

		// Each life absorbs three hits. respawnTimer is not touched here, so the value handleHit
		// sets after calling reset stays.
		hits = 3;
		fireInterval = 5;
		specialInterval = 3;
	}

	public final void setMaxShots(int count)
	{
		maxShots = count;

		// 15 matches the size passed to the torpedo pool's SpriteGroup.
		if (maxShots > 15)
			maxShots = 15;
	}

	public final int getMaxShots()
	{
		return maxShots;
	}

	public final void activateShield()
	{
		shielded = true;
		// Each pickup adds 200 update ticks, capped at 200, so a second pickup refills rather than
		// stacks.
		shieldTimer += 200;

		if (shieldTimer > 200)
			shieldTimer = 200;

		game.playSound(SoundManager.titleSoundId);
	}

	public final void moveLeft()
	{
		x -= moveSpeed;

		if (x <= 10)
			x = 10;
	}

	public final void moveRight()
	{
		x += moveSpeed;

		if (x >= game.width - 10)
			x = game.width - 10;
	}

	public final void handleHit(Sprite sprite)
	{
		// Any of damaged, shielded, dying, inactive or respawning makes the ship ignore the hit;
		// with hits at 3, the third hit costs a life.
		if (damaged == false && shielded == false && dying == false && active == true && respawning == false)
		{
			hits--;

			if (hits == 0)
			{
				// life exploded
				explosions.spawnSprite(x, y, R.drawable.player1);
				game.playSound(SoundManager.explosionSoundId);
				game.vibrate(125L);
				lives--;

				if (lives <= 0)
				{
					lives = 0;
					active = false;
					reset();
				}
				else
				{
					// reset clears active, so it is set again below. The ship is then hidden and
					// immune for 50 ticks, then blinks for 50 more, because hitBlinkTimer only
					// counts down once respawnTimer reaches 0.
					reset();
					respawnTimer = 50;
					hitBlinkTimer = 50;
					respawning = true;
					damaged = true;
					active = true;
				}
			}
			else
			{
				// hit
				explosions.spawnSprite(sprite.x, sprite.y, R.drawable.hpexplode);
				game.playSound(SoundManager.hitExplodeSoundId);
				game.vibrate(60L);
			}
		}
	}

	@Override
	public final void update()
	{
		super.update();
		torpedoes.updateAll();

		if (dying)
		{
			// When dying, the ship flies upward until above -20, then updates the background and
			// returns to the bottom row.
			if (y >= -20)
			{
				y += -moveSpeed;
			}
			else
			{
				background.selectWorld();
				dying = false;
				y = game.height - 35;
			}
		}
		else
		{
			// Outside the dying climb the ship is pinned to the bottom row on every update.
			y = game.height - 35;
		}

		if (shielded)
		{
			shieldSprite.update();
			shieldTimer--;

			if (shieldTimer <= 0)
			{
				shieldTimer = 0;
				shielded = false;
			}
		}


		if (damaged && respawnTimer == 0)
		{
			hitBlinkTimer--;

			if (hitBlinkTimer <= 0)
			{
				hitBlinkTimer = 0;
				damaged = false;
			}
		}

		if (respawnTimer > 0)
		{
			respawnTimer--;

			if (respawnTimer <= 0)
			{
				respawnTimer = 0;
				respawning = false;
			}
		}
	}

	public final void fire()
	{
		if (active == false || respawning == true)
			return;

		// Weapon 6 also fires an option shot every third call, alternating 18 pixels right and
		// left, only while activeCount is below maxShots - 2.
		if (weapon == 6)
		{
			specialInterval--;

			if (specialInterval <= 0)
			{
				specialInterval = 3;

				if (torpedoes.activeCount < (maxShots - 2))
				{
					int xp;

					sideToggle = !sideToggle;

					xp = (sideToggle) ? x + 18 : x - 18;
					torpedoes.spawnTorpedo(xp, y - 3, 0, -12, R.drawable.options);
				}
			}
		}

		// The main gun fires once every 5 calls, and each pattern needs room for all its shots:
		// five-way requires activeCount below maxShots - 4, so at most 10 active with maxShots 15.
		fireInterval--;

		boolean fired = false;

		if (fireInterval <= 0)
		{
			fireInterval = 5;

			switch (weapon)
			{
				case 0: // single torp
				{
					if (torpedoes.activeCount < maxShots)
					{
						torpedoes.spawnTorpedo(x + 1, y, 0, -12, R.drawable.mtorp1);
						fired = true;
					}
					break;
				}

				case 1: // double torp
				{
					if (torpedoes.activeCount < (maxShots - 1))
					{
						torpedoes.spawnTorpedo(x - 7, y, 0, -12, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x + 7, y, 0, -12, R.drawable.mtorp1);
						fired = true;
					}
					break;
				}

				case 5: // split shot
				{
					if (torpedoes.activeCount < (maxShots - 2))
					{
						torpedoes.spawnTorpedo(x + 1, y, 0, -12, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x - 7, y, -2, -11, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x + 7, y, 2, -11, R.drawable.mtorp1);
						fired = true;
					}
					break;
				}

				case 6: // single torp, options fire separately above
				{
					if (torpedoes.activeCount < (maxShots - 2))
					{
						torpedoes.spawnTorpedo(x + 1, y, 0, -12, R.drawable.mtorp1);
						fired = true;
					}

					break;
				}

				case 7: // five-way shot
				{
					if (torpedoes.activeCount < (maxShots - 4))
					{
						torpedoes.spawnTorpedo(x + 1, y, 0, -12, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x - 7, y, -2, -11, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x + 7, y, 2, -11, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x - 18, y, -4, -9, R.drawable.mtorp1);
						torpedoes.spawnTorpedo(x + 18, y, 4, -9, R.drawable.mtorp1);
						fired = true;
					}

					break;
				}
			}

			if (fired)
				game.playSound(SoundManager.fireTorpedoSoundId);
		}
	}
}

package com.zalmerix.games.xg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zalmerix.games.shmup.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Manages enemy sprites, level pathing, scrolling, scoring,
 * and behavior related to enemies and torpedoes.
 *
 */
final class EnemyLayer extends SpriteGroup {
	/** Movement offsets for enemy pathing. */
	public static final int DIRECTION_OFFSETS2D[][] = {
		{0,-4},{1,-4},{3,-3},{4,-1},{4,0},{4,1},{3,3},{1,4},
		{0,4},{-1,4},{-3,3},{-4,1},{-4,0},{-4,-1},{-3,-3},{-1,-4}
	};

	/** Bitmap cache for enemy types. */
	private Bitmap enemyBitmaps[];

	/** Torpedo manager. */
	private TorpedoGroup torpedoes;

	/** Boss sprite manager. */
	private Boss boss;

	/** Random generator. */
	private Random random;

	/** Current enemy wave (level/cluster). */
	private int wave;

	/** Maximum allowed attacking enemies. */
	private int attackLimit;

	/** Reference to the player spaceship. */
	private PlayerShip ship;

	/** Explosion effect pool. */
	private ExplosionPool effects;

	/** Spawner for power-up particles. */
	private PowerUpSpawner powerUps;

	/** Popups for score display. */
	private ScorePopupPool scorePopups;

	/** Level loader and path generator. */
	private LevelLoader routes;

	/** Scroll speed in pixels/frame. */
	private int scrollSpeed;

	/** Horizontal scroll offset. */
	private int originX;

	/** Limit for scroll range. */
	private int scrollLimit;

	/** Difficulty scaling factor. */
	private int difficulty;

	/** True once the boss has been launched. */
	public boolean endReached;

	/**
	 * Sets up path coordinates from level route data.
	 * @param routeId Route index.
	 * @param enemy Enemy sprite.
	 */
	private static void setRoute(int routeId, EnemySprite enemy) {
		// Finds the first step of this route whose direction equals the enemy's current direction,
		// stopping early at a negative terminator; no more than 50 steps are searched.
		int j = 0;
		for(j = 0; j < 50; j++) {
			if (EnemyRoutes.ROUTES[routeId][j][0] < 0) {
				break;
			} else if (EnemyRoutes.ROUTES[routeId][j][0] == enemy.direction) {
				break;
			}
		}
		// No match within 50 steps: the enemy wanders freely and turns every 10 frames.
		if (j >= 50) {
			enemy.stepFrames = 10;
			enemy.route = -1;
		} else {
			// A terminator also lands here, with that step's length as stepFrames; updateAll retries
			// another route while route or stepFrames is negative.
			enemy.route = routeId;
			enemy.step = j;
			enemy.stepFrames = EnemyRoutes.ROUTES[routeId][j][1];
		}
	}

	/**
	 * Randomly fires a torpedo from the enemy.
	 * @param enemy Enemy sprite.
	 */
	private void tryFireTorpedo(EnemySprite enemy) {
		int shootChance = 40 - (wave / 2) - (ship.weapon * 5);
		// The bound is floored at 50, which also keeps the nextInt argument positive.
		if (shootChance < 50) {
			shootChance = 50;
		}
		int shootCheck = random.nextInt(shootChance);
		// nextInt returns 0 with chance 1/shootChance, so at the floor an enemy fires on about one
		// frame in 50; no more than 7 enemy torpedoes fly at once.
		if (torpedoes.activeCount < 7 && shootCheck == 0) {
			int aimDir = 0;
			// Horizontal distance to the player sets the aim: over 200 px gives 3, over 100 px
			// gives 2, otherwise 0.
			if (enemy.x > ship.x + 200) {
				aimDir = -3;
			} else if (enemy.x > ship.x + 100) {
				aimDir = -2;
			} else if (enemy.x < ship.x - 200) {
				aimDir = 3;
			} else if (enemy.x < ship.x - 100) {
				aimDir = 2;
			}
			// The step keeps its sign, toward the player; only its size slows the torpedo.
			int aimSize = aimDir;
			if (aimSize < 0) {
				aimSize *= -1;
			}
			// A wider aim gives a slower torpedo: wave 10 with aimDir 3 gives 8 + 2 - 3 = 7.
			int torpedoSpeed = 8 + (wave / 5) - aimSize;
			torpedoes.acquireOfType(enemy.x, enemy.y, aimDir, torpedoSpeed,
					R.drawable.etorp);
		}
	}

	/**
	 * Launches an enemy sprite along a path.
	 * @param enemy Enemy sprite.
	 * @param start True if the boss may be launched.
	 */
	private void launchEnemy(EnemySprite enemy, boolean start) {
		int launchedType;
		int formationIndex = enemy.formationIndex;
		int enemyType = routes.getShape(formationIndex);
		// -1 marks a slot this level leaves empty; the sprite stays inactive.
		if (enemyType == -1) {
			return;
		}
		// Shape 18 is the boss and has no bitmap slot; it starts only from startWave, not when the
		// formation is relaunched during the boss fight.
		if (enemyType == 18) {
			// Boss
			if (start) {
				boss.reset();
				boss.active = true;
				endReached = true;
			}
			return;
		}
		// About one launch in 60 becomes type 17, which is marked type 1, takes one hit and blasts
		// its neighbours in collectScore.
		if (game != null && game.random.nextInt(60) == 0) {
			launchedType = 17;
		} else {
			launchedType = enemyType;
		}
		routes.placeAtPathStart(enemy);
		// entryDelay counts frames down before the entry path starts; health is kept in variant.
		enemy.entryDelay = routes.getDelay(formationIndex);
		// route holds the path id, step the step index and stepFrames the frames left on the
		// step.
		enemy.route = routes.getPathId(formationIndex);
		enemy.direction = routes.getStepDirection(enemy.route, 0);
		enemy.stepFrames = routes.getStepDistance(enemy.route, 0);
		enemy.variant = routes.getPower(formationIndex);
		// entering marks the entry phase; leader -1 means the enemy follows no leader.
		enemy.active = true;
		enemy.entering = true;
		enemy.step = 0;
		enemy.leader = -1;
		enemy.setImage(enemyBitmap(launchedType));
		enemy.type = (launchedType == 17) ? 1 : 0;
		if (launchedType == 17) {
			enemy.variant = 1;
		}

	}

	/**
	 * Applies damage to a sprite and spawns explosion/effects.
	 * @param sprite Sprite to damage.
	 * @param damage Type of the hitting shot; special shots deal double damage.
	 */
	private void damageSprite(Sprite sprite, int damage) {
		if (sprite != null) {
			// One hit removes one point of variant; shot type R.drawable.options or 1 removes a
			// second.
			sprite.variant--;
			if (damage == R.drawable.options || damage == 1) {
				sprite.variant--;
			}
			// Zero or below destroys the sprite; either effect is drawn 10 px below its y.
			if (sprite.variant <= 0) {
				effects.spawnSprite(sprite.x, sprite.y + 10, R.drawable.explosion);
				game.playSound(SoundManager.enemyExplodeSoundId);
				sprite.active = false;
			} else {
				effects.spawnSprite(sprite.x, sprite.y + 10, R.drawable.hpexplode);
				game.playSound(SoundManager.hitExplodeSoundId);
			}
		}
	}

	/**
	 * Returns the X offset for a formation slot.
	 * @param slot Formation slot index.
	 * @return X offset in pixels.
	 */
	private int columnX(int slot) {
		// (slot - (slot/8)*8) is the column in a row of 8, 32 px apart: slot 13 gives originX +
		// 160.
		return originX + (slot - (slot/8)*8)*32;
	}

	/**
	 * Computes score for a sprite and spawns score popup.
	 * @param sprite Sprite to score.
	 * @return Score value.
	 */
	private int computeScore(Sprite sprite) {
		// Scores only a sprite the last hit deactivated; a survivor yields 0. The sprite must be
		// an EnemySprite.
		int totalScore = 0;
		if (!sprite.active) {
			EnemySprite eSprite = (EnemySprite)sprite;
			// Slots 8 and up: negative direction (in formation or dropping back) scores 50; diving
			// scores (6 - row)*100, so slot 13 (row 1) gives 500 and drops a power-up.
			if (eSprite.formationIndex >= 8) {
				if (eSprite.direction < 0) {
					totalScore += 50;
				} else {
					int level = 6 - eSprite.formationIndex/8;
					totalScore += level * 100;

					powerUps.acquire(eSprite.x - eSprite.halfWidth, eSprite.y,  0, 4);
				}
			} else {
				// Slots 0-7 lead dives: 200 in formation; diving, the score doubles for each
				// follower in slots index+7 and index+8 whose leader is this slot: 500, 1000 or
				// 2000.
				if (eSprite.direction < 0) {
					totalScore += 200;
				} else {
					int formationIndex = eSprite.formationIndex, escorts = 0;
					for(int i = formationIndex+7; i < formationIndex+9; i++) {
						EnemySprite child = (EnemySprite)sprites[i];
						if (child.leader == formationIndex)
							escorts++;
					}
					scorePopups.spawnPopup(eSprite.x, eSprite.y, escorts);
					switch(escorts) {
						case 0:
							totalScore += 500;
							break;
						case 1:
							totalScore += 1000;
							break;
						case 2:
							totalScore += 2000;
							break;
						case 3:
							totalScore += 4000;
							break;
					}
				}
			}
		}
		return totalScore;
	}

	/**
	 * Returns the Y offset for a formation row.
	 * @param slot Formation slot index.
	 * @return Y offset in pixels.
	 */
	private static int rowY(int slot) {
		// Rows are 32 px apart from y 40: slot 13 sits at y 72.
		return (slot/8)*32 + 40;
	}

	/**
	 * Returns a cached bitmap for the enemy type, loading if needed.
	 * @param type Enemy type index.
	 * @return Bitmap for the enemy type.
	 */
	private Bitmap enemyBitmap(int type) {
		// Loads on first use and caches; type must be 0..17 to fit the array.
		if (enemyBitmaps[type] != null) {
			return enemyBitmaps[type];
		} else {
			enemyBitmaps[type] = loadBitmap(getEnemyResourceId(type));
			return enemyBitmaps[type];
		}
	}

	/**
	 * Type n maps to enemy(n+1); any other value falls back to enemy1.
	 */
	private int getEnemyResourceId(int type) {
		switch (type) {
			case 0: return R.drawable.enemy1;
			case 1: return R.drawable.enemy2;
			case 2: return R.drawable.enemy3;
			case 3: return R.drawable.enemy4;
			case 4: return R.drawable.enemy5;
			case 5: return R.drawable.enemy6;
			case 6: return R.drawable.enemy7;
			case 7: return R.drawable.enemy8;
			case 8: return R.drawable.enemy9;
			case 9: return R.drawable.enemy10;
			case 10: return R.drawable.enemy11;
			case 11: return R.drawable.enemy12;
			case 12: return R.drawable.enemy13;
			case 13: return R.drawable.enemy14;
			case 14: return R.drawable.enemy15;
			case 15: return R.drawable.enemy16;
			case 16: return R.drawable.enemy17;
			case 17: return R.drawable.enemy18;
			default: return R.drawable.enemy1;
		}
	}

	/**
	 * Constructor. Initializes all components and preloads enemy bitmaps.
	 * @param game Game context.
	 * @param ship Player ship.
	 * @param effects Explosion effect pool.
	 * @param powerUps Power-up spawner.
	 * @param scorePopups Score popup pool.
	 */
	public EnemyLayer(GameContext game, PlayerShip ship, ExplosionPool effects, PowerUpSpawner powerUps,
						ScorePopupPool scorePopups) {
		// 48 slots, six rows of 8.
		super(game, 48);
		enemyBitmaps = new Bitmap[18];
		torpedoes = new TorpedoGroup(game);
		// The boss shares this layer's torpedo group, effects and power-up spawner.
		boss = new Boss(game, ship, torpedoes, effects, powerUps);
		random = game.random;
		this.ship = ship;
		this.effects = effects;
		this.powerUps = powerUps;
		this.scorePopups = scorePopups;
		routes = new LevelLoader(game);
		scrollSpeed = 1;
		scrollLimit = 256;
		difficulty = 1;
		endReached = false;
		// Decodes every enemy bitmap up front so none loads mid-wave.
		for(int i = 0; i < 18; i++)
			enemyBitmap(i);
	}

	/** Allocates sprite pool for enemies. */
	@Override
	protected final void allocate() {
		this.sprites = new EnemySprite[48];
		for(int i = 0; i < 48; i++) {
			sprites[i] = new EnemySprite(game, i);
		}
	}

	/**
	 * Starts a new enemy wave/level.
	 * @param wave Wave number.
	 * @param mode Advance mode.
	 */
	public final void startWave(int wave, int mode) {
		super.resetAll();
		boss.reset();
		torpedoes.resetAll();
		this.wave = wave;
		endReached = false;
		if (mode == 1) {
			// In mode 1, waves past 17 wrap (18 becomes 1); each wrap to 1 raises difficulty,
			// capped at 3.
			if (this.wave > 17) {
				this.wave = (this.wave % 17);
				this.wave = (this.wave == 0) ? 1 : this.wave;
				if (this.wave == 1) {
					difficulty++;
					if (difficulty > 3) {
						difficulty = 3;
					}
				}
			}
			// Mode 1 skips waves 6 and 12 and also advances the game's frame count by one.
			if (this.wave == 6 || this.wave == 12) {
				this.wave++;
				game.frameCount++;
			}
		}
		// Dive limit is 2*wave + 1: wave 3 allows 7, capped at 25 from wave 12.
		attackLimit = this.wave * 2 + 1;
		if (attackLimit > 25) {
			attackLimit = 25;
		}
		int level = (this.wave == 0) ? 1 : this.wave;
		routes.loadLevel(level);
		// Every slot is counted before launch; slots left inactive drop out when updateAll
		// recounts.
		for(int i = 0; i < 48; i++) {
			activeCount++;
			launchEnemy((EnemySprite)sprites[i], true);
		}
	}

	/** Draws all enemies, torpedoes and boss if not dying. */
	@Override
	protected final void drawAll(Canvas canvas) {
		// Nothing is drawn while the player is dying; updateAll is frozen then too.
		if (!ship.dying) {
			super.drawAll(canvas);
			torpedoes.drawAll(canvas);
			if (boss.active) {
				boss.draw(canvas);
			}
		}
	}

	/** Reads enemy layer state from stream. */
	@Override
	protected final void readState(ObjectInputStream input) throws IOException {
		// Reads must follow writeState's order: marker, originX, scrollSpeed, each sprite, then
		// the boss.
		input.readInt(); // format version, unused
		originX = input.readInt();
		scrollSpeed = input.readInt();
		for(int i = 0; i < this.capacity; i++) {
			try {
				((EnemySprite)sprites[i]).readState(input);
			} catch (Exception e) {
				// later sprites and the boss would be read out of step: the caller gets the error
				throw new IOException(e);
			}
		}
		boss.readState(input);
	}

	/** Writes enemy layer state to stream. */
	@Override
	protected final void writeState(ObjectOutputStream output) throws IOException {
		output.writeInt(1);
		output.writeInt(originX);
		output.writeInt(scrollSpeed);
		for(int i = 0; i < 48; i++)
			((EnemySprite)sprites[i]).writeState(output);
		boss.writeState(output);
	}

	/** Returns the torpedo group. */
	public final TorpedoGroup getTorpedoes() {
		return torpedoes;
	}

	/** Returns true if all enemies and boss are cleared. */
	public final boolean isCleared() {
		// Cleared only when the boss is inactive and no enemy is active.
		return !boss.active ? (activeCount <= 0) : false;
	}

	/** Resets all enemies, torpedoes, boss and the difficulty. */
	@Override
	protected final void resetAll() {
		super.resetAll();
		torpedoes.resetAll();
		boss.reset();
		// Unlike startWave, this also puts difficulty back to 1.
		difficulty = 1;
	}

	/**
	 * Updates all enemies, paths, scrolling, and torpedoes.
	 */
	@Override
	protected final void updateAll() {
		if (ship.dying) {
			return;
		}
		// Counts are rebuilt each frame: waitCount counts divers on their own path,
		// attackActiveCount enemies still on the entry path.
		activeCount = 0;
		int waitCount = 0;
		int attackActiveCount = 0;
		Sprite sprites[] = this.sprites;
		for(int i = 0; i < 48; i++) {
			EnemySprite enemy = (EnemySprite)sprites[i];
			if (enemy.active) {
				activeCount++;
				if (enemy.direction >= 0 && enemy.leader < 0 && !enemy.entering) {
					waitCount++;
				}
				if (enemy.entering) {
					attackActiveCount++;
				}
			}
		}
		// During the boss fight an emptied formation is relaunched with start false, so no second
		// boss appears; boss state 5 explodes every enemy instead.
		if (boss.active) {
			boss.update();
			if (boss.state != Boss.MODE_DYINGM && activeCount <= 0) {
				super.resetAll();
				torpedoes.resetAll();
				for(int i = 0; i < 48; i++) {
					activeCount++;
					launchEnemy((EnemySprite)sprites[i], false);
				}
			} else if (boss.state == Boss.MODE_DYINGM) {
				explodeAll();
			}
		}
		// The formation sways between x 10 and width - 256, reversing at each end; a 480 px screen
		// gives 10..224.
		originX += scrollSpeed;
		if (originX <= 10) {
			originX = 10;
			scrollSpeed = -scrollSpeed;
		} else if (originX >= game.width - scrollLimit) {
			originX = game.width - scrollLimit;
			scrollSpeed = -scrollSpeed;
		}
		for(int i = 0; i < 48; i++) {
			EnemySprite enemy = (EnemySprite)sprites[i];
			if (enemy.active) {
				// leader >= 0 marks an escort following the leader in that slot.
				if (enemy.leader >= 0) {
					int formationIndex = enemy.formationIndex;
					EnemySprite targetSprite = (EnemySprite)sprites[enemy.leader];
					EnemySprite startSprite = (EnemySprite)sprites[formationIndex];
					if (!targetSprite.active) {
						startSprite.leader = -1;
					} else if (targetSprite.direction >= 0) {
						startSprite.direction = targetSprite.direction;
					} else {
						startSprite.x = columnX(formationIndex) + scrollSpeed;
						startSprite.y = -10;
						startSprite.direction = -2;
						startSprite.route = -1;
						startSprite.stepFrames = 2;
						startSprite.leader = -1;
					}
				}
				if (enemy.entering) {
					int formationIndex = enemy.formationIndex;
					if (enemy.entryDelay > 0) {
						enemy.entryDelay--;
					} else if (enemy.route >= 0) {
						// Offsets scale by 1 + difficulty/2 in integer steps: offset 4 moves 6 px
						// at difficulty 1 and 10 px at difficulty 3.
						enemy.x += DIRECTION_OFFSETS2D[enemy.direction][0] +
								(difficulty * DIRECTION_OFFSETS2D[enemy.direction][0]) / 2;
						enemy.y += DIRECTION_OFFSETS2D[enemy.direction][1] +
								(difficulty * DIRECTION_OFFSETS2D[enemy.direction][1]) / 2;
						enemy.stepFrames--;
						if (enemy.stepFrames <= 0) {
							enemy.step++;
							enemy.direction = routes.getStepDirection(enemy.route, enemy.step);
							enemy.stepFrames = routes.
									getStepDistance(enemy.route, enemy.step);
							if (difficulty > 1) {
								// Difficulty 3 halves each step's frame count; difficulty 2 leaves
								// it unchanged.
								enemy.stepFrames /= (((difficulty - 1)/2) + 1);
							}
							// A negative direction ends the path and the enemy homes on its slot.
							if (enemy.direction < 0) {
								enemy.route = -1;
							}
						}
						tryFireTorpedo(enemy);
					} else {
						// Within 2*difficulty + 4 px (6 at difficulty 1) an axis snaps to the
						// slot; when both snap, the enemy rejoins the formation and skips firing.
						int dx = columnX(formationIndex) - enemy.x;
						if (dx < 0) {
							dx *= -1;
						}
						int dy = rowY(formationIndex) - enemy.y;
						if (dy < 0) {
							dy *= -1;
						}
						if (dy < (difficulty * 2) + 4) {
							enemy.y = rowY(formationIndex);
							if (dx < (difficulty * 2) + 4) {
								enemy.x = columnX(formationIndex);
								enemy.direction = -1;
								enemy.entering = false;
								continue;
							} else {
								// Directions 0, 4, 8 and 12 are up, right, down and left; 2, 6, 10
								// and 14 are the diagonals.
								enemy.direction = 0;
								if (columnX(formationIndex) > enemy.x) {
									enemy.direction = 4;
								} else {
									enemy.direction = 12;
								}
							}
						} else if (rowY(formationIndex) < enemy.y) {
							if (dx < (difficulty * 2) + 4) {
								enemy.x = columnX(formationIndex);
								enemy.direction = 0;
							} else if (columnX(formationIndex) > enemy.x) {
								enemy.direction = 2;
							} else {
								enemy.direction = 14;
							}
						} else if (dx < (difficulty * 2) + 4) {
							enemy.x = columnX(formationIndex);
							enemy.direction = 8;
						} else if (columnX(formationIndex) > enemy.x) {
							enemy.direction = 6;
						} else {
							enemy.direction = 10;
						}
						enemy.x += DIRECTION_OFFSETS2D[enemy.direction][0] +
								(difficulty * DIRECTION_OFFSETS2D[enemy.direction][0]) / 2;
						enemy.y += DIRECTION_OFFSETS2D[enemy.direction][1] +
								(difficulty * DIRECTION_OFFSETS2D[enemy.direction][1]) / 2;
					}
				} else if (enemy.direction == -1) {
					enemy.x += scrollSpeed;
					// A dive needs no enemy on an entry path and fewer than attackLimit diving,
					// then either fewer than attackLimit left or nextInt(9000) below wave + 2*(48
					// - activeCount): wave 5 with 30 active gives 41.
					int abortChance = random.nextInt(9000);
					if (attackActiveCount != 0 || waitCount >= attackLimit ||
							!(activeCount < attackLimit || abortChance <
									(wave + ((48 - activeCount) * 2)))) {
						continue;
					}
					int route = random.nextInt(2);
					switch(route) {
						case 0:
							enemy.direction = EnemyRoutes.ROUTES[0][0][0];
							enemy.stepFrames = EnemyRoutes.ROUTES[0][0][1];
							enemy.route = 0;
							break;
						default:
							enemy.direction = EnemyRoutes.ROUTES[1][0][0];
							enemy.stepFrames = EnemyRoutes.ROUTES[1][0][1];
							enemy.route = 1;
							break;

					}
					enemy.step = 0;
					waitCount++;
					int formationIndex = enemy.formationIndex;
					// A leader takes formation members in slots index+7 and index+8 as escorts.
					if (formationIndex < 8) {
						for(int j = formationIndex + 7; j < formationIndex + 9; j++) {
							if (sprites[j].active && ((EnemySprite)sprites[j]).direction == -1) {
								((EnemySprite)sprites[j]).leader = formationIndex;
							}
						}
					}
				} else if (enemy.direction == -2) {
					enemy.x += scrollSpeed;
					enemy.y += 2;
					// Drops 2 px per frame into its own row, then rejoins the formation.
					if (enemy.y >= rowY(i)) {
						enemy.y = rowY(i);
						enemy.direction = -1;
						continue;
					}
				} else {
					// Diving offsets are not scaled by difficulty; x wraps 32 px past either edge.
					enemy.x += DIRECTION_OFFSETS2D[enemy.direction][0];
					enemy.y += DIRECTION_OFFSETS2D[enemy.direction][1];
					if (enemy.x > game.width + 32) {
						enemy.x = -32;
					} else if (enemy.x < -32) {
						enemy.x = game.width + 32;
					}
					// Leaving the bottom restarts the enemy above its slot and frees a leader's
					// escorts; waitCount drops so another dive may start this frame.
					if (enemy.y > game.height) {
						enemy.x = columnX(i) + scrollSpeed;
						enemy.y = -30;
						enemy.direction = -2;
						enemy.route = -1;
						enemy.stepFrames = 2;
						enemy.leader = -1;
						waitCount--;
						if (i < 8) {
							for(int j = i + 7; j < i + 9; j++) {
								((EnemySprite)sprites[j]).leader = -1;
							}
						}
					} else if (enemy.y < 0) {
						// A diver above the top edge turns straight down.
						enemy.direction = 8;
					}
					// Escorts advance no path of their own; they take the leader's direction.
					if (enemy.leader < 0) {
						enemy.stepFrames--;
						if (enemy.stepFrames <= 0) {
							if (enemy.route >= 0) {
								int oldDirection = enemy.direction;
								enemy.step++;
								enemy.direction =
										EnemyRoutes.ROUTES[enemy.route][enemy.step][0];
								enemy.stepFrames =
										EnemyRoutes.ROUTES[enemy.route][enemy.step][1];
								// At route end the old direction is kept and a random route 2..9
								// is joined at a step with that direction, retrying until one
								// gives a route and non-negative length.
								if (enemy.direction < 0) {
									enemy.direction = oldDirection;
									do {
										int pathTypeNum = random.nextInt(8);
										switch(pathTypeNum) {
											case 0:
												setRoute(2, enemy);
												break;
											case 1:
												setRoute(3, enemy);
												break;
											case 2:
												setRoute(4, enemy);
												break;
											case 3:
												setRoute(5, enemy);
												break;
											case 4:
												setRoute(6, enemy);
												break;
											case 5:
												setRoute(7, enemy);
												break;
											case 6:
												setRoute(8, enemy);
												break;
											case 7:
												setRoute(9, enemy);
												break;
											default:
												enemy.stepFrames = 10;
												enemy.route = -1;
												break;
										}
										if (enemy.route >= 0 && enemy.stepFrames >= 0) {
											break;
										}
									} while(true);
								}
							} else {
								// Without a route the enemy turns one step either way every 10
								// frames, wrapping between 15 and 0.
								if (random.nextInt(2) != 0) {
									enemy.direction++;
									if (enemy.direction > 15) {
										enemy.direction = 0;
									}
								} else {
									enemy.direction--;
									if (enemy.direction < 0) {
										enemy.direction = 15;
									}
								}
								enemy.stepFrames = 10;
							}
						}
					}
					tryFireTorpedo(enemy);
				}
			}
		}
		torpedoes.updateAll();
		super.updateAll();
	}

	/** Creates explosion effects for all active enemies. */
	public final void explodeAll() {
		Sprite sprites[] = this.sprites;
		int size = sprites.length;
		for(int i = 0; i < size; i++) {
			Sprite sprite = sprites[i];
			// With the boss active every enemy explodes, off screen too; otherwise only those on
			// screen.
			if (sprite.active && (boss.active || sprite.isOnScreen())) {
				effects.spawnSprite(sprite.x, sprite.y, R.drawable.explosion);
				sprite.active = false;
			}
		}
		// activeCount is the last updateAll's count; one sound covers all explosions.
		if (activeCount > 0) {
			game.playSound(SoundManager.explosionSoundId);
		}
	}

	/**
	 * Collects score from damaged enemies and boss, handles collisions.
	 * @return Total score collected.
	 */
	public final int collectScore() {
		int score = 0;
		TorpedoManager playerTorpedoes = ship.torpedoes;
		Sprite sprites[] = this.sprites;
		for(int i = 0; i < sprites.length; i++) {
			Sprite sprite = sprites[i];
			if (!sprite.active || !sprite.isOnScreen()) {
				continue;
			}
			// A non-null result is the player shot that hit; its type sets the damage.
			Sprite partner = playerTorpedoes.removeCollision(sprite);
			if (partner != null) {
				damageSprite(sprite, partner.type);
				score += computeScore(sprite);
				// A type 1 hit blasts every active on-screen enemy within 40 px on both axes with
				// double damage, scoring each, and hits the player if within 40 px.
				if (sprite.type == 1) {
					int bonusScore = 0;
						for(int j = 0; j < sprites.length; j++) {
							Sprite target = sprites[j];
							if (!target.active || !target.isOnScreen()) continue;
							int dx = target.x - sprite.x;
							if (dx < 0) {
								dx *= -1;
							}
							int dy = target.y - sprite.y;
							if (dy < 0) {
								dy *= -1;
							}
							if (dx < 40 && dy < 40) {
								damageSprite(target, 1);
								bonusScore += computeScore(target);
							}
						}
						int dx = ship.x - sprite.x;
						if (dx < 0) {
							dx *= -1;
						}
						int dy = ship.y - sprite.y;
						if (dy < 0) {
							dy *= -1;
						}
						if (dx < 40 && dy < 40) {
							ship.handleHit(ship);
						}
					score += bonusScore;
				}
			}
		}
		// While the boss is active, every live player shot is tested against it; no score comes
		// back here.
		if (boss.active) {
			Sprite shots[] = playerTorpedoes.sprites;
			for(int i = 0; i < shots.length; i++) {
				Sprite sprite = shots[i];
				if (sprite.active) {
					boss.collidesWith(sprite);
				}
			}
		}
		return score;
	}

	/** Releases enemy bitmaps and all related resources. */
	@Override
	public final void releaseAll() {
		super.releaseAll();
		routes.close();
		for(int i = 0; i < 18; i++)
			enemyBitmaps[i] = null;
		torpedoes.releaseAll();
		boss.release();
	}
}

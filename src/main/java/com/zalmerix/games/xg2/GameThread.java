package com.zalmerix.games.xg2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zalmerix.games.shmup.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Game loop thread that updates the models and draws the frame. Key, surface and drawing code lock
 * surfaceHolder, while touch movement locks ship. The states are MENU (idle), GAME, and ENDGAME,
 * which waits for a key or touch to restart.
 */
final class GameThread extends Thread {
	private static final int STATE_MENU = 0;
	private static final int STATE_GAME = 1;
	private static final int STATE_ENDGAME = 2;

	private static final String GAMEOVER_STR = "Game Over";
	private static final String PAUSE_STR = "Paused";
	private static final String CLICK_TO_CONTINUE_STR = "Press any key to continue";
	private static final String TO_PLAY_STR = "Press any key to start new game";

	/**
	 * The first bonus life comes at nextBonusScore (20000), then at 50000, then every further
	 * 50000: 20000, 50000, 100000, 150000 and so on.
	 */
	private static final int BONUS_LIFE = 50000;

	// module references
	private final SurfaceHolder surfaceHolder;
	private final Resources resources;
	private final Handler handler;
	private final GameContext settings;
	private final MusicManager music;
	private final SoundManager soundEffects;
	private final PlayerShip ship;
	private final EnemyLayer world;
	private final BonusItem bonusLife;
	private final PowerUpSpawner powerUps;
	private final Settings options;
	private final WorldBackground background;
	private final Bitmap miniShipBitmap;
	private final Bitmap brainBitmap;
	private final ExplosionPool explosions;
	private final ScorePopupPool scorePopups;
	private final Slider slider;

	// Rect for text bounds
	private final Rect textBounds = new Rect();

	public int level;			// level shown in the HUD

	// level temporary char arrays
	private char[] levelChars = new char[11];		// reused for performance
	private char[] scoreChars = new char[16];
	private char[] livesChars = new char[10];

	// reused to avoid extra object creation
	private final StringBuffer levelBuffer = new StringBuffer(20);
	private final StringBuffer livesBuffer = new StringBuffer(10);

	private long lastFrameTime;
	private long now;
	private long frameDelta;

	public int state = STATE_MENU;
	private int score;
	private boolean gameOverSent;
	private boolean restored;
	public boolean finished;
	private boolean firePressed;
	public int mode;
	private boolean paused = false;
	private int liteMode;
	private volatile boolean running = false;
	private int nextBonusScore;
	private ObjectInputStream inputStream;

	public GameThread(final SurfaceHolder surfaceHolder, final Context context,
					  final Handler handler) {
		// free version support
		final String res = context.getString(R.string.isLite);
		// A string of "true" in any case gives 0, meaning the lite build, which ends the game
		// after level 6 in mode 0 or level 5 in mode 1. Any other value gives 1.
		liteMode = (res.compareToIgnoreCase("true") == 0) ? 0 : 1;
		mode = 0;
		score = 0;
		nextBonusScore = 20000;
		gameOverSent = false;
		restored = false;
		finished = false;
		firePressed = false;

		// holds the surface frame and its callbacks
		this.surfaceHolder = surfaceHolder;
		resources = context.getResources();

		// receives messages for the activity
		this.handler = handler;

		// holds context and input settings
		settings = new GameContext(context, resources);

		// default start level
		settings.frameCount = 1;
		// The HUD level is kept in step with settings.frameCount, the level actually played.
		level = settings.frameCount;

		// world background
		background = new WorldBackground(settings);
		// initialize explosion pool
		explosions = new ExplosionPool(settings);
		// the player's fighter
		ship = new PlayerShip(settings, explosions, background);
		scorePopups = new ScorePopupPool(settings);
		// power-ups
		powerUps = new PowerUpSpawner(settings);
		// enemies
		world = new EnemyLayer(settings, ship, explosions, powerUps, scorePopups);
		// bonus life symbol
		bonusLife = new BonusItem(settings);
		// setup music for levels
		music = MusicManager.getInstance(context);
		// sound effects
		soundEffects = SoundManager.getInstance(context);
		slider = new Slider(settings);
		// user settings
		options = Settings.getInstance(context);

		// bitmaps
		miniShipBitmap = BitmapFactory.decodeResource(resources, R.drawable.miniship);
		brainBitmap = BitmapFactory.decodeResource(resources, R.drawable.pr_brain);
	}

	private void drawHud(final Canvas canvas) {
		// running thread?
		if (running) {
			// draw the world background first
			background.draw(canvas);
		}
		if (paused) {
			// get stored bounds rect
			final Rect rect = textBounds;

			settings.largeTextPaint.getTextBounds(PAUSE_STR, 0, PAUSE_STR.length(), rect);
			// This centres the text, for example width 480 and text 120 wide give x = 240 - 60 =
			// 180.
			final int xPos = settings.width / 2 - rect.width() / 2;
			final int yPos = settings.height / 2 - rect.height() / 2;
			canvas.drawText(PAUSE_STR, xPos, yPos, settings.largeTextPaint);

			settings.smallTextPaint.getTextBounds(CLICK_TO_CONTINUE_STR, 0, CLICK_TO_CONTINUE_STR.length(), rect);
			canvas.drawText(CLICK_TO_CONTINUE_STR, settings.width / 2 - rect.width() / 2, yPos + 20,
							settings.smallTextPaint);
		}

		// announce the new level
		if (ship.dying && !paused && state != STATE_ENDGAME) {
			// convert the number value to an ascii string
			final int levelValue = level;
			// ship.dying also serves as the level intro flag, since run sets it when a new level
			// starts. The intro is hidden while paused and after game over.
			final int levelDigits = NumberFormatter.digitCount(levelValue);
			// The array is reallocated only when the digit count changes, so it always holds
			// exactly the formatted digits, for example level 9 to 10 grows it from 1 to 2 chars.
			if (levelChars.length != levelDigits) {
				levelChars = new char[levelDigits];
			}
			final char[] levelText = levelChars;
			NumberFormatter.formatInto(levelValue, levelDigits, levelText);

			// output the level in the middle of the screen
			final StringBuffer buffer = levelBuffer;
			// levelBuffer is shared by the intro line and the score line, so it is emptied before
			// each reuse.
			buffer.delete(0, buffer.length());
			buffer.append("    Level: ").append(levelText);
			// The intro uses a fixed 90 px offset rather than measured text bounds.
			final int xPos = settings.width / 2 - 90;
			final int yPos = settings.height / 2;
			canvas.drawText(buffer, 0, buffer.length(), xPos, yPos, settings.largeTextPaint);
		}

		if (state == STATE_ENDGAME && !paused) {
			// get stored bounds rect
			final Rect rect = textBounds;

			settings.largeTextPaint.getTextBounds(GAMEOVER_STR, 0, GAMEOVER_STR.length(), rect);
			final int xPos = settings.width / 2 - rect.width() / 2;
			final int yPos = settings.height / 2 - rect.height() / 2;
			canvas.drawText(GAMEOVER_STR, xPos, yPos, settings.largeTextPaint);

			settings.smallTextPaint.getTextBounds(TO_PLAY_STR, 0, TO_PLAY_STR.length(), rect);
			canvas.drawText(TO_PLAY_STR, settings.width / 2 - rect.width() / 2, yPos + 20, settings.smallTextPaint);
		}

		// convert the level number value to an ascii string
		int levelValue = level;
		int levelDigits = NumberFormatter.digitCount(levelValue);
		if (levelChars.length != levelDigits) {
			levelChars = new char[levelDigits];
		}
		final char[] levelText = levelChars;
		NumberFormatter.formatInto(levelValue, levelDigits, levelText);

		// convert the score value to an ascii string
		final int scoreValue = score;
		final int scoreDigits = NumberFormatter.digitCount(scoreValue);
		if (scoreChars.length != scoreDigits) {
			scoreChars = new char[scoreDigits];
		}
		final char[] scoreText = scoreChars;
		NumberFormatter.formatInto(scoreValue, scoreDigits, scoreText);

		// output the score and level
		StringBuffer buffer = levelBuffer;
		buffer.delete(0, buffer.length());
		buffer.append("Score: ").append(scoreText).append("    Level: ").append(levelText);
		final int xPos = settings.width / 2 - 30;
		canvas.drawText(buffer, 0, buffer.length(), xPos, 20, settings.mediumTextPaint);

		// convert the number of lives value to an ascii
		final int livesValue = ship.lives;
		final int livesDigits = NumberFormatter.digitCount(livesValue);
		if (livesChars.length != livesDigits) {
			livesChars = new char[livesDigits];
		}

		final char[] livesText = livesChars;
		NumberFormatter.formatInto(livesValue, livesDigits, livesText);

		// output lives left for player
		buffer = livesBuffer;
		buffer.delete(0, buffer.length());
		buffer.append(" x").append(livesText).append("    HP ");
		canvas.drawText(buffer, 0, buffer.length(), 23, 20, settings.mediumTextPaint);

		// draw a mini ship for lives
		canvas.clipRect(10, 7, 25, 25, Region.Op.REPLACE);
		canvas.drawBitmap(miniShipBitmap, 10, 7, settings.blackPaint);

		// draw ship shield bar
		final int shieldHits = ship.hits;
		for (int i = 0; i < shieldHits; i++) {
			// Shield pips are 6 px apart from x 85, for example hit index 2 sits at x 97. The
			// bitmap starts 3 px below the clip top, so only its top 4 rows show in the 7 px box.
			final int shieldHpX = 85 + (6 * i);
			final int shieldHpY = 12;
			canvas.clipRect(shieldHpX, shieldHpY, shieldHpX + 6, shieldHpY + 7, Region.Op.REPLACE);
			canvas.drawBitmap(brainBitmap, shieldHpX, shieldHpY + 3, settings.blackPaint);
		}

		// draw the power-ups
		powerUps.drawAll(canvas);
		// iterate through the enemies and draw them
		world.drawAll(canvas);
		// draw the player's ship
		ship.draw(canvas);
		// now draw the explosions
		explosions.drawAll(canvas);
		scorePopups.drawAll(canvas);
		bonusLife.draw(canvas);
		slider.draw(canvas);
	}

	/**
	 * Waits a moment and then sends a message with the given flag to the handler
	 *
	 * @param flag key of the flag set in the message data
	 */
	private void sendDelayedFlag(final String flag) {
		try {
			// This runs on the game thread, so the loop stalls for 1.5 s. An interrupt only sends
			// the message sooner.
			sleep(1500L);
		} catch (InterruptedException ignored) {
		}
		final Message msg = handler.obtainMessage();
		final Bundle b = new Bundle();
		// GameHandler checks only whether this key is present, not its value.
		b.putBoolean(flag, true);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	private void resumeGame() {
		paused = false;
		if (music != null) {
			music.resume();
		}
	}

	/**
	 * chooseLevel runs before the music is picked, so the track matches the restart level. The
	 * wave starts only after every pool is reset.
	 */
	private void restartGame() {
		score = 0;
		chooseLevel();
		nextBonusScore = 20000;
		gameOverSent = false;
		ship.reset();
		ship.lives = 3;
		ship.active = true;
		world.resetAll();
		explosions.resetAll();
		powerUps.resetAll();
		scorePopups.resetAll();
		bonusLife.reset();
		slider.reset();
		state = STATE_GAME;
		music.playTrackFor(level);
		world.startWave(settings.frameCount, mode);
	}

	/**
	 * In mode 0 play restarts at the first level of the six-level block reached: 1-6 gives 1, 7-12
	 * gives 7, 13-18 gives 13. A value outside 1..18 is kept. Other modes always restart at 1.
	 */
	private void chooseLevel() {
		if (mode == 0) {
			if (settings.frameCount > 0 && settings.frameCount <= 6) {
				settings.frameCount = 1;
			} else if (settings.frameCount >= 7 && settings.frameCount <= 12) {
				settings.frameCount = 7;
			} else if (settings.frameCount >= 13 && settings.frameCount <= 18) {
				settings.frameCount = 13;
			}
		} else {
			settings.frameCount = 1;
		}
		level = settings.frameCount;
	}

	public final void pauseGame() {
		// Game over is never paused, so the next key still restarts. Music pauses in every state.
		if (state != STATE_ENDGAME) {
			paused = true;
		}
		if (music != null) {
			music.pause();
		}
	}

	public final void setLevel(final int level) {
		settings.frameCount = level;
		this.level = level;
		// Both the played level and the HUD level change before the background is refreshed.
		background.selectWorld();
	}

	public final void onSurfaceSized(final int width, final int height) {
		synchronized (surfaceHolder) {
			settings.width = width;
			settings.height = height;

			// load the background bitmaps
			background.loadSplash();
			slider.markHome();

			// start the wave for the current level
			world.startWave(settings.frameCount, mode);

			// A restored ship was already read in restoreState, so only a new game resets it here.
			if (!restored) {
				ship.reset();
				ship.active = true;
			} else {
				// a restored game
				try {
					// The world is read here, after startWave, so the saved state replaces the
					// fresh wave. It follows the ship data in the stream, matching saveState. Any
					// read error is ignored and the fresh wave stays.
					world.readState(inputStream);
				} catch (final Exception ignored) {}
				// closed and let go whether or not the read succeeded
				try {
					inputStream.close();
				} catch (final Exception ignored) {}
				inputStream = null;

				// pause thread until user resumes
				pauseGame();
			}

			// setup music for levels
			if (music != null) {
				music.playTrackFor(level);
			}
			// change state to running
			state = STATE_GAME;
		}
	}

	/**
	 * Reads must follow saveState's order exactly: version, frameCount, level, nextBonusScore,
	 * score, mode, liteMode, ship, then world. The world is read later in onSurfaceSized, so the
	 * stream is kept open until then. The version is read and ignored.
	 */
	public final void restoreState(final ObjectInputStream oin) throws IOException {
		restored = true;
		inputStream = oin;

		// format version
		oin.readInt();
		settings.frameCount = oin.readInt();
		level = oin.readInt();
		nextBonusScore = oin.readInt();
		score = oin.readInt();

		mode = oin.readInt();
		liteMode = oin.readInt();
		ship.readState(oin);

		// A mode 0 save with no lives gets 3 lives at the saved position.
		if (mode == 0 && ship.lives == 0) {
			// the saved game had no lives left: give the ship a fresh start
			final int x = ship.x;
			final int y = ship.y;
			ship.reset();
			ship.x = x;
			ship.y = y;

			ship.lives = 3;
			ship.active = true;
		}
	}

	public final void saveState(final ObjectOutputStream oout) throws IOException {
		// This is format version 1. Any change to the order must be mirrored in restoreState and
		// onSurfaceSized.
		oout.writeInt(1);
		oout.writeInt(settings.frameCount);
		oout.writeInt(level);
		oout.writeInt(nextBonusScore);
		oout.writeInt(score);

		oout.writeInt(mode); // mode
		oout.writeInt(liteMode);
		ship.writeState(oout);
		world.writeState(oout);
	}

	public final void setRunning(final boolean running) {
		synchronized (surfaceHolder) {
			this.running = running;
		}
	}

	/**
	 * Only the sign of x * xPrecision moves the ship, and zero does not move it. A touch down at
	 * game over restarts. Unhandled actions return false.
	 */
	protected final boolean onTouchEvent(final MotionEvent event) {
		if (paused) {
			// consume touches while paused
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN : {
				if (state == STATE_GAME) {
					firePressed = true;
				}

				// start game on touch, under the drawing lock as the key restart
				if (state == STATE_ENDGAME) {
					synchronized (surfaceHolder) {
						restartGame();
						resumeGame();
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				final float targetX = event.getX() * event.getXPrecision();

				synchronized (ship) {
					if (targetX < 0) {
						ship.moveLeft();
					}
					if (targetX > 0) {
						ship.moveRight();
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL : {
				firePressed = false;
				break;
			}
			case MotionEvent.ACTION_UP : {
				firePressed = false;
				break;
			}
			default : {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only the score and level are reset. Lives and sprite pools are kept.
	 */
	protected final void resetLevel() {
		score = 0;
		chooseLevel();
		world.startWave(settings.frameCount, mode);
	}

	/**
	 * Only the fire keys are consumed, and they release fire.
	 */
	protected final boolean onKeyUp(final int keyCode) {
		// handle key events
		boolean consumed = false;
		synchronized (surfaceHolder) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER :
				case KeyEvent.KEYCODE_SPACE :
				case KeyEvent.KEYCODE_SEARCH : {
					consumed = true;
					firePressed = false;
					break;
				}
			}
		}
		return consumed;
	}

	/**
	 * The ship's x follows the finger x directly. Any action other than down or move releases fire
	 * and returns false.
	 */
	final boolean onDrag(final MotionEvent event) {
		// register the ship touch events
		boolean consumed = false;
		synchronized (ship) {
			if (paused) {
				// consume touches while paused
				return true;
			}

			final int actType = event.getAction();
			final int targetX = (int) event.getX();

			switch (actType) {
				case MotionEvent.ACTION_DOWN : {
					if (state == STATE_GAME) {
						firePressed = true;
					}
					consumed = true;
					break;
				}
				case MotionEvent.ACTION_MOVE : {

					// follow the finger horizontally
					ship.x = targetX;
					consumed = true;
					break;
				}
				default : {
					firePressed = false;
					break;
				}
			}
		}
		return consumed;
	}

	public final void onSurfaceDestroyed() {
		synchronized (surfaceHolder) {
			pauseGame();
		}
	}

	/**
	 * While paused, any key, including BACK, only resumes and is consumed. Otherwise BACK is left
	 * to the system, and at game over any other key restarts.
	 */
	protected final boolean onKeyDown(final int keyCode) {
		// handle key events
		boolean consumed = false;
		synchronized (surfaceHolder) {
			// release pause
			if (paused) {
				resumeGame();
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				consumed = false;
			} else if (state == STATE_ENDGAME) {
				restartGame();
				resumeGame();
				consumed = true;
			} else {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT :
					case KeyEvent.KEYCODE_Q : {
						consumed = true;
						if (state == STATE_GAME) {
							ship.moveLeft();
						}
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT :
					case KeyEvent.KEYCODE_W : {
						consumed = true;
						if (state == STATE_GAME) {
							ship.moveRight();
						}
						break;
					}
					case KeyEvent.KEYCODE_DPAD_CENTER :
					case KeyEvent.KEYCODE_SPACE :
					case KeyEvent.KEYCODE_SEARCH : {
						consumed = true;
						if (state == STATE_GAME) {
							firePressed = true;
						}
						break;
					}
				}
			}
		}
		return consumed;
	}

	public final void releaseResources() {
		synchronized (surfaceHolder) {
			settings.shutdown();
			ship.release();
			world.releaseAll();
			explosions.releaseAll();
			powerUps.releaseAll();
			scorePopups.releaseAll();
			bonusLife.release();
			slider.release();
			background.releaseSplash();
		}
	}

	@Override
	public final void run() {
		// start frame time
		lastFrameTime = System.currentTimeMillis();

		// In the menu state nothing is updated or drawn.
		while (running) {
			// nothing to do in the menu state
			if (state == STATE_MENU) {
				continue;
			}

			// throttle to about 30 frames per second
			now = System.currentTimeMillis();
			frameDelta = now - lastFrameTime;

			// A frame runs only after at least 32 ms, at most about 31 per second. lastFrameTime
			// jumps to now, so late frames are not caught up.
			if (frameDelta > 31L) {
				lastFrameTime = now;

				// While paused the models freeze, but frames are still drawn so the pause text
				// shows.
				if (!paused) {
					// update the models
					if (options.isAutoFire()) {
						ship.fire();
					} else {
						if (firePressed) {
							ship.fire();
						}
					}

					// if the player has no lives left the game is over
					if (ship.lives <= 0) {
						state = STATE_ENDGAME;
						// Clearing restored makes the next surface setup start a fresh ship.
						// gameOverSent limits the score message to once per game, and restartGame
						// clears it.
						restored = false;

						if (!gameOverSent) {
							// signal score to activity
							final Message msg = handler.obtainMessage();
							final Bundle b = new Bundle();
							b.putInt("score", score);
							b.putInt("level", level);
							b.putInt("mode", (mode == 0) ? 0 : 1);
							msg.setData(b);
							handler.sendMessage(msg);
							gameOverSent = true;
						}
					}

					// increments level and tries to spawn next ship group
					if (state == STATE_GAME && world.isCleared()) {
						// only once the pools are empty and the level intro is over
						if (explosions.activeCount <= 0 && powerUps.activeCount <= 0 && !ship.dying) {
							if (liteMode == 0 && ((settings.frameCount == 5 && mode == 1)
														   || (settings.frameCount == 6 && mode == 0))) {
								// get player to try out the full version
								ship.lives = 0;
								ship.active = false;
								state = STATE_ENDGAME;
								finished = true;
								sendDelayedFlag("lite");
							} else if (mode == 0 && settings.frameCount >= 18) {
								// last level reached
								ship.lives = 0;
								ship.active = false;
								state = STATE_ENDGAME;
								finished = true;
								sendDelayedFlag("end");
								// frameCount returns to 1 after the final level, level 18 in mode
								// 0.
								settings.frameCount = 1;
							} else {
								// spawn the next level
								settings.frameCount += 1;
								world.startWave(settings.frameCount, mode);
								music.playTrackFor(settings.frameCount);
								level++;

								// The intro always shows in mode 1, and in mode 0 unless
								// world.endReached.
								if (mode == 1 || !world.endReached) {
									// show the level intro
									ship.dying = true;
									settings.playSound(SoundManager.extraSoundId);
								}
							}
						}
					}

					// update everything
					ship.update();
					powerUps.updateAll();
					world.updateAll();
					explosions.updateAll();
					scorePopups.updateAll();
					bonusLife.update();
					slider.update();

					// get new score and increase the HUD score
					score += world.collectScore();

					if (score > 0) {
						// test bonus gained
						if (score >= nextBonusScore) {
							ship.lives++;
							bonusLife.activate();
							if (nextBonusScore < BONUS_LIFE) {
								nextBonusScore = BONUS_LIFE;
							} else {
								nextBonusScore += BONUS_LIFE;
							}
						}
					}

					// handle ship collisions
					final Sprite powerUp = powerUps.removeCollision(ship);
					if (powerUp != null) {
						final int powerUpType = powerUp.type;
						// Types 2, 4 and 5 skip the default sound. Type 4 also vibrates for 250 ms
						// and calls world.explodeAll.
						if (powerUpType != 2 && powerUpType != 4 && powerUpType != 5) {
							settings.playSound(SoundManager.ddloo1SoundId);
						}
						if (powerUpType == 4) {
							settings.playSound(SoundManager.torpedoHitSoundId);
							settings.vibrate(250L);
							// explode enemies
							world.explodeAll();
						}
						if (powerUpType == 5) {
							settings.playSound(SoundManager.ddlooSoundId);
						}
					}

					// test torpedo collisions
					if (!options.isNeverDie()) {
						// check for strikes on the player
						final Sprite torpedo = world.getTorpedoes().removeCollision(ship);
						if (torpedo != null) {
							ship.handleHit(torpedo);
						}
					}

					// per-frame sound update
					soundEffects.playQueued();
				}

				// render a frame
				Canvas canvas = null;
				try {
					// lock the canvas for drawing
					canvas = surfaceHolder.lockCanvas(null);

					// Drawing holds the surfaceHolder lock so that resizing, key handling and
					// releaseResources never interleave with a frame.
					synchronized (surfaceHolder) {
						// draw the game elements, unless the surface gave no canvas
						if (canvas != null)
							drawHud(canvas);
					}
				} finally {
					if (canvas != null) {
						// draw the frame
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}

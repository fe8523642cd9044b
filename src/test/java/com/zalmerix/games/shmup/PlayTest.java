/*
 * Drives shmup's game screen end to end through the Rig. Each job opens XGalagaGame by intent and
 * runs frames of the real game loop on a controllable surface. It then checks state read by
 * reflection from the thread, its enemy field, ship and pools. The first job lets the game's own
 * thread run and waits on it by polling; the others step frames on the test thread, so edits made
 * between frames land at a known point. Saves, menus and submitted scores are checked through the
 * activities and Host.
 */
package com.zalmerix.games.shmup;

import static com.zalmerix.games.Host.get;
import static com.zalmerix.games.Host.set;
import static com.zalmerix.games.Host.scores;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalmerix.games.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The play jobs of shmup, through XGalagaGame, its GameView and GameThread. */
public class PlayTest extends Rig {

	@Test
	public void newArcadeGameLoadsItsEnemiesMovesTheShipAndScoresOnTheRealThread() throws Exception {
		// surfaceCreated starts the game's own thread here, so frame counts are polled rather than
		// stepped; each lockCanvas on that thread bumps drawn.
		open(true, false, 1);
		view.surfaceCreated(surface);
		size();
		poll("frames drawn", () -> drawn > 2);
		assertEquals(1, thread.level);
		assertEquals(16, activeEnemies()); // level1: two rows of eight
		PlayerShip ship = ship();
		int x = ship.x;
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_Q);
		// Left and Q each move the ship 8 pixels, so two presses give x - 16.
		assertEquals(x - 16, ship.x);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_W);
		key(KeyEvent.KEYCODE_W);
		// From x - 16, right and two W presses add 24, ending at x + 8.
		assertEquals(x + 8, ship.x);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 700, 0)); // touch steers
		assertEquals(150, ship.x);
		view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0)); // trackball
		// A trackball step of -1 moves 8 pixels left: 150 becomes 142.
		assertEquals(142, ship.x);

		// Pause, park an enemy in the torpedo's way, resume with a key, then fire.
		thread.pauseSafely();
		// Waiting for two more frames after pausing shows the paused loop still draws, so the
		// enemy edits below land while nothing moves.
		int seen = drawn;
		poll("paused frames", () -> drawn > seen + 1);
		// Enemy 0 is parked straight above the ship at y 700 with frame -1, so the torpedo fired
		// next meets it.
		Enemy e = enemy(0);
		e.entering = false;
		e.frame = -1;
		e.x = ship.x;
		e.y = 700;
		e.extraB = 0;
		assertEquals(0, score());
		key(KeyEvent.KEYCODE_SPACE);
		key(KeyEvent.KEYCODE_SPACE);
		// BooleanSupplier cannot throw, so the reflective read's checked exception is rethrown
		// unchecked.
		poll("score raised", () -> {
			try {
				return score() > 0;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		assertFalse(e.active);
		assertTrue(score() >= 200);
		view.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));

		// The thread must be dead and the activity finishing as soon as surfaceDestroyed returns.
		view.surfaceDestroyed(surface);
		assertFalse(thread.isAlive());
		assertTrue(game.isFinishing());
	}

	@Test
	public void clearingALevelWarpsToTheNextAndWorldsTwoAndThreeRun() throws Exception {
		play(true, false, 1);
		// With every enemy gone, the level counts as cleared within the two frames below.
		clearEnemies();
		blank = true; // no canvas for a frame: the loop skips the drawing
		// The blank frame still counts toward stopAt, because drawn is bumped before the canvas is
		// withheld.
		frames(1);
		blank = false;
		frames(1);
		assertEquals(2, thread.level);
		// After the two frames frameCount reads 2, and the ship's exploding flag is set while it
		// warps.
		assertEquals(2, ctx().frameCount);
		assertTrue(ship().exploding);
		assertTrue(drew("    Level: 2"));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.warp));
		ship().y = -21; // the warp flight is over
		frames(1);
		assertFalse(ship().exploding);
		assertTrue(activeEnemies() > 0);

		// Levels 7 and 13 are opened directly, each with a fresh activity, surface and three
		// frames, and must draw a score of 0 with their level number.
		for (int level : new int[] { 7, 13 }) {
			open(true, false, level);
			size();
			frames(3);
			assertEquals(level, thread.level);
			assertTrue(activeEnemies() > 0);
			assertTrue(drew("Score: 0    Level: " + level));
		}
	}

	@Test
	public void bossDiesToTurretsThenCoreDropsItsWeaponAndUnlocksTheNextWorld() throws Exception {
		// Level 6 starts with the boss, which must be active and descending, state 4, right after
		// the first frame.
		play(true, false, 6);
		BossShip boss = boss();
		assertTrue(boss.active);
		assertEquals(4, boss.state); // descending: a save now reads back
		// A write and read of the enemy field's state must leave the boss in state 4 and
		// bossReached set, so a save taken during the descent restores it.
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(saved);
		field().writeState(out);
		out.close();
		field().readState(new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())));
		assertEquals(4, boss.state);
		assertTrue(field().bossReached);
		// The boss level switches the music to track b1.
		assertEquals(R.raw.b1, (Object) get(MusicPlayer.getInstance(game), "currentTrack"));
		kill(boss);
		// Killing the boss unlocks the triple shot in Settings and in the pool at once, and drops
		// a pickup whose extraB is 6.
		assertTrue(Settings.getInstance(game).hasTripShot());
		assertTrue(powerUps().hasTripShot);
		Sprite drop = powerUps().sprites[0];
		assertTrue(drop.active);
		assertEquals(6, drop.extraB);

		// The death bursts, the pickup of the drop and the message picture, as the loop runs them.
		PlayerShip ship = ship();
		// Placing the ship at the drop's x lets findCollision reach it within the loop.
		ship.x = drop.x;
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		ExplosionPool explosions = (ExplosionPool) get(thread, "explosionPool");
		Explosion picture = (Explosion) get(boss, "finalExplosion");
		// The pools run in the game loop's order, for up to 2000 rounds, until the boss's death
		// sequence marks it inactive.
		for (int i = 0; i < 2000 && boss.active; i++) {
			powerUps().updateAll();
			powerUps().findCollision(ship);
			field().updateAll();
			explosions.updateAll();
			field().drawAll(canvas);
		}
		assertFalse(boss.active);
		assertTrue(((AnimatedSprite) explosions.sprites[0]).isFinished()); // a burst played out
		// The final explosion picture must end showing its first frame.
		assertSame(picture.frame1, picture.bitmap);
		// Picking up the drop raises the weapon to level 5.
		assertEquals(5, ship.weaponLevel);
		assertEquals(0, activeEnemies());
		// Three more frames move the game on to level 7.
		frames(3);
		assertEquals(7, thread.level);

		// The world menu, opened afresh, enables world 2 and keeps world 3 locked after only the
		// first boss.
		XGalaga2World worlds = Host.start(XGalaga2World.class,
				new Intent(RuntimeEnvironment.getApplication(), XGalaga2World.class));
		assertTrue(worlds.findViewById(R.id.mnuWorld2).isEnabled());
		assertFalse(worlds.findViewById(R.id.mnuWorld3).isEnabled());

		// Bosses at levels 12 and 18 drop pickups with extraB 7 and 8; clearing slot 0 after each
		// keeps the next count at exactly one.
		for (int level : new int[] { 12, 18 }) {
			thread.setLevel(level);
			field().startLevel(level, 0);
			kill(boss);
			assertEquals(1, active(powerUps()));
			for (Sprite s : powerUps().sprites)
				if (s.active)
					assertEquals(level == 12 ? 7 : 8, s.extraB);
			powerUps().sprites[0].active = false;
		}
		// Those two kills unlock missiles and the five-way shot.
		assertTrue(Settings.getInstance(game).hasMissiles());
		assertTrue(Settings.getInstance(game).hasFiveShot());
	}

	/** Shoots the left turret, the right turret, then the core, one torpedo a hit. */
	private void kill(BossShip boss) throws Exception {
		assertTrue(boss.active);
		// y 100 and state 0 give each aim a known starting point, and clearing the enemies leaves
		// the boss as the only target.
		boss.y = 100;
		boss.state = 0;
		clearEnemies();
		// Each aim is an x offset from the boss's left edge and the state its hit must reach: 20
		// gives state 2, 80 state 3, then 50 at the core state 5.
		int[][] aims = { { 20, 2 }, { 80, 3 }, { 50, 5 } };
		for (int[] aim : aims) {
			// Up to 100 torpedoes are spent per aim, each checked at once, stopping as soon as the
			// state is reached.
			for (int i = 0; i < 100 && boss.state != aim[1]; i++) {
				ship().torpedoes.spawnTorpedo(boss.x - boss.halfWidth + aim[0], boss.y + 10, 0, 0, R.drawable.mtorp);
				field().checkHits();
			}
			assertEquals(aim[1], boss.state);
		}
	}

	@Test
	public void powerUpPickupsChangeWeaponShieldHitPointsAndExplodeAll() throws Exception {
		play(true, false, 1);
		PlayerShip ship = ship();
		// A type-1 pickup raises the weapon to level 1, which allows four shots at once.
		pick(1);
		assertEquals(1, ship.weaponLevel);
		assertEquals(4, ship.getMaxShots());
		pick(2);
		assertTrue(ship.shielded);
		// With one hit point left, a type-5 pickup adds one.
		ship.hitPoints = 1;
		pick(5);
		assertEquals(2, ship.hitPoints);
		// The 48 enemy slots are spread in six rows of eight, x 40 to 390 and y 200 to 400, inside
		// the 480x800 screen, before the type-4 pickup destroys them all.
		for (int i = 0; i < 48; i++) {
			enemy(i).x = 40 + i % 8 * 50;
			enemy(i).y = 200 + i / 8 * 40;
		}
		pick(4);
		assertEquals(0, activeEnemies());
		// The same pickup vibrates for 250 ms and plays the smart sound.
		assertEquals(250, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.smart));
	}

	private void pick(int type) throws Exception {
		// The pickup spawns at the ship's x near the bottom, y 780, so a single frame collects it
		// and leaves the pool empty.
		powerUps().spawnPowerUpOfType(ship().x, 780, 0, 0, type);
		frames(1);
		assertEquals(0, active(powerUps()));
	}

	@Test
	public void losingTheLastLifeEndsTheGameSubmitsOnceAndAKeyRestartsTheWorld() throws Exception {
		// Level 9 with score 1234, one life and one hit point: an enemy shot placed on the ship
		// ends the game within three frames.
		play(true, false, 9);
		set(thread, "score", 1234);
		PlayerShip ship = ship();
		ship.lives = 1;
		ship.hitPoints = 1;
		field().getShots().obtain(ship.x, ship.y, 0, 0, R.drawable.etorp);
		frames(3);
		assertEquals(2, thread.gameState);
		assertEquals(0, ship.lives);
		assertTrue(drew("Game Over"));
		// Two more frames submit the score exactly once, as score, level and a final 0.
		frames(2);
		assertEquals(1, scores().size());
		assertArrayEquals(new int[] { 1234, 9, 0 }, scores().get(0));

		// Space is consumed and restarts the world at level 7 with a fresh field, score 0 and
		// three lives.
		assertTrue(key(KeyEvent.KEYCODE_SPACE));
		assertEquals(1, thread.gameState);
		assertEquals(7, thread.level);
		assertEquals(24, activeEnemies()); // level 7's, none left from level 9
		assertEquals(0, score());
		assertEquals(3, ship.lives);
		frames(1);
		assertTrue(drew("Score: 0    Level: 7"));
	}

	@Test
	public void focusLossPausesAKeyResumesAndTheSaveResumesFromTheModeMenu() throws Exception {
		open(true, false, 3);
		size();
		frames(2);
		// Losing window focus pauses the thread; enemy 5's position must stay put across two
		// frames.
		game.getWindow().getDecorView().dispatchWindowFocusChanged(false);
		Enemy e = enemy(5);
		int x = e.x, y = e.y, frame = e.frame;
		frames(2);
		assertEquals(true, (Object) get(thread, "paused"));
		assertTrue(drew("Paused"));
		assertEquals(x, e.x);
		// Any key, here A, resumes play.
		assertTrue(key(KeyEvent.KEYCODE_A));
		assertEquals(false, (Object) get(thread, "paused"));

		set(thread, "score", 4321);
		// With score 4321 and two lives, pausing the activity writes the arcade save file
		// XGalaga2A_State.
		ship().lives = 2;
		new Instrumentation().callActivityOnPause(game);
		assertTrue(game.getFileStreamPath("XGalaga2A_State").exists());

		// The mode menu shows only the arcade resume entry. Clicking it starts a game that
		// restores level, score, lives, the paused flag and enemy 5's exact position and frame.
		XGalaga2Start menu = Host.start(XGalaga2Start.class,
				new Intent(RuntimeEnvironment.getApplication(), XGalaga2Start.class));
		View resume = menu.findViewById(R.id.mnuArcadeResume);
		assertEquals(View.VISIBLE, resume.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.mnuChallengeResume).getVisibility());
		resume.performClick();
		attach(Host.follow(menu));
		size();
		assertEquals(3, thread.level);
		assertEquals(4321, score());
		assertEquals(2, ship().lives);
		assertEquals(true, (Object) get(thread, "paused"));
		e = enemy(5);
		assertEquals(x, e.x);
		assertEquals(y, e.y);
		assertEquals(frame, e.frame);
	}

	@Test
	public void challengeStartsAtOneSkipsSixAndTwelveAndWrapsAfterSeventeen() throws Exception {
		// Mode true selects challenge play, mode 1, which starts at level 1 with no StartLvl
		// extra.
		attach(Host.start(XGalagaGame.class, new Intent(RuntimeEnvironment.getApplication(), XGalagaGame.class)
				.putExtra("NewGame", true).putExtra("Mode", true)));
		size();
		frames(1);
		assertEquals(1, thread.mode);
		assertEquals(1, thread.level);
		assertEquals(1, (Object) get(field(), "level"));
		// Each step sets the level, clears the field and runs two frames. From 5 the next level is
		// 7 and from 11 it is 13, so 6 and 12 are skipped; from 17 frameCount reaches 18 while the
		// field wraps to level 1.
		int[][] steps = { { 5, 7, 7 }, { 11, 13, 13 }, { 17, 18, 1 } };
		for (int[] step : steps) {
			thread.setLevel(step[0]);
			ship().exploding = false;
			clearEnemies();
			frames(2);
			assertEquals(step[1], ctx().frameCount);
			assertEquals(step[2], (Object) get(field(), "level"));
			assertTrue(activeEnemies() > 0);
		}
		// After the wrap the field's difficulty is 2, and pausing writes the challenge save
		// XGalaga2C_State.
		assertEquals(2, (Object) get(field(), "difficulty"));
		new Instrumentation().callActivityOnPause(game);
		assertTrue(game.getFileStreamPath("XGalaga2C_State").exists());
	}

	@Test
	public void finishingLevelEighteenShowsTheEndPictureLocksInputAndSubmits() throws Exception {
		play(true, false, 18);
		assertTrue(boss().active);
		set(thread, "score", 9999);
		clearEnemies();
		// Clearing the enemies and the boss completes level 18.
		boss().active = false;
		frames(3);
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivEndGame).getVisibility());
		assertTrue(thread.gameEnded);
		// Once the end picture shows, keys are refused: space returns false and the state stays at
		// 2 on level 18.
		assertFalse(key(KeyEvent.KEYCODE_SPACE));
		assertEquals(2, thread.gameState);
		assertEquals(18, thread.level);
		// One more frame submits 9999 at level 18, once; pausing afterwards leaves no arcade save
		// to resume.
		frames(1);
		assertEquals(1, scores().size());
		assertArrayEquals(new int[] { 9999, 18, 0 }, scores().get(0));
		new Instrumentation().callActivityOnPause(game);
		assertFalse(game.getFileStreamPath("XGalaga2A_State").exists());
	}

	@Test
	public void autoFireSoundMusicVibrationAndTouchBarFollowTheSettings() throws Exception {
		// Each toggle flips a stored setting: auto fire goes on and sound, music and vibration go
		// off, as the checks below show.
		Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
		settings.toggleAutoFire();
		settings.toggleSound();
		settings.toggleMusic();
		settings.toggleVibe();
		open(true, false, 1);
		size();
		// With auto fire on, seven frames put one torpedo in flight without any key, yet no fire
		// sound plays and no music player exists.
		frames(7);
		PlayerShip ship = ship();
		assertEquals(1, active(ship.torpedoes));
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.firetorp));
		assertNull(get(MusicPlayer.getInstance(game), "player"));
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);

		// A shot on the ship drops its hit points to 2 without vibration. After vibration and
		// sound are turned back on, the next hit vibrates 60 ms and fire sounds play.
		field().getShots().obtain(ship.x, ship.y, 0, 0, R.drawable.etorp);
		frames(1);
		assertEquals(2, ship.hitPoints);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		settings.toggleVibe();
		settings.toggleSound();
		field().getShots().obtain(ship.x, ship.y, 0, 0, R.drawable.etorp);
		frames(6);
		assertEquals(1, ship.hitPoints);
		assertEquals(60, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.firetorp));

		// Turning the touch bar on activates the slider at once and shrinks the play height by its
		// height; the next frame seats the ship 35 pixels above the bar.
		Slider slider = (Slider) get(thread, "slider");
		assertFalse(slider.active);
		settings.toggleTouch();
		assertTrue(slider.active);
		assertEquals(800 - slider.height, ctx().screenHeight);
		frames(1);
		assertEquals(800 - slider.height - 35, ship.y);
	}

	/**
	 * Reads the sound pool from a static field of SoundManager, so Robolectric's shadow can report
	 * which sounds played.
	 */
	static SoundPool soundPool() throws Exception {
		return (SoundPool) get(SoundManager.class, "soundPool");
	}
}

/*
 * Plays xg2 end to end under Robolectric with native graphics, each test starting XGalagaGame
 * through a Rig, either directly with the intent extras or by clicking a button of the start menu.
 * Most checks step the game loop on the test thread with Rig.until or Rig.frames, so frame counts
 * are exact; a few start the real loop thread and wait with Rig.poll. Private state of the thread,
 * world and ship is read and forced through Host.get and Host.set. Settings is a per-application
 * singleton, so an unlock or toggle made in a test holds for every game started later in that
 * test.
 */
package com.zalmerix.games.xg2;

import static com.zalmerix.games.Host.scores;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalmerix.games.Host;
import com.zalmerix.games.shmup.R;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/** The play jobs of xg2, each through XGalagaGame started by its intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	/**
	 * Host and the list of submitted scores are cleared before each test, so a test can assert
	 * that exactly one score was submitted.
	 */
	@Before
	public void setUp() throws Exception {
		Host.reset();
		scores().clear();
	}

	static boolean key(Rig g, int code) {
		// Returns whether the view took the key; the tests expect true for game keys and false
		// once input is locked.
		return g.view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static int active(SpriteGroup group) {
		// Pools keep their inactive sprites in the array, so the live count comes from the active
		// flags and not from the length.
		int n = 0;
		for (Sprite s : group.sprites)
			n += s.active ? 1 : 0;
		return n;
	}

	/** Shoots down every enemy at once. */
	static void clear(Rig g) throws Exception {
		// Only the flags are cleared; the following frames find no enemy left and load the next
		// level, which the level tests wait for.
		for (Sprite s : g.world().sprites)
			s.active = false;
	}

	/** A shield that outlasts the test. */
	static void shield(PlayerShip s) throws Exception {
		s.shielded = true;
		// A million frames of shield, far beyond any until bound used here, so enemy fire never
		// ends a test early.
		Host.set(s, "shieldTimer", 1000000);
	}

	private static boolean paused(Rig g) throws Exception {
		return (Boolean) Host.get(g.thread, "paused");
	}

	private static Rig menuGame(int button) throws Exception {
		// The game gets the intent the menu itself started, with whatever extras that button put
		// in it, which is how the resume and challenge paths are reached.
		Context app = RuntimeEnvironment.getApplication();
		XGalaga2Start menu = Host.start(XGalaga2Start.class, new Intent(app, XGalaga2Start.class));
		View b = menu.findViewById(button);
		assertEquals(View.VISIBLE, b.getVisibility());
		assertTrue(b.performClick());
		return Rig.game(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void arcadeLevelOneLoadsMovesFiresAndScores() throws Exception {
		// New arcade game at level 1; the surface is already sized, so the level is loaded before
		// the first assert.
		Rig g = Rig.game(true, false, 1);
		assertEquals(0, g.thread.mode);
		assertEquals(1, g.thread.level);
		EnemyLayer w = g.world();
		assertEquals("level1 fills rows 0 and 1", 16, active(w));
		PlayerShip s = g.ship();
		int x = s.x;
		assertTrue(key(g, KeyEvent.KEYCODE_DPAD_LEFT));
		// Each left press steps 8 px: x - 8 after the arrow and x - 16 after Q; W and the right
		// arrow each step back 8, ending at x.
		assertEquals(x - 8, s.x);
		assertTrue(key(g, KeyEvent.KEYCODE_Q));
		assertEquals(x - 16, s.x);
		assertTrue(key(g, KeyEvent.KEYCODE_W));
		assertTrue(key(g, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(x, s.x);
		// Down at 100, then a move to 150: the ship ends at the finger's x, 150.
		assertTrue(g.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 700, 0)));
		assertTrue(g.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 700, 0)));
		assertEquals("the ship follows the finger", 150, s.x);
		g.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 700, 0));
		// A trackball move of -1 steps 8 px left, like a key: 150 becomes 142.
		assertTrue(g.view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0)));
		assertEquals("the trackball steps left", 142, s.x);
		// Back to the start so the enemy below is placed against the original position.
		s.x = x;

		EnemySprite e = (EnemySprite) w.sprites[0];
		// Slot 0 is put in formation (direction -1, not entering) 60 px straight above the ship,
		// so the torpedo fired by space meets it well inside 40 frames.
		e.entering = false;
		e.direction = -1;
		e.type = 0;
		e.x = s.x;
		e.y = s.y - 60;
		assertTrue(key(g, KeyEvent.KEYCODE_SPACE));
		g.until(() -> !e.active, 40);
		assertFalse("the torpedo destroyed the enemy", e.active);
		// 200 is the row 0 in-formation value that RulesTest also checks.
		assertEquals("an enemy of row 0 in formation gives 200", 200, g.score());
	}

	@Test
	public void clearingALevelLoadsTheNextWithItsBannerAndWorldsTwoAndThreeRun() throws Exception {
		Rig g = Rig.game(true, false, 1);
		clear(g);
		// With a null canvas the level change runs in at most five frames while nothing is drawn.
		g.blank = true; // no canvas while the level changes: nothing is drawn
		g.until(() -> g.thread.level == 2, 5);
		g.blank = false;
		assertEquals(2, g.thread.level);
		// As at every arcade level change seen here, frameCount follows the level.
		assertEquals(2, g.context().frameCount);
		assertEquals(16, active(g.world()));
		PlayerShip s = g.ship();
		// The ship's dying flag carries the level banner, so it is set right after the change.
		assertTrue("the level banner shows", s.dying);
		g.draw();
		// The frame drawn with the flag set is copied and compared with one drawn without it; a
		// difference shows that the banner adds pixels.
		Bitmap banner = g.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		s.dying = false;
		g.draw();
		assertFalse("the banner is drawn", banner.sameAs(g.bitmap));
		// With the flag restored, up to 300 stepped frames let the banner run out.
		s.dying = true;
		g.until(() -> !s.dying, 300);
		assertFalse("the banner ends", s.dying);

		for (int level : new int[] { 7, 13 }) {
			// Levels 7 and 13 open worlds 2 and 3: level / 6 gives world index 1 and 2, and each
			// world has its own song.
			Rig r = Rig.open(new Intent(RuntimeEnvironment.getApplication(), XGalagaGame.class)
					.putExtra("NewGame", true).putExtra("Mode", false).putExtra("StartLvl", level));
			// startThread creates the surface, so these checks run on the game's own thread rather
			// than stepped.
			r.startThread();
			assertEquals(level, r.thread.level);
			assertEquals("world background", level / 6, (int) Host.get(Host.get(r.thread, "background"), "worldIndex"));
			assertEquals(level == 7 ? R.raw.shield : R.raw.smart,
					(int) Host.get(MusicManager.getInstance(r.activity), "currentSong"));
			EnemyLayer w = r.world();
			assertTrue(active(w) > 16);
			// the real loop: enemies come on screen and are drawn
			Rig.poll(() -> {
				for (Sprite e : w.sprites)
					if (e.active && e.isOnScreen())
						return r.drawn > 30;
				return false;
			});
			assertTrue(r.drawn > 30);
			r.stop();
			assertFalse(r.thread.isAlive());
			assertTrue(active(w) > 16);
		}
	}

	private static Sprite bossShot(TorpedoGroup t) {
		// Boss missiles are told from other enemy torpedoes by sharing the group's missileBitmap
		// image.
		for (Sprite s : t.sprites)
			if (s.active && s.image == t.missileBitmap)
				return s;
		return null;
	}

	private static boolean dropped(Rig g, int type) throws Exception {
		for (Sprite d : g.drops().sprites)
			if (d.active && d.type == type)
				return true;
		return false;
	}

	@Test
	public void bossesDropAndUnlockTheirWeaponsAndFireMissiles() throws Exception {
		// Level 6 is the first level holding a boss; RulesTest checks one boss exactly where level
		// % 6 == 0.
		Rig g = Rig.game(true, false, 6);
		Boss b = g.boss();
		assertTrue("the boss appears", b.active);
		assertEquals(Boss.MODE_APPEARING, b.state);
		// The shield keeps boss fire from ending the ship during the long waits below.
		shield(g.ship());
		g.until(() -> b.state == Boss.MODE_NORMAL, 200);
		assertEquals(Boss.MODE_NORMAL, b.state);
		TorpedoGroup t = g.world().getTorpedoes();
		g.until(() -> bossShot(t) != null, 400);
		Sprite shot = bossShot(t);
		assertNotNull("the boss fires the mis picture", shot);
		assertEquals(22, shot.height);

		// guns first, then the core
		TorpedoManager torps = g.ship().torpedoes;
		// Every stepped frame spawns a player torpedo at boss y + 15, its x offset by state: -35
		// for the left gun while normal, +25 for the right gun once the left is down, the centre
		// for the core, and none once dying.
		g.each = () -> {
			int dx = b.state == Boss.MODE_NORMAL ? -35 : b.state == Boss.MODE_WLANDG ? 25 : 0;
			if (b.state != Boss.MODE_DYINGM)
				torps.spawnTorpedo(b.x + dx, b.y + 15, 0, 0, R.drawable.mtorp1);
		};
		g.until(() -> b.state == Boss.MODE_WLANDG, 40);
		assertEquals("the left gun goes first", Boss.MODE_WLANDG, b.state);
		g.until(() -> b.state == Boss.MODE_WOUTGUN, 40);
		assertEquals(Boss.MODE_WOUTGUN, b.state);
		g.until(() -> b.state == Boss.MODE_DYINGM, 60);
		assertEquals(Boss.MODE_DYINGM, b.state);
		// Emptied so no more shots land while the level ends.
		g.each = () -> {
		};
		// The level 6 boss drops type 6 and unlocks tri-shot.
		assertTrue("the tri-shot drops", dropped(g, 6));
		Settings settings = Settings.getInstance(g.activity);
		assertTrue("world 2 unlocked", settings.isTripShot());
		g.until(() -> g.thread.level == 7, 1500);
		// The first explosion slot has finished its animation by the time level 7 loads.
		ExplosionPool bursts = Host.get(g.thread, "explosions");
		assertTrue("a burst played out", ((AnimatedSprite) bursts.sprites[0]).isFinished());
		assertFalse(b.active);
		assertEquals("the boss down, level 7 follows", 7, g.thread.level);

		// Indexed by level / 6: level 12 gives 2, so type 7 is expected, and level 18 gives 3, so
		// type 8.
		int[] drop = { 0, 0, 7, 8 };
		for (int level : new int[] { 12, 18 }) {
			Rig r = Rig.game(true, false, level);
			Boss rb = r.boss();
			// The boss is forced into its last stage with both guns gone and one core hit left, so
			// the single torpedo at its centre brings it to MODE_DYINGM in one frame.
			rb.state = Boss.MODE_WOUTGUN;
			rb.y = 100;
			Host.set(rb, "leftGunAlive", false);
			Host.set(rb, "rightGunAlive", false);
			Host.set(rb, "coreHp", 1);
			r.ship().torpedoes.spawnTorpedo(rb.x, rb.y + 15, 0, 0, R.drawable.mtorp1);
			r.frames(1);
			assertEquals(Boss.MODE_DYINGM, rb.state);
			assertTrue(dropped(r, drop[level / 6]));
		}
		// Both later bosses unlocked their weapons in the same Settings, read through the instance
		// taken in the first game.
		assertTrue("world 3 unlocked", settings.isMissiles());
		assertTrue(settings.isFiveShot());
	}

	private static void pick(Rig g, int type) throws Exception {
		// The pickup is placed on the ship with no speed, so one frame is enough for the
		// collision; the test fails if it is still active.
		PlayerShip s = g.ship();
		Sprite d = g.drops().acquireOfType(s.x, s.y, 0, 0, type);
		g.frames(1);
		assertFalse("picked up", d.active);
	}

	private static int maxDropType(PowerUpSpawner p) {
		// Draws 400 pickups and keeps the highest type, deactivating each at once so later draws
		// can reuse it; -1 means none was drawn.
		int max = -1;
		for (int i = 0; i < 400; i++) {
			Sprite d = p.acquire(0, 0, 0, 0);
			if (d != null) {
				max = Math.max(max, d.type);
				d.active = false;
			}
		}
		return max;
	}

	@Test
	public void pickupsChangeWeaponShieldHitsOrBombAndAnUnlockDropsInTheSameGame() throws Exception {
		Rig g = Rig.game(true, false, 1);
		PlayerShip s = g.ship();
		// type, weapon, shots
		for (int[] w : new int[][] { { 1, 1, 4 }, { 6, 5, 6 }, { 7, 6, 8 }, { 8, 7, 10 }, { 0, 0, 10 } }) {
			// Rows are pickup type, weapon, max shots: types 1, 6, 7, 8 give weapons 1, 5, 6, 7
			// and 4, 6, 8, 10 shots, and type 0 puts weapon 0 back while the 10 shots stay.
			pick(g, w[0]);
			assertEquals(w[1], s.weapon);
			assertEquals(w[2], s.getMaxShots());
		}
		// Type 3 adds a shot, 10 to 11.
		pick(g, 3);
		assertEquals(11, s.getMaxShots());
		pick(g, 2);
		assertTrue(s.shielded);
		// Type 5 raises hits by one, 1 to 2.
		s.hits = 1;
		pick(g, 5);
		assertEquals(2, s.hits);
		// Slot 1 is put in formation at 200,300; the type 4 pickup, the smart bomb, destroys it
		// without a shot.
		EnemySprite e = (EnemySprite) g.world().sprites[1];
		e.entering = false;
		e.direction = -1;
		e.x = 200;
		e.y = 300;
		pick(g, 4);
		assertFalse("the smart bomb explodes it", e.active);

		PowerUpSpawner p = g.drops();
		// A fixed seed makes the 400 draws repeatable; the same spawner is reused, so each unlock
		// below counts from the next draw on, raising the top type through 5, 6, 7, 8.
		g.context().random = new Random(7);
		assertEquals("nothing unlocked yet", 5, maxDropType(p));
		Settings.getInstance(g.activity).enableTripShot();
		assertEquals("the tri-shot drops at once", 6, maxDropType(p));
		Settings.getInstance(g.activity).enableMissiles();
		assertEquals(7, maxDropType(p));
		Settings.getInstance(g.activity).enableFiveShot();
		assertEquals(8, maxDropType(p));
	}

	@Test
	public void losingTheLastLifeEndsTheGameSubmitsOnceAndAKeyRestartsTheWorld() throws Exception {
		// Level 9 lies in world 2, whose first level is 7.
		Rig g = Rig.game(true, false, 9);
		PlayerShip s = g.ship();
		// Last life and last hit, with an enemy torpedo placed on the ship: the next frames end
		// the game, state 2.
		s.lives = 1;
		s.hits = 1;
		Host.set(g.thread, "score", 1234);
		g.world().getTorpedoes().acquireOfType(s.x, s.y, 0, 0, R.drawable.etorp);
		g.until(() -> g.thread.state == 2, 5);
		assertEquals(0, s.lives);
		assertEquals(2, g.thread.state);

		// the real loop goes on under the game-over text
		g.view.surfaceCreated(g);
		int drawn = g.drawn;
		Rig.poll(() -> g.drawn > drawn + 20);
		assertTrue(g.drawn > drawn + 20);
		// One submission holding the score, level 9 and 0, made while the real loop ran.
		assertEquals(1, scores().size());
		assertArrayEquals(new int[] { 1234, 9, 0 }, scores().get(0));
		// Space restarts at state 1, back at world 2's first level with a fresh wave, 3 lives and
		// score 0.
		assertTrue(key(g, KeyEvent.KEYCODE_SPACE));
		assertEquals(1, g.thread.state);
		assertEquals("world 2 starts again", 7, g.thread.level);
		assertEquals("level 7's enemies, none left from level 9", 24, active(g.world()));
		assertEquals(3, s.lives);
		assertEquals(0, g.score());
		int again = g.drawn;
		Rig.poll(() -> g.drawn > again + 10);
		// After the stop the activity is finishing, and the restart added no second submission.
		g.stop();
		assertFalse(g.thread.isAlive());
		assertTrue(g.activity.isFinishing());
		assertEquals(1, scores().size());
	}

	@Test
	public void focusLossPausesAKeyResumesAndTheSaveResumesFromTheModeMenu() throws Exception {
		Rig g = Rig.game(true, false, 4);
		// Twenty frames in, four slots emptied and score and lives changed, so the save below
		// holds values a fresh level 4 would not.
		g.frames(20);
		EnemyLayer w = g.world();
		for (int i = 0; i < 4; i++)
			w.sprites[i].active = false;
		Host.set(g.thread, "score", 4321);
		g.ship().lives = 2;
		// Focus loss through the controller sets the thread's paused flag; stepped frames then
		// leave the formation's originX where it was.
		g.controller.windowFocusChanged(false);
		assertTrue(paused(g));
		int origin = Host.get(w, "originX");
		g.frames(3);
		assertEquals("nothing moves while paused", origin, (int) Host.get(w, "originX"));
		assertTrue(key(g, KeyEvent.KEYCODE_A));
		assertFalse(paused(g));
		g.frames(3);
		// Paused again, this time through the view, so the positions recorded below are the ones
		// saved.
		g.view.onWindowFocusChanged(false);
		// Two ints per slot for all 48: x, or -9999 for an empty slot, then y.
		int[] where = new int[96];
		for (int i = 0; i < 48; i++) {
			where[2 * i] = w.sprites[i].active ? w.sprites[i].x : -9999;
			where[2 * i + 1] = w.sprites[i].y;
		}
		// The activity's pause writes the arcade save file XGalaga2A_State.
		g.controller.pause();
		assertTrue(g.activity.getFileStreamPath("XGalaga2A_State").exists());

		// The menu's arcade resume restores mode, level, frameCount, score, lives and every slot
		// as recorded.
		Rig r = menuGame(R.id.mnuArcadeResume);
		assertEquals(0, r.thread.mode);
		assertEquals(4, r.thread.level);
		assertEquals(4, r.context().frameCount);
		assertEquals(4321, r.score());
		assertEquals(2, r.ship().lives);
		EnemyLayer rw = r.world();
		for (int i = 0; i < 48; i++) {
			assertEquals(where[2 * i], rw.sprites[i].active ? rw.sprites[i].x : -9999);
			assertEquals(where[2 * i + 1], rw.sprites[i].y);
		}
		assertTrue("a resumed game waits for a key", paused(r));

		// an arcade save made at game over resumes at the world's first level with 3 lives
		Rig over = Rig.game(true, false, 9);
		over.ship().lives = 0;
		over.until(() -> over.thread.state == 2, 5);
		over.controller.pause();
		Rig again = menuGame(R.id.mnuArcadeResume);
		assertEquals(7, again.thread.level);
		assertEquals(3, again.ship().lives);
		assertEquals(0, again.score());
	}

	@Test
	public void challengeStartsAtOneSkipsWavesSixAndTwelveWrapsAfterSeventeenAndSaves() throws Exception {
		Rig g = menuGame(R.id.mnuChallenge);
		assertEquals(1, g.thread.mode);
		assertEquals(1, g.thread.level);
		assertEquals(1, (int) Host.get(g.world(), "wave"));
		// frame count before, frame count and wave after
		for (int[] step : new int[][] { { 5, 7, 7 }, { 11, 13, 13 }, { 16, 17, 17 }, { 17, 18, 1 } }) {
			// Rows: frameCount forced, then frameCount and wave after the clear. 5 goes to 7 and
			// 11 to 13, skipping 6 and 12; 16 goes to 17; 17 goes to 18 with the wave back at 1.
			g.context().frameCount = step[0];
			// The banner flag set by the previous change is cleared before the next clear.
			g.ship().dying = false;
			clear(g);
			GameContext c = g.context();
			g.until(() -> c.frameCount != step[0], 5);
			assertEquals(step[1], g.context().frameCount);
			assertEquals(step[2], (int) Host.get(g.world(), "wave"));
			assertFalse("no boss in challenge", g.boss().active);
		}
		assertEquals("the wrap raises the difficulty", 2, (int) Host.get(g.world(), "difficulty"));
		g.controller.pause();
		// Challenge saves to its own file, XGalaga2C_State.
		assertTrue(g.activity.getFileStreamPath("XGalaga2C_State").exists());
	}

	@Test
	public void finishingLevelEighteenShowsTheEndLocksInputAndStillSubmits() throws Exception {
		Rig g = Rig.game(true, false, 18);
		// Boss switched off and enemies cleared on level 18, the last level, with a known score.
		g.boss().active = false;
		clear(g);
		Host.set(g.thread, "score", 19000);
		g.until(() -> g.thread.finished, 5);
		assertTrue(g.thread.finished);
		// Idling the main looper lets the handler's messages run, showing the end picture.
		Host.idle(10);
		assertEquals(View.VISIBLE, g.activity.findViewById(R.id.ivEndGame).getVisibility());
		assertTrue(g.view.inputLocked);
		assertFalse("the music pauses", ((MediaPlayer) Host.get(MusicManager.getInstance(g.activity), "player")).isPlaying());
		// Two more frames after the end still add no second submission: one, holding 19000, 18 and
		// 0.
		g.frames(2);
		Host.idle(10);
		assertEquals(1, scores().size());
		assertArrayEquals(new int[] { 19000, 18, 0 }, scores().get(0));
		// Locked input makes the view refuse space, and the state stays 2.
		assertFalse("input is locked", key(g, KeyEvent.KEYCODE_SPACE));
		assertEquals(2, g.thread.state);
		g.controller.pause();
		assertFalse("a finished arcade leaves no save", g.activity.getFileStreamPath("XGalaga2A_State").exists());
	}

	@Test
	public void autoFireMusicSoundVibrationAndTouchStripFollowTheSettings() throws Exception {
		// Settings is toggled before the game starts, so auto-fire is on from the first frame.
		Settings st = Settings.getInstance(RuntimeEnvironment.getApplication());
		st.toggleAutoFire();
		Rig g = Rig.game(true, false, 1);
		PlayerShip s = g.ship();
		shield(s);
		// The sound pool sits in a static field of SoundManager, read through Host and wrapped in
		// its shadow to see which sounds played.
		ShadowSoundPool pool = shadowOf((SoundPool) Host.get(SoundManager.class, "soundPool"));
		g.until(() -> active(s.torpedoes) > 0, 10);
		assertTrue("auto-fire fires with no key", active(s.torpedoes) > 0);
		assertTrue(pool.wasResourcePlayed(R.raw.firetorp));
		MusicManager music = MusicManager.getInstance(g.activity);
		assertTrue(((MediaPlayer) Host.get(music, "player")).isPlaying());
		Vibrator vibrator = (Vibrator) g.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A smart bomb pickup vibrates for 250 ms while vibration is on.
		pick(g, 4);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());

		st.toggleSound();
		st.toggleMusic();
		st.toggleVibe();
		// Sound, music and vibration are off during play, and live torpedoes are cleared so
		// auto-fire must fire afresh.
		pool.clearPlayed();
		for (Sprite t : s.torpedoes.sprites)
			t.active = false;
		g.until(() -> active(s.torpedoes) > 0, 10);
		assertTrue(active(s.torpedoes) > 0);
		assertFalse("no sound", pool.wasResourcePlayed(R.raw.firetorp));
		// With music off the manager holds no player at all.
		assertNull("no music", Host.get(music, "player"));
		GameContext c = g.context();
		// Forcing a level change, 6 to 7, checks that the next level's song stays off too.
		c.frameCount = 6;
		clear(g);
		g.until(() -> c.frameCount == 7, 5);
		assertNull("no music on the next level", Host.get(music, "player"));
		Host.idle(1000);
		// The banner flag from that level change is cleared before the second smart bomb.
		s.dying = false;
		pick(g, 4);
		assertFalse("no vibration", shadowOf(vibrator).isVibrating());

		// The touch strip follows its setting at once: on, it takes its height from the playfield
		// and after a frame the ship sits 35 px above it; off, the playfield is H again. For a
		// strip of h px the ship y is 800 - h - 35.
		Slider strip = Host.get(g.thread, "slider");
		assertFalse(strip.active);
		st.toggleTouchControl();
		assertTrue(strip.active);
		assertEquals("the strip takes its height from the playfield", Rig.H - strip.height, g.context().height);
		g.frames(1);
		assertEquals(Rig.H - strip.height - 35, s.y);
		st.toggleTouchControl();
		assertEquals(Rig.H, g.context().height);
	}
}

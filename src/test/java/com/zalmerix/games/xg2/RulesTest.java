/*
 * Checks the game rules on their own, mostly below the frame loop: LevelLoader reading the 18
 * level files and hand-written lines, EnemyLayer firing, entry paths and dive routes, and scoring,
 * damage and bonus lives. Private methods are reached by reflection and private fields forced
 * through Host, while a Rig gives most tests a live level 1 game whose sprites are placed by hand.
 */
package com.zalmerix.games.xg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmerix.games.Host;
import com.zalmerix.games.shmup.R;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the play jobs rest on: level files, paths and dive routes, scoring and damage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void everyLevelFileParsesIntoSlotsPathsDelaysAndPowers() throws Exception {
		// The loader gets its own GameContext, so it reads level files outside any running game.
		Context app = RuntimeEnvironment.getApplication();
		LevelLoader l = new LevelLoader(new GameContext(app, app.getResources()));
		for (int level = 1; level <= 18; level++) {
			l.loadLevel(level);
			int bosses = 0, enemies = 0;
			// Each level has 48 slots; shape -1 leaves a slot empty, 18 is the boss, and 0 to 17
			// are enemies that need a path.
			for (int i = 0; i < 48; i++) {
				int shape = l.getShape(i);
				if (shape == 18)
					bosses++;
				if (shape < 0 || shape == 18)
					continue;
				enemies++;
				assertTrue(shape <= 17);
				int p = l.getPathId(i);
				int n = l.paths[p].stepCount;
				assertTrue("level " + level + " slot " + i + " has a path", n > 0);
				// Every step takes one of 16 headings and moves at least one unit, and each path
				// ends with direction -1 just after its last step.
				for (int j = 0; j < n; j++) {
					assertTrue(l.getStepDirection(p, j) >= 0 && l.getStepDirection(p, j) <= 15);
					assertTrue(l.getStepDistance(p, j) >= 1);
				}
				assertEquals(-1, l.getStepDirection(p, n));
				assertTrue(l.getDelay(i) >= 0);
				assertTrue(l.getPower(i) >= 0);
			}
			// Exactly one boss on levels 6, 12 and 18, none elsewhere, and at least 16 enemies on
			// each.
			assertEquals("boss of level " + level, level % 6 == 0 ? 1 : 0, bosses);
			assertTrue(enemies >= 16);
		}
		// level 13 read field by field
		l.loadLevel(13);
		// Path 2 of level 13, each step as heading and distance, the terminator included.
		int[][] path2 = { { 8, 40 }, { 6, 15 }, { 4, 15 }, { 2, 10 }, { -1, -1 } };
		for (int j = 0; j < path2.length; j++) {
			assertEquals(path2[j][0], l.getStepDirection(2, j));
			assertEquals(path2[j][1], l.getStepDistance(2, j));
		}
		assertEquals(100, l.paths[2].offsetX);
		assertEquals(-20, l.paths[2].offsetY);
		assertEquals(420, l.paths[5].offsetX);
		assertEquals(3, l.getPathId(13));
		assertEquals("'h' is the bomb carrier", 17, l.getShape(11));
		assertEquals(12, l.getShape(0));
		assertEquals(50, l.getDelay(9));
		assertEquals(120, l.getDelay(24));
		assertEquals(150, l.getDelay(31));
		assertEquals(2, l.getPower(8));
		assertEquals(1, l.getPower(16));
		assertEquals(-1, l.getShape(40));

		// Hand-written lines: a move without digits keeps the last distance, a line may end in a
		// space, and a section line may hold fewer than eight values.
		Method path = LevelLoader.class.getDeclaredMethod("parsePathLine", String.class);
		Method section = LevelLoader.class.getDeclaredMethod("parseSection", String.class, int.class);
		path.setAccessible(true);
		section.setAccessible(true);
		// e60 gives heading 4 and 60; s has no digits and keeps 60 with heading 8; w10 gives 12
		// and 10; n keeps 10 with heading 0.
		path.invoke(l, "path.0 -20,60:e60,s,w10,n");
		int[][] kept = { { 4, 60 }, { 8, 60 }, { 12, 10 }, { 0, 10 }, { -1, -1 } };
		for (int j = 0; j < kept.length; j++) {
			assertEquals(kept[j][0], l.getStepDirection(0, j));
			assertEquals(kept[j][1], l.getStepDistance(0, j));
		}
		// With a reader over a test line and lineIndex -1, parseSection takes its values from that
		// line; delays come three digits at a time, 005 and 010, and the trailing space is
		// ignored.
		Host.set(l, "reader", new BufferedReader(new StringReader("005010 ")));
		l.lineIndex = -1;
		section.invoke(l, "delays:\\", 4);
		assertEquals(5, l.getDelay(0));
		assertEquals(10, l.getDelay(1));
		// A backslash at the end of a line continues the section on the next: 0123 and 45 give
		// shapes 0 to 5.
		Host.set(l, "reader", new BufferedReader(new StringReader("0123\\\n45")));
		l.lineIndex = -1;
		section.invoke(l, "shapes:\\", 3);
		for (int i = 0; i < 6; i++)
			assertEquals(i, l.getShape(i));
	}

	@Test
	public void enemyTorpedoesDriftTowardThePlayer() throws Exception {
		Rig g = Rig.game(true, false, 1);
		EnemyLayer w = g.world();
		Host.set(w, "random", new Random() {
			@Override
			public int nextInt(int bound) {
				return 0; // always fires
			}
		});
		Method fire = EnemyLayer.class.getDeclaredMethod("tryFireTorpedo", EnemySprite.class);
		fire.setAccessible(true);
		TorpedoGroup t = w.getTorpedoes();
		// An enemy 250 px right of the ship fires with dx -3, one 150 px left with dx 2: the
		// torpedo leans toward the player, more at a greater distance.
		for (int[] c : new int[][] { { 250, -3 }, { -150, 2 } }) {
			t.resetAll();
			fire.invoke(w, place(g, 9, -1, g.ship().x + c[0], 100));
			assertEquals("enemy " + c[0] + " px off", c[1], t.sprites[0].dx);
		}
	}

	@Test
	public void entryPathsStepByDifficultyAndEndInTheFormationSlot() throws Exception {
		Rig g = Rig.game(true, false, 1);
		EnemyLayer w = g.world();
		EnemySprite e = (EnemySprite) w.sprites[0];
		// path.0 -20,60:e60,se10,s10 on 480x800
		assertEquals(-24, e.x);
		assertEquals(96, e.y);
		// One update moves 6 px east, -24 to -18; 60 updates give -24 + 60 * 6 = 336, after which
		// the path turns south-east for 10 frames.
		w.updateAll();
		assertEquals("east at 4 + 4/2", -18, e.x);
		assertEquals(96, e.y);
		for (int i = 1; i < 60; i++)
			w.updateAll();
		assertEquals(336, e.x);
		assertEquals("then south-east", 6, e.direction);
		assertEquals(10, e.stepFrames);
		// Up to 400 more updates; on arrival the direction is -1 and the enemy sits in its slot at
		// y 40 and the formation's originX.
		for (int i = 0; i < 400 && e.entering; i++)
			w.updateAll();
		assertFalse("the path ended in the formation", e.entering);
		assertEquals(-1, e.direction);
		assertEquals(40, e.y);
		assertEquals((int) Host.get(w, "originX"), e.x);

		// At difficulty 3 with a restarted wave the speed is 10 px per update, 600 over 60
		// updates, and each step lasts half as long, 10 to 5.
		Host.set(w, "difficulty", 3);
		w.startWave(1, 0);
		for (int i = 0; i < 60; i++)
			w.updateAll();
		assertEquals("east at 4 + 3*4/2", -24 + 600, e.x);
		assertEquals(6, e.direction);
		assertEquals("steps halved", 5, e.stepFrames);
	}

	@Test
	public void divesFollowTheRoutesWithEscortsAndReturnToTheFormation() throws Exception {
		// For every route, the last heading before its terminator, and also heading 8, must be
		// taken up by setRoute into at least one route from 2 to 9: the route is set, at least a
		// frame is left, and its current step has that same heading.
		int[][][] routes = EnemyRoutes.ROUTES;
		Method setRoute = EnemyLayer.class.getDeclaredMethod("setRoute", int.class, EnemySprite.class);
		setRoute.setAccessible(true);
		Rig g = Rig.game(true, false, 1);
		EnemySprite probe = new EnemySprite(g.context(), 0);
		for (int r = 0; r < 10; r++) {
			int last = 0;
			while (routes[r][last + 1][0] >= 0)
				last++;
			for (int heading : new int[] { routes[r][last][0], 8 }) {
				boolean joins = false;
				for (int next = 2; next < 10; next++) {
					probe.direction = heading;
					setRoute.invoke(null, next, probe);
					joins |= probe.route == next && probe.stepFrames >= 1
							&& routes[next][probe.step][0] == heading;
				}
				assertTrue("route " + r + " can end in heading " + heading, joins);
			}
		}

		EnemyLayer w = g.world();
		// With Random(5) and every enemy in formation, up to 3000 updates run until an escort has
		// matched its leader's heading, a diver has joined route 2 or above and one has come back
		// with direction -2.
		Host.set(w, "random", new Random(5));
		for (Sprite s : w.sprites) {
			EnemySprite e = (EnemySprite) s;
			e.entering = false;
			e.direction = -1;
		}
		boolean escorted = false, joined = false, returned = false;
		for (int f = 0; f < 3000 && !(escorted && joined && returned); f++) {
			w.updateAll();
			for (Sprite s : w.sprites) {
				EnemySprite e = (EnemySprite) s;
				if (!e.active)
					continue;
				// Headings stay within -2 to 15 on every frame.
				assertTrue(e.direction >= -2 && e.direction <= 15);
				if (e.leader >= 0 && e.direction >= 0)
					escorted |= e.direction == ((EnemySprite) w.sprites[e.leader]).direction;
				joined |= e.direction >= 0 && e.route >= 2;
				returned |= e.direction == -2;
			}
		}
		assertTrue("an escort follows its leader's heading", escorted);
		assertTrue("a dive joins a swirl route", joined);
		assertTrue("a diver comes back from the top", returned);
	}

	/** Hits the enemy with a player shot of the given type; returns the score collected. */
	private static int shoot(Rig g, Sprite e, int type) throws Exception {
		// Spawned on the enemy's own position, the hit is found by collectScore without any frame
		// running.
		g.ship().torpedoes.spawnTorpedo(e.x, e.y, 0, 0, type);
		return g.world().collectScore();
	}

	/**
	 * Any earlier leader, type or variant is overwritten, so a slot can be reused across checks.
	 */
	private static EnemySprite place(Rig g, int slot, int direction, int x, int y) throws Exception {
		EnemySprite e = (EnemySprite) g.world().sprites[slot];
		e.active = true;
		e.entering = false;
		e.direction = direction;
		e.leader = -1;
		e.type = 0;
		e.variant = 1;
		e.x = x;
		e.y = y;
		return e;
	}

	@Test
	public void aBurstSpawnedIntoAFullExplosionPoolStillEnds() throws Exception {
		Rig g = Rig.game(true, false, 1);
		ExplosionPool bursts = Host.get(g.thread, "explosions");
		// Twenty explosions and three updates, then one more spawn into the full pool; 200 updates
		// later nothing may be left active.
		for (int i = 0; i < 20; i++)
			bursts.spawnSprite(100, 100, R.drawable.explosion);
		for (int i = 0; i < 3; i++)
			bursts.updateAll();
		bursts.spawnSprite(100, 100, R.drawable.hpexplode); // the pool is full
		for (int i = 0; i < 200; i++)
			bursts.updateAll();
		assertEquals(0, bursts.activeCount);
	}

	@Test
	public void scoresPopupsDamageAndBonusLives() throws Exception {
		Rig g = Rig.game(true, false, 1);
		// Slot 0 is in row 0 and slots 8 and 9 in row 1; diving on heading 8 lifts row 1 from 50
		// to 500.
		assertEquals("row 0 in formation", 200, shoot(g, place(g, 0, -1, 100, 300), R.drawable.mtorp1));
		assertEquals("row 1 in formation", 50, shoot(g, place(g, 8, -1, 100, 300), R.drawable.mtorp1));
		assertEquals("row 1 diving", 500, shoot(g, place(g, 9, 8, 100, 300), R.drawable.mtorp1));

		ScorePopupPool popups = Host.get(g.thread, "scorePopups");
		int[] score = { 500, 1000, 2000 };
		int[] image = { R.drawable.s500, R.drawable.s1000, R.drawable.s2000 };
		// A diving leader shot with 0, 1 or 2 escorts scores 500, 1000 or 2000 and shows the popup
		// of that value.
		for (int escorts = 0; escorts < 3; escorts++) {
			popups.resetAll();
			EnemySprite leader = place(g, 1, 8, 200, 300);
			for (int k = 0; k < escorts; k++)
				place(g, 8 + k, 8, 100 + 200 * k, 100).leader = 1;
			assertEquals(score[escorts], shoot(g, leader, R.drawable.mtorp1));
			assertTrue("popup " + score[escorts], popups.sprites[0].active
					&& popups.loadBitmap(image[escorts]).sameAs(popups.sprites[0].image));
			// The escorts drop their leader index on the next update and are parked above the
			// screen before the next round.
			g.world().updateAll();
			for (int k = 0; k < escorts; k++)
				assertEquals("the shot leader lets its escorts go", -1,
						((EnemySprite) g.world().sprites[8 + k]).leader);
			place(g, 8, -1, 0, -100);
			place(g, 9, -1, 0, -100);
		}

		// Variant 2 takes two normal shots, the first scoring 0; one shot with the options image
		// counts as two and kills it.
		EnemySprite tough = place(g, 2, -1, 100, 300);
		tough.variant = 2;
		assertEquals("two hits to kill", 0, shoot(g, tough, R.drawable.mtorp1));
		assertTrue(tough.active);
		assertEquals(200, shoot(g, tough, R.drawable.mtorp1));
		tough = place(g, 3, -1, 100, 300);
		tough.variant = 2;
		assertEquals("an option shot counts twice", 200, shoot(g, tough, R.drawable.options));
		// The type 1 carrier's blast reaches near, 30 px right and 20 px down, and kills it
		// despite variant 2, but not far, 50 px right; the shot scores 400.
		EnemySprite carrier = place(g, 4, -1, 300, 300);
		carrier.type = 1;
		EnemySprite near = place(g, 5, -1, 330, 320);
		near.variant = 2;
		EnemySprite far = place(g, 6, -1, 350, 300);
		assertEquals("the carrier blasts its neighbour", 400, shoot(g, carrier, R.drawable.mtorp1));
		assertFalse(near.active);
		assertTrue(far.active);

		PlayerShip s = g.ship();
		int lives = s.lives;
		// Rows: score set, lives gained, next bonus threshold. 20000 gives a life with the next at
		// 50000; 49999 gives none; 50000 and 100000 each give one, the threshold rising by 50000.
		int[][] bonus = { { 20000, 1, 50000 }, { 49999, 0, 50000 }, { 50000, 1, 100000 }, { 100000, 1, 150000 } };
		for (int[] b : bonus) {
			Host.set(g.thread, "score", b[0]);
			g.frames(1);
			assertEquals("extra life at " + b[0], lives += b[1], s.lives);
			assertEquals(b[2], (int) Host.get(g.thread, "nextBonusScore"));
		}
	}
}

/*
 * Checks, one rule at a time, what the play jobs depend on. These are LevelLoader's parsing of
 * level files and hand-written lines, the route a diving enemy follows, hit scores and leader
 * bonuses, explosion pool limits, enemy aim, extra lives and weapon drops. Most jobs open the game
 * at level 1, empty the field and park chosen enemies, then call the field's methods directly
 * instead of running whole frames.
 */
package com.zalmerix.games.shmup;

import static com.zalmerix.games.Host.get;
import static com.zalmerix.games.Host.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the play jobs rest on: level files, dive routes, scoring, extra lives and drops. */
public class RulesTest extends Rig {

	@Test
	public void levelFilesGivePathsShapesDelaysPowerAndStartPoints() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A bare GameContext sized 480x800 is enough for the loader, without starting the game.
		GameContext c = new GameContext(app, app.getResources());
		c.screenWidth = 480;
		c.screenHeight = 800;
		LevelLoader l = new LevelLoader(c);
		l.loadLevel(1);
		// path.3 300,-20:s40,sw15,w15,nw10
		int[][] moves = { { 8, 40 }, { 10, 15 }, { 12, 15 }, { 14, 10 }, { -1, -1 } };
		for (int i = 0; i < moves.length; i++) {
			assertEquals(moves[i][0], l.cellDirection(3, i));
			assertEquals(moves[i][1], l.cellDistance(3, i));
		}
		// In level 1 slot 7 has shape 0, slot 8 shape 1 and slot 16 none, -1; slot 3 takes path 0
		// and slot 12 path 1.
		assertEquals(0, l.shapeOf(7));
		assertEquals(1, l.shapeOf(8));
		assertEquals(-1, l.shapeOf(16));
		assertEquals(0, l.pathOf(3));
		assertEquals(1, l.pathOf(12));
		// Delays and power are read per slot: slot 15 waits 70 and carries power 1.
		assertEquals(10, l.delayOf(1));
		assertEquals(30, l.delayOf(7));
		assertEquals(40, l.delayOf(8));
		assertEquals(70, l.delayOf(15));
		assertEquals(1, l.powerOf(15));
		Enemy e = new Enemy(c, 0); // path.0 -20,60 on 480x800
		// Scaling maps the path start -20,60 to -24,96, so on this screen x grows by 1.2 and y by
		// 1.6.
		l.scaleSprite(e);
		assertEquals(-24, e.x);
		assertEquals(96, e.y);

		// Level 6 holds shape 18 in slot 40, and level 12 begins with shape 11.
		l.loadLevel(6);
		assertEquals(5, l.shapeOf(0));
		assertEquals(1, l.shapeOf(16));
		assertEquals(18, l.shapeOf(40)); // the boss
		assertEquals(110, l.delayOf(19));
		l.loadLevel(12);
		assertEquals(11, l.shapeOf(0));

		// Hand-written lines: a move without digits keeps the last distance, slot 0 has its own
		// delay, and a section line may hold fewer than eight values.
		Method path = LevelLoader.class.getDeclaredMethod("parsePath", String.class);
		// Both parsers are private, so they are called by reflection.
		Method section = LevelLoader.class.getDeclaredMethod("parseLine", String.class, int.class);
		path.setAccessible(true);
		section.setAccessible(true);
		path.invoke(l, "path.0 -20,60:e60,s,w10,n");
		// s and n have no digits and keep the last distance: s repeats e's 60 and n repeats w's
		// 10.
		int[][] kept = { { 4, 60 }, { 8, 60 }, { 12, 10 }, { 0, 10 }, { -1, -1 } };
		for (int i = 0; i < kept.length; i++) {
			assertEquals(kept[i][0], l.cellDirection(0, i));
			assertEquals(kept[i][1], l.cellDistance(0, i));
		}
		set(l, "reader", new BufferedReader(new StringReader("005010020030000010020030")));
		l.lineIndex = -1;
		// The delays come as three-digit groups: 005 gives slot 0 a delay of 5 and 010 gives slot
		// 1 a delay of 10.
		section.invoke(l, "delays:\\", 4);
		assertEquals(5, l.delayOf(0));
		assertEquals(10, l.delayOf(1));
		set(l, "reader", new BufferedReader(new StringReader("0123\\\n45")));
		l.lineIndex = -1;
		// A line ending in a backslash continues on the next, so 0123 and 45 give shapes 0 to 5,
		// one digit each, from fewer than eight values a line.
		section.invoke(l, "shapes:\\", 3);
		for (int i = 0; i < 6; i++)
			assertEquals(i, l.shapeOf(i));
	}

	@Test
	public void aDiveFollowsItsRouteStepByStepJoinsAnotherAndReturnsToItsSlot() throws Exception {
		open(true, false, 1);
		size();
		clearEnemies();
		// Slot 8 is parked alone at y 100, and one update launches its dive.
		Enemy e = park(8, 100);
		EnemyField f = field();
		f.updateAll(); // launched on route 0 or 1
		int route = e.route;
		assertTrue(route == 0 || route == 1);
		// The expected frames repeat each step's direction for its distance in the route table;
		// each update must also move y by that direction's dy.
		List<Integer> expected = new ArrayList<Integer>(), seen = new ArrayList<Integer>();
		for (int[] step : RouteData.routes[route])
			for (int i = 0; i < step[1]; i++)
				expected.add(step[0]);
		for (int i = 0; i < expected.size(); i++) {
			int y = e.y;
			seen.add(e.frame);
			f.updateAll();
			assertEquals(EnemyField.DIRECTIONS[seen.get(i)][1], e.y - y);
		}
		assertEquals(expected, seen);
		// After the first route the enemy joins one of routes 2 to 9, heading direction 8, which
		// that route's current step also holds.
		assertTrue(e.route >= 2 && e.route <= 9);
		assertEquals(8, e.frame);
		assertEquals(8, RouteData.routes[e.route][e.step][0]);

		boolean dropped = false;
		// Up to 3000 updates: frame -2 marks the drop back toward the field, and frame -1 marks it
		// parked again at y 72.
		for (int i = 0; i < 3000 && !(dropped && e.frame == -1); i++) {
			f.updateAll();
			dropped |= e.frame == -2;
		}
		assertTrue(dropped);
		assertEquals(-1, e.frame);
		assertEquals(72, e.y);
	}

	@Test
	public void hitsScoreByRowAndStateAndALeaderByItsEscorts() throws Exception {
		open(true, false, 1);
		size();
		clearEnemies();
		// A parked slot 9 scores 50 and slot 1 200; a diving slot 10 scores 500 and slot 41 100.
		assertEquals(50, hit(park(9, 100), 0));
		assertEquals(200, hit(park(1, 100), 0));
		assertEquals(500, hit(dive(10), 0));
		assertEquals(100, hit(dive(41), 0));
		// With extraA 2 the enemy takes two plain torpedoes: the first scores 0 and leaves it
		// active.
		Enemy tough = park(12, 100);
		tough.extraA = 2;
		assertEquals(0, hit(tough, 0));
		assertTrue(tough.active);
		assertEquals(50, hit(tough, 0));
		tough = park(12, 100);
		tough.extraA = 2;
		assertEquals(50, hit(tough, R.drawable.mtorp1)); // a missile hits twice

		ScorePopupPool popups = (ScorePopupPool) get(thread, "scorePopupPool");
		Bitmap[] pictures = (Bitmap[]) get(popups, "bitmapCache");
		ExplosionPool explosions = (ExplosionPool) get(thread, "explosionPool");
		int[] bonus = { 500, 1000, 2000 };
		for (int escorts = 0; escorts <= 2; escorts++) {
			// A field as built, before any level fills slots 7 and 8, the escorts of leader 0.
			EnemyField f = new EnemyField(ctx(), ship(), explosions, powerUps(), popups);
			set(f, "maxActive", 25);
			set(thread, "enemyField", f);
			// The fresh field with maxActive 25 replaces the thread's, so enemy() and hit() use
			// it; resetting the popups puts the next popup in slot 0.
			popups.resetAll();
			// Leader 0 is parked at y 40, with its escorts in slots 7 and 8 at y 40 and 72.
			Enemy leader = park(0, 40);
			for (int k = 0; k < escorts; k++)
				park(7 + k, k == 0 ? 40 : 72);
			f.updateAll(); // the leader launches and takes the parked escorts
			assertTrue(leader.frame >= 0);
			for (int k = 0; k < escorts; k++) {
				assertEquals(0, enemy(7 + k).leader);
				assertEquals(leader.frame, enemy(7 + k).frame);
			}
			// A leader taken with 0, 1 or 2 escorts scores 500, 1000 or 2000, and its popup shows
			// the cached picture for that count.
			assertEquals(bonus[escorts], hit(leader, 0));
			assertTrue(popups.sprites[0].active);
			assertSame(pictures[escorts], popups.sprites[0].bitmap);
		}
		field().updateAll(); // the shot leader lets its escorts go
		assertEquals(-1, enemy(7).leader);
		assertEquals(-1, enemy(8).leader);
	}

	@Test
	public void aBurstSpawnedIntoAFullExplosionPoolStillEnds() throws Exception {
		open(true, false, 1);
		size();
		ExplosionPool explosions = (ExplosionPool) get(thread, "explosionPool");
		// Twenty bursts fill the pool; 200 updates later every burst, including the one spawned
		// into the full pool, must have ended.
		for (int i = 0; i < 20; i++)
			explosions.spawnEffect(100, 100, R.drawable.explosion);
		for (int i = 0; i < 3; i++)
			explosions.updateAll();
		explosions.spawnEffect(100, 100, R.drawable.hpexplode); // the pool is full
		for (int i = 0; i < 200; i++)
			explosions.updateAll();
		assertEquals(0, explosions.activeCount);
	}

	@Test
	public void enemyTorpedoesDriftTowardThePlayer() throws Exception {
		open(true, false, 1);
		size();
		clearEnemies();
		EnemyField f = field();
		set(f, "random", new Random() {
			@Override
			public int nextInt(int bound) {
				return 0; // always fires
			}
		});
		// tryFire is private and reached by reflection; with the random source always returning 0,
		// every call fires.
		Method fire = EnemyField.class.getDeclaredMethod("tryFire", Enemy.class);
		fire.setAccessible(true);
		// Each case is the enemy's x offset from the ship and the expected dx: 250 pixels right
		// gives -3, 150 left gives 2.
		int[][] cases = { { 250, -3 }, { -150, 2 } };
		for (int[] c : cases) {
			f.getShots().resetAll();
			Enemy e = park(9, 100);
			e.x = ship().x + c[0];
			fire.invoke(f, e);
			assertEquals("enemy " + c[0] + " px off", c[1], f.getShots().sprites[0].dx);
		}
	}

	@Test
	public void extraLivesComeAtTwentyAndFiftyThousandThenEveryFiftyAndTheHudShowsThem() throws Exception {
		play(true, false, 1);
		clearEnemies();
		int[] thresholds = { 20000, 50000, 100000 };
		// Each pass sets the score one below a threshold and kills a parked enemy in one frame,
		// crossing it, so lives go 4, 5, 6.
		for (int i = 0; i < thresholds.length; i++) {
			set(thread, "score", thresholds[i] - 1);
			Enemy e = park(9 + i, 300);
			ship().torpedoes.spawnTorpedo(e.x, e.y + 6, 0, 0, R.drawable.mtorp);
			frames(1);
			assertFalse(e.active);
			assertEquals(4 + i, ship().lives);
			// After 20000 the next bonus is 50000; after that each is 50000 past the one just
			// reached, 100000 then 150000.
			assertEquals(i == 0 ? 50000 : thresholds[i] + 50000, (Object) get(thread, "nextBonusScore"));
		}
		// The HUD draws the score and level, and the lives as x6.
		assertTrue(drew("Score: " + score() + "    Level: 1"));
		assertTrue(drew(" x6    HP "));
		assertTrue(((Bonus) get(thread, "bonus")).active);
	}

	@Test
	public void enemiesDropOnlyTheWeaponsTheBossHasUnlocked() throws Exception {
		open(true, false, 1);
		size();
		clearEnemies();
		// Bound 4 always gives 0 and any other bound its highest value, so each kill drops a
		// pickup of the highest type allowed.
		ctx().random = new Random() {
			@Override
			public int nextInt(int bound) {
				return bound == 4 ? 0 : bound - 1; // always a drop, always the highest type allowed
			}
		};
		Settings settings = Settings.getInstance(game);
		// The first unlock does nothing and each later one adds a weapon, so the dropped type goes
		// from 5 up to 8.
		Runnable[] unlocks = { () -> {
		}, settings::enableTripShot, settings::enableMissiles, settings::enableFiveShot };
		for (int i = 0; i < unlocks.length; i++) {
			unlocks[i].run();
			for (Sprite s : powerUps().sprites)
				s.active = false;
			assertEquals(500, hit(dive(10), 0));
			assertEquals(5 + i, powerUps().sprites[0].extraB);
			assertTrue(powerUps().sprites[0].active);
		}
	}

	/** A parked enemy in a slot, at height y, killed by one hit. */
	private Enemy park(int slot, int y) throws Exception {
		// Parked means on the field, not entering, frame -1, no leader, killed by one hit and no
		// extraB, at x 60 plus 32 per column of slot % 8.
		Enemy e = enemy(slot);
		e.active = true;
		e.entering = false;
		e.frame = -1;
		e.leader = -1;
		e.extraA = 1;
		e.extraB = 0;
		e.x = 60 + slot % 8 * 32;
		e.y = y;
		return e;
	}

	private Enemy dive(int slot) throws Exception {
		Enemy e = park(slot, 400);
		// Frame 8 makes the parked enemy count as diving, at y 400.
		e.frame = 8;
		return e;
	}

	/** Fires a torpedo of the given kind (0 for the plain one) right at the enemy. */
	private int hit(Enemy e, int kind) throws Exception {
		// The torpedo is placed right on the enemy, so checkHits returns the points of that one
		// hit.
		ship().torpedoes.spawnTorpedo(e.x, e.y, 0, 0, kind == 0 ? R.drawable.mtorp : kind);
		return field().checkHits();
	}
}

/*
 * Gives the game jobs a host for XGalagaGame. open and play start the activity by intent, and
 * attach swaps the thread's surface holder for a proxy backed by a 480x800 bitmap. frames runs the
 * game loop on the test thread. Each lockCanvas on the proxy counts a frame in drawn, stops the
 * loop once stopAt is reached and records the texts drawn in that frame. Helpers read the thread's
 * field, ship, pools and score by reflection.
 */
package com.zalmerix.games.shmup;

import static com.zalmerix.games.Host.get;
import static com.zalmerix.games.Host.set;
import static com.zalmerix.games.Host.scores;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.zalmerix.games.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part for the game screen: starts XGalagaGame by its intent and gives its thread a
 * 480x800 surface that can be locked (Robolectric's returns no canvas; the legacy canvas cannot
 * draw the game's RGB_565 background, hence native graphics). frames(n) runs the thread's own loop
 * on the test thread for n frames.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public abstract class Rig {
	XGalagaGame game;
	GameView view;
	GameThread thread;
	SurfaceHolder surface;
	/**
	 * Bumped by lockCanvas on whichever thread runs the loop, including the game's own, so polls
	 * on the test thread see it.
	 */
	volatile int drawn;
	/**
	 * The frame count at which lockCanvas stops the loop.
	 */
	int stopAt;
	/** The surface is unavailable: lockCanvas gives no canvas, as Robolectric's own. */
	boolean blank;
	/** Texts drawn in the last frame. */
	final List<String> texts = new ArrayList<String>();

	@Before
	public void reset() throws Exception {
		// Each job starts from a reset host and an empty list of submitted scores.
		Host.reset();
		scores().clear();
	}

	void open(boolean newGame, boolean challenge, int level) throws Exception {
		attach(Host.start(XGalagaGame.class, new Intent(RuntimeEnvironment.getApplication(), XGalagaGame.class)
				.putExtra("NewGame", newGame).putExtra("Mode", challenge).putExtra("StartLvl", level)));
	}

	void attach(Activity started) throws Exception {
		game = (XGalagaGame) started;
		view = (GameView) game.findViewById(R.id.xgalaga);
		thread = view.getThread();
		// No limit until frames asks for one, so a thread started by the view runs freely.
		stopAt = Integer.MAX_VALUE;
		final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> {
					// Only lockCanvas is handled; every other call on the holder returns null.
					if (!m.getName().equals("lockCanvas"))
						return null;
					// The frame that reaches stopAt is still drawn: setRunning(false) lets the
					// loop finish it and then leave.
					if (++drawn >= stopAt)
						thread.setRunning(false);
					if (blank)
						return null;
					// The list is emptied at each lock, so it holds only the last frame; the game
					// thread shares it, hence the lock.
					synchronized (texts) {
						texts.clear();
					}
					// Both drawText overloads record the text before drawing it.
					return new Canvas(screen) {
						@Override
						public void drawText(String s, float x, float y, Paint paint) {
							note(s);
							super.drawText(s, x, y, paint);
						}

						@Override
						public void drawText(CharSequence s, int from, int to, float x, float y, Paint paint) {
							note(s.toString());
							super.drawText(s, from, to, x, y, paint);
						}
					};
				});
		set(thread, "holder", surface);
	}

	private void note(String s) {
		synchronized (texts) {
			texts.add(s);
		}
	}

	/** The window system sizes the surface. */
	void size() {
		view.surfaceChanged(surface, PixelFormat.RGBA_8888, 480, 800);
	}

	/** Opens the game, sizes its surface and runs its first frame. */
	void play(boolean newGame, boolean challenge, int level) throws Exception {
		open(newGame, challenge, level);
		size();
		frames(1);
	}

	/** Runs n frames of the thread's loop here, then delivers the messages it sent. */
	void frames(int n) {
		// stopAt counts from the frames already drawn: with drawn at 5 and n at 2, the loop stops
		// on the lock that makes drawn 7.
		stopAt = drawn + n;
		thread.setRunning(true);
		// run() is called directly, so the loop runs on the test thread and returns once
		// setRunning(false) takes effect.
		thread.run();
		Host.idle(0);
	}

	boolean key(int code) {
		return view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static void poll(String what, BooleanSupplier done) throws InterruptedException {
		// Waits up to 10 seconds, letting queued work run between checks, then asserts once more
		// so a timeout fails with the given message.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.idle(10);
			Thread.sleep(5);
		}
		assertTrue(what, done.getAsBoolean());
	}

	EnemyField field() throws Exception {
		return (EnemyField) get(thread, "enemyField");
	}

	PlayerShip ship() throws Exception {
		return (PlayerShip) get(thread, "playerShip");
	}

	PowerUpPool powerUps() throws Exception {
		return (PowerUpPool) get(thread, "powerUpPool");
	}

	GameContext ctx() throws Exception {
		return (GameContext) get(thread, "context");
	}

	int score() throws Exception {
		return (Integer) get(thread, "score");
	}

	BossShip boss() throws Exception {
		return (BossShip) get(field(), "boss");
	}

	Enemy enemy(int slot) throws Exception {
		return (Enemy) field().sprites[slot];
	}

	int activeEnemies() throws Exception {
		int n = 0;
		for (Sprite s : field().sprites)
			n += s.active ? 1 : 0;
		return n;
	}

	void clearEnemies() throws Exception {
		for (Sprite s : field().sprites)
			s.active = false;
	}

	/**
	 * Counts the active sprites in any pool; activeEnemies does the same for the enemy field.
	 */
	static int active(SpritePool pool) {
		int n = 0;
		for (Sprite s : pool.sprites)
			n += s.active ? 1 : 0;
		return n;
	}

	/**
	 * Matches whole strings only, and only among the texts of the last frame locked.
	 */
	boolean drew(String text) {
		synchronized (texts) {
			return texts.contains(text);
		}
	}
}

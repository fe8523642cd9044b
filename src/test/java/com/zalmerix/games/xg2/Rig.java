/*
 * Acts as the SurfaceHolder for one XGalagaGame: the constructor puts itself into the game
 * thread's surfaceHolder field, so every lockCanvas of the loop comes here. In stepped mode until
 * calls the thread's run method on the test thread, and lockCanvas counts down the frame budget
 * and checks the condition, dropping the running flag to end run. With startThread the real thread
 * runs, stepping stays false and only drawn counts its frames. The accessors read the thread's
 * private fields through Host.
 */
package com.zalmerix.games.xg2;

import static com.zalmerix.games.Host.get;
import static com.zalmerix.games.Host.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalmerix.games.Host;
import com.zalmerix.games.shmup.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The window system's part for one XGalagaGame started by its intent: a 480x800 surface whose
 * canvas draws into a bitmap (Robolectric's own holder gives none), and the game loop run either
 * on the test thread for a bounded number of frames or on its own thread.
 */
final class Rig implements SurfaceHolder {
	static final int W = 480, H = 800;

	final XGalagaGame activity;
	final GameView view;
	final GameThread thread;
	/**
	 * One bitmap shared by every frame, so each frame draws over the last and draw leaves its
	 * result there for comparison.
	 */
	final Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	ActivityController<XGalagaGame> controller;
	/** Runs after each stepped frame's update, before it is drawn. */
	Runnable each = () -> {
	};
	private int framesLeft;
	/**
	 * kill and drawn are volatile because the real loop thread touches them while the test thread
	 * polls.
	 */
	private volatile boolean kill;
	private BooleanSupplier until;
	/**
	 * True only inside until, so each and the condition never run from the real thread.
	 */
	private boolean stepping;
	volatile int drawn;
	/** The surface is unavailable: lockCanvas gives no canvas, as Robolectric's own. */
	boolean blank;

	Rig(XGalagaGame activity) throws Exception {
		this.activity = activity;
		view = (GameView) activity.findViewById(R.id.xgalaga);
		// Pointing the thread's surfaceHolder at this Rig before any surface callback makes the
		// thread lock its canvases here.
		thread = view.getGameThread();
		set(thread, "surfaceHolder", this);
	}

	/** Starts the game screen as the mode menu or world picker does. */
	static Rig game(boolean newGame, boolean challenge, int level) throws Exception {
		// NewGame, Mode (true for challenge) and StartLvl carry the choice.
		return game(new Intent(RuntimeEnvironment.getApplication(), XGalagaGame.class)
				.putExtra("NewGame", newGame).putExtra("Mode", challenge).putExtra("StartLvl", level));
	}

	static Rig game(Intent i) throws Exception {
		return open(i).sized();
	}

	/** The game screen started, its surface not yet there. */
	static Rig open(Intent i) throws Exception {
		// setup runs the activity up to resumed, then the window gains focus before the Rig takes
		// the view.
		Host.media();
		ActivityController<XGalagaGame> c = Robolectric.buildActivity(XGalagaGame.class, i);
		Rig rig = new Rig(c.setup().windowFocusChanged(true).get());
		rig.controller = c;
		return rig;
	}

	/** The surface gets its size: the thread loads the level and starts playing. */
	Rig sized() {
		view.surfaceChanged(this, PixelFormat.RGBA_8888, W, H);
		return this;
	}

	/** Runs the game loop on this thread for n frames. */
	Rig frames(int n) {
		return until(() -> false, n);
	}

	/** Runs the game loop on this thread until the condition holds after a frame's update. */
	Rig until(BooleanSupplier condition, int max) {
		// The budget and condition are read by lockCanvas, called inside run once per frame; run
		// returns after the frame where the budget reaches zero or the condition holds.
		framesLeft = max;
		until = condition;
		stepping = true;
		thread.setRunning(true);
		// run is called directly, not start, so the loop runs on the test thread and returns to
		// the caller.
		thread.run();
		stepping = false;
		return this;
	}

	/** Draws one frame with the thread's own drawing method. */
	void draw() throws Exception {
		// drawHud is private, so it is reached by reflection, drawing through a fresh Canvas onto
		// the shared bitmap.
		java.lang.reflect.Method m = GameThread.class.getDeclaredMethod("drawHud", Canvas.class);
		m.setAccessible(true);
		m.invoke(thread, new Canvas(bitmap));
	}

	/** The real loop: surface created (thread started) and sized. */
	Rig startThread() {
		view.surfaceCreated(this);
		return sized();
	}

	/** Ends the real loop as the window system does, failing rather than hanging if it never stops. */
	void stop() throws InterruptedException {
		// Joins for up to five seconds; if the thread still lives, kill makes its next lockCanvas
		// throw so it dies, and the test fails.
		thread.setRunning(false);
		thread.join(5000);
		if (thread.isAlive()) {
			kill = true; // ends the stray thread at its next frame, so the test JVM can exit
			thread.join(5000);
			throw new AssertionError("the game loop does not see the stop");
		}
		view.surfaceDestroyed(this);
	}

	/** Polls up to five seconds, letting the main looper deliver the handler's messages. */
	static void poll(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds; it returns without failing when they run out, so every caller
		// asserts the condition itself.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Host.idle(10);
			Thread.sleep(10);
		}
	}

	PlayerShip ship() throws Exception {
		return get(thread, "ship");
	}

	EnemyLayer world() throws Exception {
		return get(thread, "world");
	}

	/**
	 * The thread keeps its GameContext in a field named settings.
	 */
	GameContext context() throws Exception {
		return get(thread, "settings");
	}

	PowerUpSpawner drops() throws Exception {
		return get(thread, "powerUps");
	}

	Boss boss() throws Exception {
		return get(world(), "boss");
	}

	int score() throws Exception {
		return (Integer) get(thread, "score");
	}

	/** The scores the Scoreloop stand-in has received. */
	// SurfaceHolder: the frame's canvas; when stepping, stops the loop after the wanted frame and
	// lets the next frame come at once.
	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// drawn counts every lock, stepped or real, and is what poll waits on.
		drawn++;
		if (kill)
			throw new IllegalStateException("stopped by the test");
		if (stepping) {
			each.run();
			// Example: frames(1) sets the budget to 1, so the first lock drops running and run
			// returns after one frame.
			if (--framesLeft <= 0 || until.getAsBoolean())
				thread.setRunning(false);
			try {
				set(thread, "lastFrameTime", 0L);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		// A null canvas when blank, so the loop goes on without drawing, as with an unavailable
		// surface.
		return blank ? null : new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, W, H);
	}

	@Override
	public Surface getSurface() {
		return null;
	}
}

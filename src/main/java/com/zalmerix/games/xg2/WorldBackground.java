/*
 * Holds three full-screen background bitmaps and an index into them. loadSplash renders and scales
 * all three, selectWorld sets the index from context.frameCount, and draw paints the chosen one at
 * the origin. releaseSplash recycles and drops all three, so draw works only between a loadSplash
 * and the next releaseSplash.
 */
package com.zalmerix.games.xg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zalmerix.games.shmup.R;

/**
 * The full-screen background of the world being played, one of three images chosen by level.
 *
 */
final class WorldBackground {
	/** The three world backgrounds. */
	private final Bitmap[] splashFrames;

	/** Index of the current world's background. */
	private int worldIndex;

	/** Game context reference. */
	private final GameContext context;

	/**
	 * Constructor. The backgrounds are initially <code>null</code>.
	 * @param context Game context.
	 */
	public WorldBackground(GameContext context) {
		this.context = context;
		splashFrames = new Bitmap[3];
		// Index 0 is selected until selectWorld runs.
		worldIndex = 0;
	}

	/**
	 * Loads a single splash frame.
	 * @param resId Resource id.
	 * @return Splash frame bitmap.
	 */
	private Bitmap loadBitmap(int resId) {
		// Renders at intrinsic size into RGB_565, which has no alpha, then scales with filtering
		// to the full screen.
		Drawable drawable = context.resources.getDrawable(resId);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		// The bitmaps are sized to the context's width and height at load time, so a later size
		// change needs another loadSplash.
		return Bitmap.createScaledBitmap(bitmap, context.width, context.height, true);
	}

	/** Selects the background of the world that the game's level lies in. */
	public final void selectWorld() {
		// 18-level cycle: levels 0-6 show background 0, 7-12 background 1, 13-17 background 2.
		int count = context.frameCount % 18;
		// For example, frameCount 25 gives 7 and index 1, and 35 gives 17 and index 2.
		worldIndex = (count <= 6) ? 0 : (count <= 12) ? 1 : 2;
	}

	/**
	 * Draws the current world's background.
	 * @param canvas Canvas instance to draw on.
	 */
	public final void draw(Canvas canvas) {
		// loadSplash must have run since the last releaseSplash.
		canvas.drawBitmap(splashFrames[worldIndex], 0, 0, context.blackPaint);
	}

	/** Loads splash screen images. */
	public final void loadSplash() {
		// Frees any previous set first so two sets are never held at once.
		releaseSplash();
		splashFrames[0] = loadBitmap(R.drawable.splash0);
		splashFrames[1] = loadBitmap(R.drawable.splash1);
		splashFrames[2] = loadBitmap(R.drawable.splash2);
	}

	/** Releases splash screen images. */
	public final void releaseSplash() {
		if (splashFrames[0] != null) {
			// recycle frees the pixel memory, and the slot is then nulled so that a second release
			// skips it.
			splashFrames[0].recycle();
		}
		splashFrames[0] = null;
		if (splashFrames[1] != null) {
			splashFrames[1].recycle();
		}
		splashFrames[1] = null;
		if (splashFrames[2] != null) {
			splashFrames[2].recycle();
		}
		splashFrames[2] = null;
		// Only a hint to reclaim the recycled bitmaps.
		System.gc();
	}
}

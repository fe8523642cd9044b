/*
 * Connects a SurfaceView to a GameThread. The surface callbacks start the thread when the surface
 * is created, pass size changes to it, and stop and join it when the surface is destroyed, then
 * finish the hosting activity. Key, touch and trackball input goes to the thread unless
 * inputLocked is set. startGame picks arcade or challenge mode and either restores that mode's
 * state file or sets a start level. saveGame writes the file back, deleting it first so that ended
 * games leave none behind.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	Context context;

	private GameThread thread;
	boolean inputLocked;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setFocusable(true);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// The thread is built here but only started in surfaceCreated, once there is a surface to
		// draw on.
		thread = new GameThread(holder, this.context, new GameHandler(this));

		inputLocked = false;

	}

	public final GameThread getThread() {
		return thread;
	}

	public final void pauseThread() {
		// Nothing clears inputLocked again; keys go to the activity from here on.
		inputLocked = true;
		pause();
	}

	public final void pause() {
		thread.pauseSafely();
	}

	public final void startGame(boolean newGame, boolean challenge, int level) {
		try {
			FileInputStream fis;
			ObjectInputStream ois;

			// Mode 1 is challenge and 0 is arcade; the mode also selects which state file is read
			// here and which one saveGame later writes.
			thread.mode = (challenge ? 1 : 0);

			String file = (thread.mode == 0 ? "XGalaga2A_State"
					: "XGalaga2C_State");

			// Any exception, such as a missing state file, is swallowed by the catch below, so the
			// thread keeps whatever state it had.
			if (!newGame) {
				fis = context.openFileInput(file);
				ois = new ObjectInputStream(fis);
				thread.restoreState(ois);
			} else
				thread.setLevel(level);
		} catch (Exception e) {
		}
	}

	public final void saveGame() {
		FileOutputStream fos;
		ObjectOutputStream oos;

		String file = (thread.mode == 0 ? "XGalaga2A_State"
				: "XGalaga2C_State");

		// The old file is removed first, so when the condition below skips saving, no resumable
		// game is left for this mode.
		context.deleteFile(file);

		// finished games are not saved
		if ((thread.mode == 1 && thread.gameState != 1)
				|| (thread.mode == 0 && (thread.level >= 18 || thread.gameEnded)))
			;
		else {
			// resume only per level start
			if (thread.mode == 0 && thread.gameState == 2)
				thread.startNewGame();

			try {
				fos = context.openFileOutput(file, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				thread.saveState(oos);
				oos.close();
			} catch (Exception e) {
				Log.e("GameView", String.valueOf(e.getMessage()));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return inputLocked ? false : thread.onKeyDown(keyCode);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return inputLocked ? false : thread.onKeyUp(keyCode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return inputLocked ? false : thread.onTouchEvent(e);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return inputLocked ? false : thread.onTrackball(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus)
			thread.pauseSafely();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		thread.onSurfaceChanged(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;

		thread.setRunning(false);
		thread.releaseResources();

		// join blocks until the game loop exits; an interrupt only repeats the wait, so the
		// activity is finished after the thread has ended.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

		((Activity) context).finish();
	}

}

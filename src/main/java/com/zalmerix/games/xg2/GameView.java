/*
 * Connects the Android surface, window focus and input events to a GameThread, which is built once
 * in the constructor with a GameHandler wrapping this view. Key, touch and trackball events go to
 * the thread unless inputLocked is set. loadGame and saveGame choose one of two state files from
 * the thread's mode: mode 0 uses the "A" file and mode 1 the "C" file. Surface creation starts the
 * thread; surface destruction stops it, joins it and finishes the hosting activity.
 */
package com.zalmerix.games.xg2;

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
	
	final Context context;
	boolean		inputLocked;

    private final GameThread gameThread;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		setFocusable(true);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		this.gameThread = new GameThread(holder, this.context, new GameHandler(this));
		
		// Input starts unlocked; only stopThread sets the lock in this class, and nothing here
		// clears it.
		inputLocked = false;
	}
	
	public final GameThread getGameThread() {
		return gameThread;
	}
	
	/** Locks input and pauses the game; the loop keeps running and still sends the final score. */
	static void stopThread(GameView view) {
		view.inputLocked = true;
		view.gameThread.pauseGame();
	}
	
	public final void loadGame(boolean newGame, boolean mode, int startLvl) {
		try {
			// The mode is stored before the file name is chosen, so true selects mode 1 and the
			// "C" file, and false selects mode 0 and the "A" file.
			gameThread.mode = mode ? 1 : 0;
			String filename = gameThread.mode == 0 ? "XGalaga2A_State" : "XGalaga2C_State";
		    // A new game sets only the start level; a resume reads the whole thread state. Any
		    // exception, such as a missing file, ends the method without further action.
		    if (!newGame) {
		        FileInputStream stream = context.openFileInput(filename);
	            ObjectInputStream obj = new ObjectInputStream(stream);
	            gameThread.restoreState(obj);
	        } else
	        	gameThread.setLevel(startLvl);
		} catch (Exception e) {}
	}
	
	public final void saveGame() {
		String filename = gameThread.mode == 0 ? "XGalaga2A_State" : "XGalaga2C_State";
		// The old file is deleted before the save checks, so a skipped save leaves no file, and
		// XGalaga2Start then hides the matching resume button.
		context.deleteFile(filename);
	    // Mode 1 saves only while state is 1. Mode 0 saves unless the level is above 18 or the
	    // game is finished; for example, mode 0 at level 19 deletes the file and writes nothing.
	    if ((gameThread.mode == 1 && gameThread.state != 1) ||
	    	(gameThread.mode == 0 && (gameThread.level > 18 || gameThread.finished)))
		    return;
	    // In mode 0, state 2 resets the level before the thread state is written.
	    if (gameThread.mode == 0 && gameThread.state == 2)
	    	gameThread.resetLevel();
	    try {
	        FileOutputStream stream = context.openFileOutput(filename, Activity.MODE_PRIVATE);
	        ObjectOutputStream obj = new ObjectOutputStream(stream);
	        gameThread.saveState(obj);
	        obj.close();
	    } catch (Exception e) {
	        Log.e("GameView", String.valueOf(e.getMessage()));
	    }
	}

    /**
     * Returning false while locked leaves the key to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (inputLocked)
    		return false;
		return gameThread.onKeyDown(keyCode);
	}
    
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	if (inputLocked)
    		return false;
		return gameThread.onKeyUp(keyCode);
	}
    
    //track finger
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
    	if (inputLocked)
    		return false;
		return gameThread.onDrag(event);
	}
	
	/**
	 * Trackball events go to the thread's onTouchEvent, while screen touches go to onDrag.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
    	if (inputLocked)
    		return false;
		return gameThread.onTouchEvent(event);
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing focus sends the same notice as a destroyed surface, but the thread keeps running.
		if (!hasWindowFocus) {       
			gameThread.onSurfaceDestroyed();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		gameThread.onSurfaceSized(width, height);
	}

	/**
	 * The thread object is made once per view, and a Java Thread can be started only once, so this
	 * relies on the surface being created once; surfaceDestroyed finishes the activity.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		gameThread.setRunning(true);
		gameThread.start();
	}

	/**
	 * The order is notify, clear the running flag, release resources, then join, retrying after
	 * each interrupt until the thread has ended; only then is the activity finished.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		gameThread.onSurfaceDestroyed();
        gameThread.setRunning(false);
        gameThread.releaseResources();
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
            	// it will try again and again and again....
            }
        }
        ((Activity)context).finish();
	}
}

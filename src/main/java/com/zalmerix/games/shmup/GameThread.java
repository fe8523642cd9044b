package com.zalmerix.games.shmup;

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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Controls the core of the game.
 */
final class GameThread extends Thread {

    /** The mode. */
    public int mode;

    /**
     * Targeted Frame rate in milliseconds.
     */
    private static final long FRAME_RATE = 31;
    /** The score. */
    private int score;
    /** The next bonus score. */
    private int nextBonusScore;
    /** The game over sent. */
    private boolean gameOverSent;
    /** The resuming. */
    private boolean resuming;
    /** The saved stream. */
    private ObjectInputStream savedStream;
    /** The game ended. */
    public boolean gameEnded;
    /** The firing. */
    private boolean firing;
    /** The isLite. */
    private int isLite;
    /**
     * Current level id.
     */
    public int level;
	
    /**
     * Used to signal the thread whether it should be running or not.
     * Passing true allows the thread to run; passing false will shut it
     * down if it's already running.
     */
    private volatile boolean running = false;
    
    /**
     * run() does no updating or drawing while this is 0. onSurfaceChanged and restartGame are what
     * set it to 1.
     */
    public int gameState = 0; //0: Ready, 1: Running, 2: Game Over
    
    /** The holder. */
    private SurfaceHolder holder;
	
    /** The time at which the last frame started. */
    private long startTime;
    /** The now. */
    private long now;
    /** The elapsed. */
    private long elapsed;
    
    /** The handler. */
    private Handler handler;
    
    /** The resources. */
    private Resources resources;
    
    /** The text bounds. */
    private Rect textBounds = new Rect();
    /** The level chars. */
    private char[] levelChars = new char[11];
    /** The score chars. */
    private char[] scoreChars = new char[16];
    /** The lives chars. */
    private char[] livesChars = new char[10];

    
    /** The score sbuffer. */
    private StringBuffer scoreSbuffer = new StringBuffer(20);
    /** The hp sbuffer. */
    private StringBuffer hpSbuffer = new StringBuffer(10);

    /**
     * Pause the game.
     */
    public void pause() {
        // Game over is never marked paused. That keeps the "Game Over" text visible and lets a tap
        // or key start a new game. Music pauses in every state.
        if (this.gameState != 2) {
	        paused = true;
        }
        this.musicPlayer.pause();
	}
    
    /** The paused. */
    private boolean paused = false;
    
    /** The context. */
    private GameContext context;
    
    /** The settings. */
    private Settings settings;
    
    /** The enemy field. */
    private EnemyField enemyField;

    /** The explosion pool. */
    private ExplosionPool explosionPool;
    
    /** The player ship. */
    private PlayerShip playerShip;
    
    /** The power up pool. */
    private PowerUpPool powerUpPool;
    
    /** The score popup pool. */
    private ScorePopupPool scorePopupPool;
    
    /** The background. */
    private Background background;
    
    /** The bonus. */
    private Bonus bonus;
    
    /** The music player. */
    private MusicPlayer musicPlayer;
    
    /** The sound manager. */
    private SoundManager soundManager;
    
    /** The slider. */
    private Slider slider;
    
    /** The Mini ship bitmap. */
    private Bitmap miniShipBitmap;
    
    /** The Power bitmap. */
    private Bitmap powerBitmap;
    
    /**
     * Pauses the game while holding the surface lock.
     */
    public void pauseSafely() {
        // holder is the lock run() holds while drawing and the key handlers hold. Taking it here
        // makes paused change between frames, not during one.
        synchronized (holder) {
            pause();
        }
    }
	
    /**
     * Resets the score and starts the level chosen by adjustLevel().
     */
    protected final void startNewGame() {
	    /*
	     * reinitialize score
	     */
	    score = 0;
	    
	    // adjustLevel rewinds frameCount before startLevel reads it.
	    adjustLevel();

            enemyField.startLevel(this.context.frameCount, mode);
    }
    
    /**
     * frameCount and level hold the same level number throughout this class. Set both before
     * updateTile.
     */
    public void setLevel(int nlevel) {
    	context.frameCount = nlevel;
        level = nlevel;
    	
        background.updateTile();
    }
	
    /**
     * Sets up the game.
     *
     * @param holder the holder
     * @param context the context
     * @param handler the handler
     */
    public GameThread(SurfaceHolder holder, Context context, Handler handler) {
        String strIsLite = context.getString(R.string.isLite);
        // isLite is 0 when the isLite string resource equals "true" (ignoring case), otherwise 1.
        // run() ends the game early only when it is 0.
        isLite = strIsLite.compareToIgnoreCase("true") == 0 ? 0 : 1;
        mode = 0;
        score = 0;
    	// The first extra life comes at 20000 points. run() sets the later thresholds.
    	nextBonusScore = 20000;
        gameOverSent = false;
        resuming = false;
        gameEnded = false;
        firing = false;
    	
        // get handles to some important objects get handle to the SurfaceHolder
        this.holder = holder;
    	
        resources = context.getResources();
        this.handler = handler;
    	
        // initialize key variables need to create the game state
        this.context = new GameContext(context, resources);
    	
        // frameCount is used as the current level number, and level mirrors it.
        this.context.frameCount = 1;
        level = this.context.frameCount;
        
        background = new Background(this.context);      
        // explosionPool must exist before playerShip and enemyField, which take it in their
        // constructors. playerShip, powerUpPool and scorePopupPool must exist before enemyField.
        explosionPool = new ExplosionPool(this.context);    
        playerShip = new PlayerShip(this.context, explosionPool, background);         
        scorePopupPool = new ScorePopupPool(this.context);
        powerUpPool = new PowerUpPool(this.context);
        
        enemyField = new EnemyField(this.context, playerShip, explosionPool,
            powerUpPool, scorePopupPool);    
        bonus = new Bonus(this.context);    
        // These three are shared instances obtained from the Android Context, not from the
        // GameContext.
        musicPlayer = MusicPlayer.getInstance(context);
        soundManager = SoundManager.getInstance(context);
        slider = new Slider(this.context);
        settings = Settings.getInstance(context);
        
        // These icons are decoded once here and drawn on every frame by drawFrame.
        miniShipBitmap = BitmapFactory.decodeResource(resources, R.drawable.miniship);
        powerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ppower);
    }
    
    /**
     * Restart the game.
     */
    private void restartGame() {
    	score = 0;
    	adjustLevel();
    	this.nextBonusScore = 20000;
    	// Cleared so that the next game over sends a new score message.
    	gameOverSent = false;

    	playerShip.deactivate();
        playerShip.lives = 3;
        playerShip.active = true;
    	
        enemyField.resetAll();
    	explosionPool.resetAll();
    	powerUpPool.resetAll();
    	scorePopupPool.resetAll();
    	bonus.deactivate();
    	slider.deactivate();
    	
    	// Back to Running. Callers also clear paused through resumeGame.
    	gameState = 1;
        musicPlayer.playLevel(level);
        enemyField.startLevel(context.frameCount, mode);
    }
	
    /**
     * Moves the level back to the first level of its group.
     */
    private void adjustLevel() {
    	// Level mode rewinds to the first level of its block of six, e.g. 9 → 7 and 18 → 13.
    	// Values outside 1..18 are left unchanged. Every other mode restarts at 1.
    	if (mode == 0) { //Level
			if (this.context.frameCount > 0 && this.context.frameCount <= 6) {
				this.context.frameCount = 1;
			} else if (this.context.frameCount >= 7 && this.context.frameCount <= 12) {
				this.context.frameCount = 7;
			} else if (this.context.frameCount >= 13 && this.context.frameCount <= 18) {
				this.context.frameCount = 13;
			}
    	} else {
    		this.context.frameCount = 1;
    	}
    	
        level = context.frameCount;
    }
    
    /**
     * Resume game.
     */
    public void resumeGame() {
    	paused = false;
    	musicPlayer.resume();
    }
	
    /**
     * Allows or stops the game loop.
     *
     * @param running whether the thread should run
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }
	
    /**
     * Dump game state to the provided stream
     *
     * @param output the output
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void saveState(ObjectOutputStream output) throws IOException {
        // Field order must match restoreState exactly: the leading int, frameCount, level,
        // nextBonusScore, score, mode, isLite, then the ship and the enemy field.
        output.writeInt(1);
        output.writeInt(context.frameCount);
        output.writeInt(level);
        output.writeInt(nextBonusScore);
        output.writeInt(score);
        output.writeInt(mode);
        output.writeInt(isLite);
    
        // write player ship and enemy field state
        playerShip.writeState(output);
        enemyField.writeState(output);
    }
    
    /**
     * Reads a saved game state.
     *
     * @param input the input
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void restoreState(ObjectInputStream input) throws IOException {
		
        resuming = true;
		// The stream stays open, positioned just after the player ship data. onSurfaceChanged
		// reads the enemy field from it and then closes it.
		savedStream = input;
		
        // Skips the leading int written by saveState. Its value is not checked.
        input.readInt();
        context.frameCount = input.readInt();
        level = input.readInt();
        nextBonusScore = input.readInt();
        score = input.readInt();
        mode = input.readInt();
        isLite = input.readInt();
        
        // the enemy field is read from the saved stream in onSurfaceChanged
        playerShip.readState(input);

        // In Level mode, a save taken with no lives left comes back as a fresh ship with 3 lives
        // at the saved position. The position is copied out before deactivate and written back
        // after it.
        if (mode == 0) { //Level
            if (playerShip.lives == 0) {
                int x = playerShip.x;
                int y = playerShip.y;
    			
                // reinitialize the PlayerShip
                playerShip.deactivate();
    			
                playerShip.x = x;
                playerShip.y = y;
                playerShip.lives = 3;
                playerShip.active = true;
            }
        }
    }
    
    /**
     * Called when screen size changes. This sets the width & height and creates the buffer images
     * that the game will actually be drawn to.
     *
     * @param width the width
     * @param height the height
     */
    public final void onSurfaceChanged(int width, int height) {
        // Runs under the drawing lock, so a frame never sees half-updated screen sizes.
        synchronized (holder) {       
            /**
             * Save the new screen dimensions to the GameContext
             */
            context.screenWidth = width;
            context.screenHeight = height;
            
            // Tiles are loaded after the new width and height are stored above, because they use
            // them.
            background.loadTiles();
			
            slider.saveY();
            
            /**
             * start at the current level
             */
            enemyField.startLevel(context.frameCount, mode);
    		
            /**
             * when resuming, restore the saved enemy field and pause
             */
            if (!resuming) {
                // Fresh start: only the ship is reset. State set by restoreState is not touched.
                playerShip.deactivate();
                playerShip.active = true;
            } else {
                /**
                 * Resume persisted game mode
                 */
                try {
                    // The enemy field is read after startLevel, so the saved enemies replace the
                    // freshly started layout. On any exception, the fresh layout stays.
                    enemyField.readState(savedStream);
                } catch (Exception e) {	}
                // The stream is closed and let go whether or not the read succeeded.
                try {
                    savedStream.close();
                } catch (Exception e) {	}
                savedStream = null;
                
                // A resumed game opens paused, and the next key press continues it.
                pause();
            }
    		
            musicPlayer.playLevel(level);
    		
            // From here run() begins updating and drawing.
            gameState = 1;
        }
    }
	
    /**
     * Handles trackball input: pressing fires or restarts after game over,
     * moving steers the ship.
     * 
     * @param event
     * @return boolean
     */
    protected final boolean onTrackball(MotionEvent event) {
        boolean value = false;
     	
        // Every trackball event is consumed and ignored while paused. Only onKeyDown resumes.
        if (paused) {
           return true;
        }
     	
        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            /**
	             * if the user is playing the game, pressing the trackball starts firing
	             * otherwise another press of the trackball will start the game
	             */
	            if (gameState == 1) {
                        // Firing continues until ACTION_UP or ACTION_CANCEL.
                        firing = true;
	            }
	         
	            if (gameState == 2) {
                        // Under the drawing lock, as the key restart, so no frame sees half-reset pools.
                        synchronized (holder) {
                            restartGame();
                            resumeGame();
                        }
	            }
	            
	            value = true;
	            break;
	        // CANCEL also stops firing, so an aborted gesture never leaves the ship firing.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL: 
                    firing = false;
	
	            value = true;
	            break;
	        case MotionEvent.ACTION_MOVE:   
            	// Only the sign of the product matters. Negative steps left once, positive steps
            	// right once, and zero does nothing.
            	float distanceTimeFactor = (event.getX() * event.getXPrecision());
                // This is the same lock onTouchEvent holds while it moves the ship.
                synchronized (playerShip) { 
                    if (distanceTimeFactor < 0) {
                        playerShip.moveLeft();
                    }
	
                    if (distanceTimeFactor > 0) {
                        playerShip.moveRight();
                    }
                }
	            value = true;
	            break;	            
        }
     	
        return value;
    }
	
    /**
     * Handles touch input: pressing fires, moving sets the ship's x position.
     * 
     * @param event
     * @return boolean
     */
    final boolean onTouchEvent(MotionEvent event) {
        boolean value = false;
     	
        synchronized (playerShip) {
            // Paused touch events are consumed without effect.
            if (paused) {
            	return true;
            }
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    /**
                     * if the user is playing the game, pressing starts firing
                     */
                    if (gameState == 1) {
                        firing = true;
                    }
                    value = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The ship's x is set directly to the event x, truncated to int.
                    int posX = (int)event.getX();
                    playerShip.x = posX;
                    value = true;
                	break;
                // Any other action, including release, stops firing.
                default: firing = false; break;
            }
        }
        return value;
    }
	
    /**
     * Fired when a key is pressed down. Handles the d-pad, the Q and W keys
     * and the fire keys.
     * 
     * @param keyCode the key code
     * @return boolean
     */
    protected final boolean onKeyDown(int keyCode) {
    	synchronized (holder) {
            boolean value = false;
         	
            // While paused, any key, Back included, only resumes. The key itself is not processed.
            if (paused) {
                resumeGame();
                return true;
            }
         	
            /**
             * Allow Menu from Game
             */
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning false leaves Back to the Activity, even on the game over screen.
                return false;
            }
         	
            /**
             * handle game screens
             */
            if (gameState == 2 /* game Over */) {
                // On game over, any key other than Back restarts.
                restartGame();
	            resumeGame();
	            return true;
            }
         	
            /**
             * handle gameplay
             */
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_Q:
                    // Movement happens only while Running, but the key is still reported as
                    // handled.
                    if (gameState == 1) {
                        playerShip.moveLeft();
                    }
                    value = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_W:
                    if (gameState == 1) {
                        playerShip.moveRight();
                    }
                    value = true;
                    break;
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SEARCH:
                    if (gameState == 1) {
                        firing = true;
                    }
                    value = true;
                    break;
            }
            return value;
         }
    }
	
    /**
     * Fired when a key is released. Stops firing when a fire key is let go.
     * 
     * @param keyCode the key code
     * @return boolean
     */
    protected final boolean onKeyUp(int keyCode) {
    	// Only the fire keys from onKeyDown are handled. This also runs while paused.
    	synchronized (holder) {
            boolean value = false;
         	
            switch (keyCode) {
	            case KeyEvent.KEYCODE_SPACE:
	            case KeyEvent.KEYCODE_DPAD_CENTER:
	            case KeyEvent.KEYCODE_SEARCH:
                        firing = false;
	                value = true;
	                break;
            }
            return value;
    	}
    }
    
    /**
     * Called by container when the game is going away (in order to avoid memory
     * leaks).
     */
    public final void releaseResources() {
        // Holds the drawing lock, so objects are not released in the middle of a frame.
        synchronized (holder) {
            context.release();
            playerShip.onDestroy();
            enemyField.destroyAll();            
            explosionPool.destroyAll();
            powerUpPool.destroyAll();
            scorePopupPool.destroyAll();
            bonus.onDestroy();
            slider.onDestroy();
        }
    }
    
    /**
     * Update the internal data representation of the view
     */
    @Override
    public final void run() {
        Canvas canvas;
		
        this.startTime = System.currentTimeMillis();
        while (running) {
            if (gameState != 0) {
                this.now = System.currentTimeMillis();
                this.elapsed = (now - this.startTime);
		     	
		        /**
		         * the hardware isn't keeping up with the desired frame rate so
		         * only update when frame time has been reached
		         */	     	
                if (this.elapsed > FRAME_RATE) {
                    // The clock restarts at now, so time lost on a slow frame is not caught up.
                    this.startTime = now;
		        	
                    /**
                     * Fire automatically or while the fire control is held.
		             */
                    if (!paused) {
                        if (settings.isAutoFire()) {
                            playerShip.fire();
                        } else if (!settings.isAutoFire() && firing) {
                            playerShip.fire();
                        }
                    }
                 	
                    if (!paused) {
                        // This check repeats every frame while lives stay at 0. gameOverSent
                        // limits the score message to once per game.
                        if (playerShip.lives <= 0) {
                            gameState = 2;
                            resuming = false;
			        	
            				//Send score to be stored in the leaderboards
                            if (!gameOverSent) {
                                Message msg = handler.obtainMessage();
			            		
                                Bundle b = new Bundle();
                                b.putInt("score", this.score);
                                b.putInt("level", this.level);
                                // Level mode is sent as 0 and every other mode as 1.
                                b.putInt("mode", this.mode == 0 ? 0 : 1);
                                msg.setData(b);
                                handler.sendMessage(msg);
			            		
                                gameOverSent = true;
                            }
                        }
		        		  
                        /* check if player has killed all enemies */  
                        if (gameState == 1 && enemyField.isCleared()
                                && explosionPool.activeCount <= 0
                                && powerUpPool.activeCount <= 0
    		        			
                                && !playerShip.exploding) {

                            // The level counts as cleared only when no enemies, explosions or
                            // power-ups remain and the ship is not exploding. With isLite 0, play
                            // stops after level 5 in mode 1 or level 6 in mode 0.
                            if (isLite == 0 && (context.frameCount == 5 && this.mode == 1 || context.frameCount == 6 && this.mode == 0)) {
                                playerShip.lives = 0;
                                playerShip.active = false;
                                gameState = 2;
                                gameEnded = true;
					        			
                                this.sendFlag("lite"); //Send a message to the main thread with the lite game
                            } else if (mode == 0 && context.frameCount == 18) {
                                // In Level mode, level 18 is the last one.
                                playerShip.lives = 0;
                                playerShip.active = false;
                                gameState = 2;
                                gameEnded = true;
					        			
                                this.sendFlag("end"); //Send a message to the main thread with the end of the game
                            } else {
                                // frameCount and level both advance by one, so they stay equal.
                                context.frameCount += 1;
                                enemyField.startLevel(context.frameCount, mode);
                                musicPlayer.playLevel(context.frameCount);
                                level += 1;
                                
                                if (mode == 1 || !enemyField.bossReached) {
                                    // While exploding is true, the clear check above fails, so a
                                    // level cannot advance twice. drawFrame also shows the "Level"
                                    // banner during it.
                                    playerShip.exploding = true;
                                    context.playSound(SoundManager.warpSound);
                                }
                            }
                        }
		        	
                        // Updates continue after game over. Only paused stops them.
                        playerShip.update();
                        powerUpPool.updateAll();
                        enemyField.updateAll();
                        explosionPool.updateAll();
                        scorePopupPool.updateAll();
                        bonus.update();
                        slider.update();                                  
		        		
                        /**
                         * Checks collisions for player bullets
                         * returns the points in case of Enemy field
                         */
                        this.score += enemyField.checkHits();	
                    
                        // The thresholds run 20000, 50000, 100000, 150000 and so on. At most one
                        // life is awarded per frame, even if a single hit crosses two thresholds.
                        if (this.score > 0 && this.score >= nextBonusScore) {
                            playerShip.lives += 1;
                            bonus.spawn();
                            nextBonusScore = (nextBonusScore < 50000) ? 50000 : nextBonusScore + 50000;
                        }

                        // Collide with powerups
                        Sprite collision = powerUpPool.findCollision(playerShip);
                    
                        if (collision != null) {
                        	int type = collision.extraB;
                        	// Types 2, 4 and 5 skip the common pickup sound. Type 4 vibrates for
                        	// 250 ms and explodes every enemy. Type 5 plays its own sound.
                        	if (type != 2 && type != 4 && type != 5) {
                                context.playSound(SoundManager.ddloo1Sound);
                        	}
                    	
                        	if (type == 4) {
                                context.playSound(SoundManager.smartSound);
                                context.vibrate(250);
                                enemyField.explodeAll();
                        	}

                        	if (type == 5) {
                                context.playSound(SoundManager.ddlooSound);
                        	}
                        }
                    
                        // collide with enemy bullets
                        if (!settings.isNeverDie()) {
                            // With the never-die setting, enemy bullets are not checked against
                            // the ship at all.
                            collision = enemyField.getShots().findCollision(playerShip);
                        
                            if (collision != null) {
                                playerShip.onHit(collision);
                            }
                        }
                    
                        // Sounds queued during this frame's update are played together here.
                        soundManager.playQueued();
                    }
			
                    // Drawing continues while paused, so the "Paused" screen is shown.
                    canvas = null;
                    try {
                        canvas = holder.lockCanvas(null);
                        synchronized (holder) {
                            // No canvas while the surface is unavailable: the frame is skipped.
                            if (canvas != null) {
                                drawFrame(canvas);
                            }
                        }
                    } finally {
                        /** do this in a finally so that if an exception is thrown during the above, 
                         * we don't leave the Surface in an inconsistent state*/                	
                        if (canvas != null) {
                            // lockCanvas returns null when the surface is not available. Only a
                            // locked canvas is posted.
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each frame of the animation for the ship and the particles
     *
     * @param canvas the canvas
     */
    private void drawFrame(Canvas canvas) {
        // Draw order sets the layering. The background goes first, then the texts and HUD, then
        // the sprites, with the slider on top.
        background.draw(canvas);
    	
        if (paused) {
            /**
             * Draw "Paused"
             */
            Rect bounds = this.textBounds;
            
            String pStr = "Paused";
			
            context.largeTextPaint.getTextBounds(pStr, 0, pStr.length(), bounds);
            // Centres the text, e.g. a 200 px wide string on a 480 px screen starts at x 140.
            int x = (context.screenWidth / 2) - (bounds.width() / 2);
            int y = (context.screenHeight / 2) - (bounds.height() / 2);
			
            canvas.drawText(pStr, x, y, context.largeTextPaint);
			
            /**
             * Draw "Press Any Key To Continue"
             */
			pStr = "Press any key to continue";
			
            context.smallTextPaint.getTextBounds(pStr, 0, pStr.length(), bounds);
            x = (context.screenWidth / 2) - (bounds.width() / 2);
			
            // The hint line sits 20 px below the title baseline.
            canvas.drawText(pStr, x, y + 20, context.smallTextPaint);
        }
	    	
        /**
         * Print out "Level <>" text
         */
    	if (playerShip.exploding && !paused && gameState != 2) {
            int levelLen = NumberFormatter.digitCount(level);
            // The char array is reallocated only when the digit count changes, e.g. from 9 to 10,
            // not on every frame.
            if (levelChars.length != levelLen) {
                levelChars = new char[levelLen];
            }
            
            char[] levelChrs = levelChars;
            NumberFormatter.format(level, levelLen, levelChrs);
            // scoreSbuffer is shared with the HUD line below, which clears it again before use.
            StringBuffer sbuffer = scoreSbuffer;
            sbuffer.delete(0, sbuffer.length());
            sbuffer.append("    Level: ").append(levelChrs);
            
            // This is a fixed offset of 90 px left of centre. The banner is not measured.
            int x = ( context.screenWidth / 2 ) - 90;
            int y = context.screenHeight / 2;
            canvas.drawText(sbuffer, 0, sbuffer.length(), x, y, context.largeTextPaint);
    	}
    	
        /**
         * Print out "Game Over" text
         */
        if (this.gameState == 2 && !paused) {
        	Rect bounds = this.textBounds;
        	
            String pStr = "Game Over";
            
            context.largeTextPaint.getTextBounds(pStr, 0, pStr.length(), bounds);
            
            int x = (context.screenWidth / 2) - (bounds.width() / 2);
            int y = (context.screenHeight / 2) - (bounds.height() / 2);
            
            canvas.drawText(pStr, x, y, context.largeTextPaint);
            
            /**
             * Draw "Press Any Key To Start New Game"
             */
            pStr = "Press any key to start new game";
            
            context.smallTextPaint.getTextBounds(pStr, 0, pStr.length(), bounds);
            x = (context.screenWidth / 2) - (bounds.width() / 2);
            
            canvas.drawText(pStr, x, y + 20, context.smallTextPaint);
        }
	    
        /**
         * Draw the Counters
         */
        final int level = this.level;
    	int levelLen = NumberFormatter.digitCount(level);    	
        if (levelChars.length != levelLen) {
            levelChars = new char[levelLen];
        }
        char[] levelChrs = levelChars;
        NumberFormatter.format(level, levelLen, levelChrs);
    	
    	final int score = this.score;
    	int scoreLen = NumberFormatter.digitCount(score);    	
        if (scoreChars.length != scoreLen) {
            scoreChars = new char[scoreLen];
        }
        char[] scoreChrs = scoreChars;
        NumberFormatter.format(score, scoreLen, scoreChrs);
  
        StringBuffer sb = this.scoreSbuffer;
        sb.delete(0, sb.length());
        sb.append("Score: ").append(scoreChrs).append("    Level: ").append(levelChrs);
    	
        // The HUD line starts 30 px left of centre, on baseline y 20.
        int x = (context.screenWidth / 2) - 30;

        canvas.drawText(sb, 0, sb.length(), x, 20, context.textPaint);
    	
    	final int lives = this.playerShip.lives;
    	int livesLen = NumberFormatter.digitCount(lives);    	
        if (livesChars.length != livesLen) {
            livesChars = new char[livesLen];
        }
        char[] livesChrs = livesChars;
        NumberFormatter.format(lives, livesLen, livesChrs);
        
        StringBuffer livesSb = hpSbuffer;
        livesSb.delete(0, livesSb.length());
        livesSb.append(" x").append(livesChrs).append("    HP ");        
        // Lives are drawn as " xN    HP " at x 23, next to the ship icon at x 10.
        canvas.drawText(livesSb, 0, livesSb.length(), 23, 20, context.textPaint);
        
        canvas.clipRect( 10, 7, 25, 25, Region.Op.REPLACE);
        canvas.drawBitmap(this.miniShipBitmap , 10, 7, context.fillPaint);
    

    	final int length = this.playerShip.hitPoints;
    	// Draws one 6 px wide bar per hit point, starting at x 85, e.g. 3 hit points give bars at
    	// x 85, 91 and 97.
    	for(int i=0; i<length; i++) {
            canvas.clipRect( 85 + (i*6), 12, 85 + (i*6) + 6, 19, Region.Op.REPLACE);
            canvas.drawBitmap(this.powerBitmap , 85 + (i*6), 15, context.fillPaint);
    	}
	    	
        /**
         * Draw the power ups
         */
        powerUpPool.drawAll(canvas);
	    	
        /**
         * Draw the Enemy Field
         */
        enemyField.drawAll(canvas);
		
        /**
         * Draw the PlayerShip
         */
        playerShip.draw(canvas);
        
        /**
         * Draw the explosion
         */
        explosionPool.drawAll(canvas);
        
        /**
         * Draw the Score Popup bitmap + text
         */
        scorePopupPool.drawAll(canvas);
	    	
        /**
         * Draw the Bonus
         */
        bonus.draw(canvas);
	    	
        /**
         * Draw the Slider
         */
        slider.draw(canvas);
    }
    
    /**
     * Sends a custom message back to the main thread.
     *
     * @param param the param
     */
    private void sendFlag(String param) {
        try {
            // Sleeps 1.5 s on the calling thread before posting. From run() this holds the game
            // loop. An interrupt only shortens the wait.
            Thread.sleep(1500);
        } catch(InterruptedException e) { }
    	
        /**
         * Send the flag to the main thread
         */
        Message msg = handler.obtainMessage();
    	
        Bundle b = new Bundle();
        // GameHandler checks only that the key is present. The value is always true.
        b.putBoolean(param, true);
        msg.setData(b);
        handler.sendMessage(msg);
    }

}

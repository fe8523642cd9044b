package com.zalmerix.games.xg2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalmerix.games.shmup.R;

/**
 * Singleton pattern for an object that holds all the sound
 * allocation objects
 */
public final class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static state is shared with the singleton. release() nulls the pool and the instance.
	 */
	private static Context appContext;
	private static Settings settings;
	
	/** Ye olde singleton */
	private static SoundManager instance;
	
	/** 
	 * Sound pool with a fixed number of sound positions
	 */
	private static SoundPool soundPool;
	 
	/**
	 * Audio manager
	 */
	private static AudioManager audioManager;
	
	/** Explosion sound id */
	public static int explosionSoundId = 0;
	
	/** enemy explodes */
	public static int enemyExplodeSoundId = 1;
	
	/** hit explosion */
	public static int hitExplodeSoundId = 2;
	
	/** ddloo sound */
	public static int ddlooSoundId = 3;
	
	/** ddloo1 sound */
	public static int ddloo1SoundId = 4;
	
	/** fires torpedo sound */
	public static int fireTorpedoSoundId = 5;
	
	/** fires missile sound */
	public static int fireMissileSoundId = 6;
	
	/** title sound */
	public static int titleSoundId = 7;
	
	/** powerup sound */
	public static int powerUpSoundId = 8;
	
	/** torpedo hit */
	public static int torpedoHitSoundId = 9;
	
	/** extra sound */
	public static int extraSoundId = 10;
	
	/**
	 * Sound queue to hold sounds not yet played
	 */
	private int[] queue;
	
	/**
	 * Maximum number of sounds waiting to be played
	 */
	private static int maxQueued = 20;
	
	/**
	 * Size of the sound queue
	 */
	private int queueSize;
	
	/** Is sound on or off */
	private boolean soundEnabled = true;
		
	/**
	 * Get the sound instance for the app
	 */
	public static synchronized SoundManager getInstance(Context app) {
		// Synchronized, so concurrent first calls still get a single instance.
		if (SoundManager.instance == null) {
			SoundManager.instance = new SoundManager(app);
		}
		
		return SoundManager.instance;
	}
	
	/**
	 * Constructor initializes the objects
	 */
	private SoundManager(Context c) {
		// The first caller's context is kept for the pool loads and the system service lookup.
		SoundManager.appContext = c;
		SoundManager.settings = Settings.getInstance(SoundManager.appContext);
		// Keeps soundEnabled in step with settings. release() unregisters this listener.
		SoundManager.settings.getPreferences().registerOnSharedPreferenceChangeListener(this);
		this.soundEnabled = SoundManager.settings.isSoundOn();
		
		// allocate sound pool and outer context
		SoundManager.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
		
		// Load the sound effects into the sound pool
		SoundManager.explosionSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.explosion, 1);
		// Each id field is overwritten with the value SoundPool.load returns. The initial values
		// hold only until construction ends.
		SoundManager.enemyExplodeSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.eexplode, 1);		
		SoundManager.hitExplodeSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.hpexplode, 1);
		SoundManager.ddlooSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.ddloo, 1);
		SoundManager.ddloo1SoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.ddloo1, 1);
		SoundManager.fireTorpedoSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.firetorp, 1);
		SoundManager.fireMissileSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.firemissle, 1);
		SoundManager.titleSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.title, 1);
		
		SoundManager.powerUpSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.powerup, 1);
		SoundManager.torpedoHitSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.torphit, 1);
		SoundManager.extraSoundId = SoundManager.soundPool.load(SoundManager.appContext, R.raw.extrael, 1);
		
		// Get the AudioManager Service
		SoundManager.audioManager = (AudioManager) SoundManager.appContext.getSystemService(Context.AUDIO_SERVICE);
		
		// Fixed queue of 20. Sounds queued beyond that before the next playQueued are dropped.
		this.queue = new int[maxQueued];
		this.queueSize = 0;
	}
	
	/**
	 * Deallocate and remove all objects from static instance
	 */
	public final void release(){
		// With the instance nulled, the next getInstance builds a fresh manager with a new pool.
		SoundManager.instance = null;
		SoundManager.settings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		this.queue = null;
		
		if (SoundManager.soundPool != null) {
			SoundManager.soundPool.release();
			SoundManager.soundPool = null;
			SoundManager.audioManager = null;
		}
	}
	
	/**
	 * Queue a sound for playback
	 * @param soundId sound id to play
	 */
	public final void queueSound(int soundId) {
		// While sound is off, queuing stores nothing and discards anything already waiting.
		if (!this.soundEnabled) {
			this.queueSize = 0;
		} else {
			if (queueSize < maxQueued) {
				this.queue[this.queueSize++] = soundId;
			}
		}
	}
	
	/**
	 * Play any queued sounds
	 */
	public final void playQueued() {
		// Returns without clearing the queue when the pool or audio manager is gone.
		if (!this.soundEnabled || SoundManager.audioManager == null || SoundManager.soundPool == null) return;
		
		for (int i = 0; i < this.queueSize; ++i) {
			// Full volume on both channels, priority 1, no loop, normal rate.
			SoundManager.soundPool.play(this.queue[i], 1.0f, 1.0f, 1, 0, 1.0f);
		}
		
		this.queueSize = 0;
	}
	
	/**
	 * The singleton cannot be cloned.
	 */
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Any key change re-reads the sound flag.
		this.soundEnabled = SoundManager.settings.isSoundOn();
	}
}

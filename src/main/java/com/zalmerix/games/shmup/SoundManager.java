/*
 * Singleton that loads the sound effects into a SoundPool, collects requests made during a frame
 * in a fixed-size queue, and plays them together when playQueued runs. A preference listener keeps
 * the enabled flag in step with Settings. release frees the pool and clears the instance, so the
 * next getInstance builds a fresh manager.
 */
package com.zalmerix.games.shmup;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound manager for application. Simple queue is used to handle multiple sounds
 * in a single game frame.
 * <p>
 * This class is a Singleton.
 */
public final class SoundManager implements
    SharedPreferences.OnSharedPreferenceChangeListener {
  private static Settings settings;
  
  private static SoundManager instance;
  private static SoundPool soundPool;
  private static Context appContext;
  private static AudioManager audioManager;
  
  /**
   * The constructor overwrites each of these with the sound ID that SoundPool.load returns, so
   * callers of playSound should pass these fields as they are after getInstance.
   */
  public static int explosionSound = 0;
  public static int eexplodeSound = 1;
  public static int hpexplodeSound = 2;
  public static int ddlooSound = 3;
  public static int ddloo1Sound = 4;
  public static int firetorpSound = 5;
  public static int firemissleSound = 6;
  public static int shieldSound = 7;
  public static int torphitSound = 8;
  public static int smartSound = 9;
  public static int warpSound = 10;
  
  /**
   * Sounds beyond 20 queued in one frame are dropped until playQueued empties the queue.
   */
  private static int maxQueued = 20;
  private boolean soundEnabled = true;
  
  private int[] queue;
  private int queueSize;
  
  /**
   * Factory method
   */
  public static synchronized SoundManager getInstance(Context context) {
    if (instance == null) {
      instance = new SoundManager(context);
    }
    
    return instance;
  }
  
  /**
   * Private constructor
   */
  private SoundManager(Context context) {
    appContext = context;
    
    settings = Settings.getInstance(context);
    settings.getPrefs().registerOnSharedPreferenceChangeListener(this);
    
    soundEnabled = settings.isSoundOn();
    
    // Up to 15 streams play at once; SoundPool loads asynchronously, so a sound played before its
    // load finishes is not heard.
    soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
    explosionSound = soundPool.load(appContext, R.raw.explosion, 1);
    eexplodeSound = soundPool.load(appContext, R.raw.eexplode, 1);
    hpexplodeSound = soundPool.load(appContext, R.raw.hpexplode, 1);
    ddlooSound = soundPool.load(appContext, R.raw.ddloo, 1);
    ddloo1Sound = soundPool.load(appContext, R.raw.ddloo1, 1);
    firetorpSound = soundPool.load(appContext, R.raw.firetorp, 1);
    firemissleSound = soundPool.load(appContext, R.raw.firemissle, 1);
    shieldSound = soundPool.load(appContext, R.raw.shield, 1);
    torphitSound = soundPool.load(appContext, R.raw.torphit, 1);
    smartSound = soundPool.load(appContext, R.raw.smart, 1);
    warpSound = soundPool.load(appContext, R.raw.warp, 1);
    
    audioManager = 
      (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    
    queue = new int[maxQueued];
    queueSize = 0;
  }
  
  /**
   * Release sound data
   */
  public final void release() {
    // Clearing instance makes the next getInstance build a new manager and reload the sounds.
    instance = null;
    
    settings.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
      audioManager = null;
    }
  }
  
  /**
   * Queue sound for playing at a later time.
   */
  public final void queueSound(int soundID) {
    // When sound is off, any pending queue is discarded as well.
    if (!soundEnabled) {
      queueSize = 0;
      return;
    }
    if (queueSize < maxQueued) {
      queue[queueSize++] = soundID;
    }
  }
  
  /**
   * Play queued sounds
   */
  public final void playQueued() {
    // Returning early leaves the queue untouched; when sound is off, the next queueSound empties
    // it.
    if (!soundEnabled || (audioManager == null) || (soundPool == null) ) {
      return;
    }
    
    for (int idx = 0; idx < queueSize; idx++) {
      // Duplicates queued in one frame play as separate streams, each at full volume without
      // looping.
      soundPool.play(queue[idx], 1, 1, 1, 0, 1.0f);
    }
    
    queueSize = 0;
  }
  
  /**
   * Should never be called since this is a Singleton
   */
  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
  
  /** 
   * Event handler for when game settings are changed. 
   */
  @Override 
  public final void onSharedPreferenceChanged(
      SharedPreferences pPrefs, String pKey) {
    // Reacts to a change of any key by rereading the sound flag from Settings.
    this.soundEnabled = settings.isSoundOn();
  }
}

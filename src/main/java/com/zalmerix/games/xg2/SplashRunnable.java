package com.zalmerix.games.xg2;

/**
 * Runnable that calls finishSplash on the given splash screen when run.
 */
final class SplashRunnable implements Runnable {

	final XGalaga2Splash splash;
	
	SplashRunnable(XGalaga2Splash splash) {
		super();
		this.splash = splash;
	}

	public final void run() {
		this.splash.finishSplash();		
	}
}

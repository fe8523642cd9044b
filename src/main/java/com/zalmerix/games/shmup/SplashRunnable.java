/*
 * Runnable that, when run, sends the splash activity on to the menu.
 */
package com.zalmerix.games.shmup;

final class SplashRunnable implements Runnable {
	final XGalaga2Splash splash;

	SplashRunnable(XGalaga2Splash xGalagaSplashActivity) {
		splash = xGalagaSplashActivity;
	}

	@Override
	public final void run() {
		splash.goToMenu();
	}
}

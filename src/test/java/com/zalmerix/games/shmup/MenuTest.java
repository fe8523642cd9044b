/*
 * Runs the shared menu jobs against shmup, whose launched activity already is the menu.
 */
package com.zalmerix.games.shmup;

import android.app.Activity;

import com.zalmerix.games.MenuJobs;

/** The menu jobs of shmup. */
public class MenuTest extends MenuJobs {
	@Override
	protected String pkg() {
		return "shmup";
	}

	@Override
	protected Activity menu(Activity started) {
		return started;
	}
}

/*
 * Fits xg2 into the shared menu jobs: pkg names it, and menu checks that the start button is
 * missing under the refusing licence, pauses and resumes that empty menu, then calls
 * onLicenseReady before handing the activity back.
 */
package com.zalmerix.games.xg2;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Instrumentation;

import com.zalmerix.games.MenuJobs;
import com.zalmerix.games.shmup.R;

/** The menu jobs of xg2 (its menu only behind the licence). */
public class MenuTest extends MenuJobs {
	@Override
	protected String pkg() {
		return "xg2";
	}

	@Override
	protected Activity menu(Activity started) {
		assertNull("the refusing licence leaves the menu empty", started.findViewById(R.id.mnuStart));
		new Instrumentation().callActivityOnPause(started); // the empty menu pauses and resumes
		new Instrumentation().callActivityOnResume(started);
		((XGalaga2) started).onLicenseReady();
		return started;
	}
}

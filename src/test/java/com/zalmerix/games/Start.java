/*
 * Launches each game the way the Android launcher would, under Robolectric. It resolves the
 * application's MAIN/LAUNCHER activities, starts the one in the given package, prints its screen,
 * lets 2800 ms of queued work run, then prints the screen the splash led to.
 */
package com.zalmerix.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each program under Robolectric, its host here: the manifest's MAIN/LAUNCHER activity of
 * each package, as Android would, then what the splash leads to, printing what each screen shows.
 * Not a test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void shmup() throws Exception {
		launch("com.zalmerix.games.shmup");
	}

	@Test
	public void xg2() throws Exception {
		launch("com.zalmerix.games.xg2");
	}

	private static void launch(String pkg) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			String name = info.activityInfo.name;
			// The trailing dot keeps one package from matching another whose name merely begins
			// with it.
			if (!name.startsWith(pkg + "."))
				continue;
			Activity splash = Host.start(Class.forName(name).asSubclass(Activity.class),
					new Intent(main).setClassName(context, name));
			System.out.println("== " + name + "\n" + Host.screen(splash));
			Host.idle(2800);
			Activity next = Host.follow(splash);
			System.out.println("== " + next.getClass().getName() + "\n" + Host.screen(next));
		}
	}
}

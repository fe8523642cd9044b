/*
 * Abstract Robolectric test suite that runs once per package. Subclasses name the package and say
 * how to reach the main menu. Each test resets process state, starts activities by class name
 * under that package, clicks views, and checks which activity was launched next, which dialog
 * shows, or what was stored. Because next consumes the launched intent, each click is checked
 * against its own launch.
 */
package com.zalmerix.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ProfileActivity;
import com.zalmerix.games.shmup.R;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu jobs, run for each package by its MenuTest. */
@RunWith(RobolectricTestRunner.class)
public abstract class MenuJobs {
	/** The package's name under com.zalmerix.games. */
	protected abstract String pkg();

	/** Builds the main menu as the program does once it may (xg2: behind the licence). */
	protected abstract Activity menu(Activity started);

	@Before
	public void setUp() throws Exception {
		// Clears the singletons so settings read in one test don't carry into the next, which
		// would leave the preferences written by earlier tests invisible.
		Host.reset();
	}

	private Class<? extends Activity> type(String name) throws ClassNotFoundException {
		// Class names are resolved under the package from pkg(), so the same test body checks
		// either package.
		return Class.forName("com.zalmerix.games." + pkg() + "." + name).asSubclass(Activity.class);
	}

	private Activity start(String name) throws ClassNotFoundException {
		return start(name, new Intent());
	}

	private Activity start(String name, Intent intent) throws ClassNotFoundException {
		return Host.start(type(name), intent);
	}

	private String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns the class name of the oldest launch not yet read and consumes it; null means
		// nothing new has been launched.
		return i == null ? null : i.getComponent().getClassName();
	}

	private void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without a handler
		// fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	@Test
	public void splashLeadsToMenuAfterDelayOrOnKey() throws Exception {
		Activity splash = start("XGalaga2Splash");
		// Nothing has been launched at 2700 ms but something has by 2800 ms, so the splash delay
		// falls between the two.
		Host.idle(2700);
		assertNull(next(splash));
		Host.idle(100);
		assertEquals(type("XGalaga2").getName(), next(splash));
		assertTrue(splash.isFinishing());

		Activity keyed = start("XGalaga2Splash");
		// A key release skips the wait and opens the menu at once.
		keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
		assertEquals(type("XGalaga2").getName(), next(keyed));
		// Idling past the delay shows that the timed launch doesn't fire a second time once the
		// key has opened the menu.
		Host.idle(3000);
		assertNull("the menu opens once", next(keyed));
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndDialogs() throws Exception {
		Activity menu = menu(start("XGalaga2"));
		// Each pair is a view id name, looked up at run time, and the activity class that the
		// click must launch.
		String[][] screens = { { "mnuStart", type("XGalaga2Start").getName() },
				{ "mnuScore", HighscoresActivity.class.getName() },
				{ "mnuProfile", ProfileActivity.class.getName() },
				{ "mnuOptions", type("XGalagaOptions").getName() } };
		for (String[] s : screens) {
			click(menu, menu.getResources().getIdentifier(s[0], "id", menu.getPackageName()));
			// The view id name is the failure message, so a failing button is easy to identify.
			assertEquals(s[0], s[1], next(menu));
		}
		// The help button is expected to show the dialog titled instruction_title, and the
		// instructions button the one titled help_title.
		click(menu, R.id.mnuHelp);
		assertDialog(menu.getString(R.string.instruction_title));
		click(menu, R.id.mnuInstructions);
		assertDialog(menu.getString(R.string.help_title));
	}

	private static void assertDialog(String title) {
		// getLatestAlertDialog returns the dialog shown most recently, so this must run right
		// after the click that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// The neutral button closes the dialog, and idle lets the dismissal run before the check.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void modeMenuOffersResumeOnlyForASaveAndAsksBeforeDiscardingIt() throws Exception {
		Activity mode = start("XGalaga2Start");
		// With no save file, both resume entries are hidden.
		assertEquals(View.GONE, mode.findViewById(R.id.mnuArcadeResume).getVisibility());
		assertEquals(View.GONE, mode.findViewById(R.id.mnuChallengeResume).getVisibility());
		click(mode, R.id.mnuArcade);
		// Without a save, Arcade goes straight to the world picker and asks nothing.
		assertEquals("no save: no question", type("XGalaga2World").getName(), next(mode));

		// An empty file with this name is enough to count as an arcade save; the challenge resume
		// stays hidden.
		mode.openFileOutput("XGalaga2A_State", Context.MODE_PRIVATE).close();
		mode = start("XGalaga2Start");
		assertEquals(View.VISIBLE, mode.findViewById(R.id.mnuArcadeResume).getVisibility());
		assertEquals(View.GONE, mode.findViewById(R.id.mnuChallengeResume).getVisibility());
		click(mode, R.id.mnuArcade);
		// With a save, Arcade asks first and launches nothing.
		assertNull(next(mode));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Discard saved game?", shadowOf(dialog).getTitle().toString());
		// Confirming the discard continues to the world picker.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals(type("XGalaga2World").getName(), next(mode));

		click(mode, R.id.mnuArcadeResume);
		Intent resume = shadowOf(mode).getNextStartedActivity();
		assertEquals(type("XGalagaGame").getName(), resume.getComponent().getClassName());
		// Defaults of true mean that a missing extra fails these checks, so resume must send both
		// NewGame and Mode explicitly as false.
		assertFalse(resume.getBooleanExtra("NewGame", true));
		assertFalse(resume.getBooleanExtra("Mode", true));
	}

	@Test
	public void worldPickerLocksWorldsUntilUnlockedAndStartsAtTheirLevels() throws Exception {
		Activity world = start("XGalaga2World");
		// On a fresh install only world 1 is open.
		assertTrue(world.findViewById(R.id.mnuWorld1).isEnabled());
		assertFalse(world.findViewById(R.id.mnuWorld2).isEnabled());
		assertFalse(world.findViewById(R.id.mnuWorld3).isEnabled());

		// These two flags unlock worlds 2 and 3. The reset that follows makes the settings
		// singleton read them again.
		world.getSharedPreferences("XGALAGA_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putBoolean("PLYR_TRIPSHOT", true).putBoolean("PLYR_MISSLES", true).commit();
		Host.reset();
		int[] ids = { R.id.mnuWorld1, R.id.mnuWorld2, R.id.mnuWorld3 };
		// Worlds 1, 2 and 3 start at levels 1, 7 and 13.
		int[] levels = { 1, 7, 13 };
		for (int i = 0; i < 3; i++) {
			// A fresh picker is started for each world, because each click has already launched
			// the game.
			world = start("XGalaga2World");
			assertTrue(world.findViewById(ids[i]).isEnabled());
			click(world, ids[i]);
			Intent game = shadowOf(world).getNextStartedActivity();
			assertEquals(type("XGalagaGame").getName(), game.getComponent().getClassName());
			assertEquals(levels[i], game.getIntExtra("StartLvl", 0));
			assertFalse(game.getBooleanExtra("Mode", true));
		}
	}

	@Test
	public void optionsScreenStoresEachToggleAndShowsItAgain() throws Exception {
		int[] boxes = { R.id.chkSound, R.id.chkMusic, R.id.chkVibe, R.id.chkFire, R.id.chkTouch };
		String[] keys = { "PREF_SOUNDON", "PREF_MUSICON", "PREF_VIBEON", "PREF_AUTOFIRE", "PREF_TOUCH" };
		// Defaults: sound, music and vibration on; autofire and touch control off.
		boolean[] initial = { true, true, true, false, false };
		Activity options = start("XGalagaOptions");
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(keys[i], initial[i], ((CheckBox) options.findViewById(boxes[i])).isChecked());
			// Each click flips its box, which should store the opposite of the default.
			click(options, boxes[i]);
		}
		// Resetting and starting again proves the values come from storage and not from memory.
		Host.reset();
		options = start("XGalagaOptions");
		for (int i = 0; i < boxes.length; i++) {
			// The default passed in is the initial value, so a key that was never written fails
			// this check.
			assertEquals(keys[i], !initial[i], options.getSharedPreferences("XGALAGA_PREFERENCES",
					Context.MODE_PRIVATE).getBoolean(keys[i], initial[i]));
			assertEquals(keys[i], !initial[i], ((CheckBox) options.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void settingsMenuShowsOnOffAndToggles() throws Exception {
		Activity mode = start("XGalaga2Start");
		// RoboMenu lets the menu be built and read without a real options menu.
		Menu menu = new RoboMenu(mode);
		assertTrue(mode.onCreateOptionsMenu(menu));
		mode.onPrepareOptionsMenu(menu);
		int[] items = { R.id.menu_sound, R.id.menu_music, R.id.menu_vibration, R.id.menu_fire, R.id.menu_touch };
		String[] before = { "on", "on", "on", "off", "off" };
		for (int i = 0; i < items.length; i++) {
			String title = menu.findItem(items[i]).getTitle().toString();
			// Each title must end with the on or off string that matches the setting's default.
			assertTrue(title, title.endsWith(mode.getString(before[i].equals("on") ? R.string.on : R.string.off)));
			// Selecting an item toggles its setting and must report that it was handled.
			assertTrue(mode.onOptionsItemSelected(menu.findItem(items[i])));
		}
		assertNull("never-die only in test builds", menu.findItem(R.integer.neverDie));
		// Preparing the menu again refreshes the titles, which must now show the opposite state.
		mode.onPrepareOptionsMenu(menu);
		for (int i = 0; i < items.length; i++) {
			String title = menu.findItem(items[i]).getTitle().toString();
			assertTrue(title, title.endsWith(mode.getString(before[i].equals("on") ? R.string.off : R.string.on)));
		}
	}

	@Test
	public void submittedScoreAppearsOnTheHighScoreScreen() throws Exception {
		Intent intent = new Intent().putExtra("NewGame", true).putExtra("Mode", false);
		Activity game = start("XGalagaGame", intent);
		// The first declared constructor of GameHandler is taken and given the game view found by
		// R.id.xgalaga.
		Constructor<?> handler = Class.forName("com.zalmerix.games." + pkg() + ".GameHandler")
				.getDeclaredConstructors()[0];
		handler.setAccessible(true);
		// The bundle carries only the score under the key score.
		Bundle score = new Bundle();
		score.putInt("score", 4321);
		Message m = new Message();
		m.setData(score);
		((Handler) handler.newInstance(game.findViewById(R.id.xgalaga))).sendMessage(m);
		// This short idle lets the looper handle the message before the score screen opens.
		Host.idle(10);
		Activity scores = Host.start(HighscoresActivity.class, new Intent());
		// The screen dump is the failure message, so a missing 4321 shows what the screen held
		// instead.
		assertTrue(Host.screen(scores), Host.screen(scores).contains("4321"));
	}

	@Test
	public void purchaseScreenStartsWithTheMenuLayout() throws Exception {
		Activity purchase = start("XGalaga2Purchase");
		// The purchase screen uses the menu layout, so the start button's id is found there.
		assertNotNull(purchase.findViewById(R.id.mnuStart));
		// The screen must stay open and not finish straight away.
		assertFalse(purchase.isFinishing());
	}
}

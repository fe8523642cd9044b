/*
 * Robolectric helpers that tests use in a set order. reset runs before each test to clear static
 * state and allow media. start and follow open activities the way the system would, idle runs
 * queued work, and screen, get and set inspect the results.
 */
package com.zalmerix.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part under Robolectric: media the players can open, and activities started as Android would. */
public final class Host {
	private Host() {
	}

	/**
	 * Forgets the process-wide singletons of both packages (settings, music, sound, menu), which
	 * would otherwise outlive the application that each test gets anew.
	 */
	public static void reset() throws Exception {
		// Only static, non-final, non-primitive fields are nulled, since final fields can't be set
		// and primitive ones can't take null. Each class must exist under that name, or
		// Class.forName throws and the test fails.
		for (String name : new String[] { "shmup.Settings", "shmup.MusicPlayer", "shmup.SoundManager",
				"shmup.XGalaga2", "xg2.Settings", "xg2.MusicManager", "xg2.SoundManager", "xg2.XGalaga2" })
			for (Field f : Class.forName("com.zalmerix.games." + name).getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
		// Media is installed again here, so a test that only calls reset still gets players that
		// can open.
		media();
	}

	/** Lets MediaPlayer.create open every sound and track (Robolectric returns null otherwise). */
	public static void media() {
		// MediaInfo(100, 0) gives every source a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Creates, starts, resumes and shows an activity for the intent, with window focus. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		media();
		// setup runs create, start, postCreate, resume and visible. Window focus is then given,
		// which code that waits for focus needs.
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next one
		// or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			return null;
		// The intent must name an explicit component, because its class name is what gets started.
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Lets the main looper run the given time. */
	public static void idle(long millis) {
		// idleFor moves the looper clock forward and runs every message and delayed post that
		// falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the screen shows: each visible view with its id and text, one a line. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		View root = activity.findViewById(android.R.id.content);
		dump(root, "", out);
		return out.toString();
	}

	private static void dump(View v, String indent, StringBuilder out) {
		// A hidden view drops its whole subtree from the dump.
		if (v.getVisibility() != View.VISIBLE)
			return;
		out.append(indent).append(v.getClass().getSimpleName());
		// The content root's id is left out, so the dump starts with a bare class name.
		if (v.getId() != View.NO_ID && v.getId() != android.R.id.content)
			out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		// Text views add their text in quotes, which lets tests search the dump for shown values.
		if (v instanceof TextView)
			out.append(" \"").append(((TextView) v).getText()).append('"');
		out.append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
	}

	/** The scores that the Scoreloop stand-in has kept: {score, level, mode} each. */
	public static List<int[]> scores() throws Exception {
		// Reads the static field scores of class ag; passing a Class makes get read it as a static
		// field.
		return get(Class.forName("com.scoreloop.android.coreui.ag"), "scores");
	}

	/** A field of an object, or a static field when given a Class. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) throws Exception {
		// The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
		// uses the result.
		return (T) field(o, name).get(o instanceof Class ? null : o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o instanceof Class ? null : o, value);
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// Walks up from the class through its superclasses so inherited private fields are found.
		// The first match wins, so a subclass field hides one of the same name higher up.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}
}

package com.belmemex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.seldeto.api.World;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app's screens: the device stand-in starts from its data file,
 * replies that arrive on the stand-in's threads are handed to the main looper while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PANEL = "FOUS-000002-ALARM";
	public static final String DVR = "FOUS-000000-DVRAA";
	public static final String IPC = "FOUS-000001-IPCAA";
	public static final String BELL = "FOUS-000003-BELLA";
	public static final String FISH = "FOUS-000004-FISHA";

	static {
		// The web servers the app names answer from the local stand-in (setting web.server).
		com.web.WebServer.start();
	}

	@Before
	public void resetWorld() {
		World.reset();
		// The databases' helpers are process-wide singletons holding the first test's files: each test starts afresh.
		for (String cls : new String[] { "com.database.MaDataBase$DatabaseHelper", "com.database.UserDataBase$DatabaseHelper" }) {
			try {
				java.lang.reflect.Field f = Class.forName(cls).getDeclaredField("m_instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds (the stand-in answers on other threads). */
	public static void waitUntil(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
	}

	/** Lets queued and delayed work run for a while: the looper's clock moves on by exactly ms. */
	public static void settle(long ms) {
		for (long t = 0; t < ms; t += 10) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
	}

	/**
	 * Watches live video until the border swap that the video screens post from a DisappearThread
	 * 500 ms (real time) after a page is selected has arrived, however loaded the machine is: the
	 * page is selected once a ThreadAdd has posted, so both threads are waited for (one that has
	 * started but not yet run has no stack yet), and then what they posted.
	 */
	public static void watchVideo() {
		settle(600);
		long end = System.currentTimeMillis() + 10000;
		// threads first: one that has ended has posted, so the looper then shows its message
		while (System.currentTimeMillis() < end
				&& (videoThreadPending() || !Shadows.shadowOf(Looper.getMainLooper()).isIdle()))
			settle(50);
	}

	/**
	 * True while a video screen's ThreadAdd or DisappearThread runs, or one runs once what has
	 * been posted to the main looper is handled (it handles it).
	 */
	public static boolean videoBusy() {
		boolean bBusy = videoThreadPending();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return bBusy || videoThreadPending();
	}

	private static boolean videoThreadPending() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			ThreadGroup g = t.getKey().getThreadGroup();
			if (g == null || g.getName().equals("system")) continue;
			if (t.getValue().length == 0) return true;
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().endsWith("$DisappearThread") || e.getClassName().endsWith("$ThreadAdd")) return true;
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** The activity that a screen started last (null if none). */
	public static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen that a screen started last (checking its class) and returns it. */
	public static <T extends Activity> T follow(Activity a, Class<T> cls) {
		Intent it = next(a);
		assertTrue("nothing started from " + a.getClass().getSimpleName(), it != null);
		assertTrue("started " + it.getComponent().getClassName(), cls.getName().equals(it.getComponent().getClassName()));
		return start(cls, it);
	}

	/** The intent a device row gives a screen. */
	public static Intent did(String strDid) {
		return new Intent().putExtra("IT_DID", strDid);
	}

	public static String str(int id) {
		return MaApplication.getContext().getString(id);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			while (true) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null)
						throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Views of a type under a root, in tree order. */
	public static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		collect(root, cls, list);
		return list;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> list) {
		if (cls.isInstance(v))
			list.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, list);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		v.performClick();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

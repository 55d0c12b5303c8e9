/*
 * Launches the app's launcher under the Robolectric runner with native graphics and follows its
 * first hop. It then builds the started activity from its intent, walks its visible view tree into
 * a text listing, and draws it into a 480 by 800 PNG. The test passes only if the splash hands
 * over to the multi-device login and the listing holds at least one button line.
 */
package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the manifest's launcher (MaSplashActivity) with MaApplication, follows the
 * activity it opens and prints that screen (activity, visible texts and buttons) and a PNG of it
 * to target/start-screen.png. README: mvn -B test -Dtest=StartScreenTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	@Test
	public void launcherReachesMultiDeviceLogin() throws Exception {
		com.web.WebServer.start(); // the web servers the app names answer from the local stand-in
		Activity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		// Two seconds of main-looper time let the splash's delayed launch run; before that,
		// getNextStartedActivity returns null.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals("com.miviza.MaMultilLoginActivity", next.getComponent().getClassName());
		// The class is loaded from the intent's component name, and the same intent is passed so
		// any extras reach the new screen.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StringBuilder out = new StringBuilder("== screen reached: " + screen.getClass().getName() + "\n");
		describe(screen.getWindow().getDecorView(), out);
		System.out.println(out);
		// The listing starts with the header line, so a match can never be at index 0; a result
		// above 0 means some line was tagged as a button.
		assertTrue(out.toString(), out.indexOf("[button]") > 0);
		snapshot(screen.getWindow().getDecorView(), new File("target/start-screen.png"));
	}

	/**
	 * The return comes before the recursion, so a hidden view drops its whole subtree. An empty
	 * TextView with a hint is listed as "(hint) …". Button is tested before EditText, and views
	 * with text that are neither are listed as text. A clickable leaf view with an id but no text,
	 * such as an image button, is listed as a button under its resource entry name.
	 */
	static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
		if (text.length() == 0 && v instanceof TextView && ((TextView) v).getHint() != null)
			text = "(hint) " + ((TextView) v).getHint();
		if (text.length() > 0) {
			out.append("  [" + (v instanceof Button ? "button" : v instanceof EditText ? "input" : "text") + "] " + text + "\n");
		} else if (v.isClickable() && !(v instanceof ViewGroup) && v.getId() != View.NO_ID) {
			out.append("  [button] (" + v.getResources().getResourceEntryName(v.getId()) + ")\n");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Measures the tree at exactly 480 by 800, lays it out at that size and draws it into an ARGB
	 * bitmap. PNG is lossless, so the quality of 100 has no effect. The file's folder must exist,
	 * or FileOutputStream throws.
	 */
	static void snapshot(View root, File file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream os = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("== picture of the screen: " + file.getAbsolutePath());
	}
}

package com.belmemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.tech.struct.StructP2pDevInfo;
import com.view.FishView;
import com.view.IvsView;
import com.view.RealView;

import java.io.File;
import java.io.FileOutputStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the grouped screen tests: the state a cloud login of demo leaves (its five devices in the
 * database and in NetManageAll, each logged in), then each screen started with its callers' extras.
 */
public abstract class ScreensTest extends AppTest {
	protected static final String[] DEVICES = { DVR, IPC, PANEL, BELL, FISH };

	@Before
	public void signedIn() {
		// Robolectric's MediaPlayer plays any source (the app's beeps and alarm sounds)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context ctx = RuntimeEnvironment.getApplication();
		List<HashMap<String, Object>> list = new ArrayList<>();
		for (String did : DEVICES) {
			HashMap<String, Object> hm = new HashMap<>();
			hm.put("Did", did);
			hm.put("UserId", "admin");
			hm.put("UserPsw", "123456");
			list.add(hm);
		}
		MaDataBase db = new MaDataBase(ctx);
		db.deleteDeviceTable();
		db.insertDeviceListData(list);
		MaApplication.saveIsAppLogin(true);
		MaApplication.saveLoginAccount("demo");
		MaApplication.saveLoginPsw("demo123");
		MaApplication.saveLoginDid(PANEL);
		NetProcess.exit(ctx);
		NetProcess.setup(ctx);
		waitUntil("device logins", () -> {
			for (String did : DEVICES)
				if (NetManageAll.getSingleton().getP2pDevInfo(did) == null
						|| NetManageAll.getSingleton().getP2pDevInfo(did).getRunFlag() != 0)
					return false;
			return true;
		});
	}

	/** An intent with extras given as name, value pairs. */
	protected static Intent extras(Object... kv) {
		Intent it = new Intent();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			String k = (String) kv[i];
			if (v instanceof String) it.putExtra(k, (String) v);
			else if (v instanceof Integer) it.putExtra(k, (int) (Integer) v);
			else if (v instanceof Boolean) it.putExtra(k, (boolean) (Boolean) v);
			else if (v instanceof int[]) it.putExtra(k, (int[]) v);
			else if (v instanceof String[]) it.putExtra(k, (String[]) v);
			else it.putExtra(k, (Serializable) v);
		}
		return it;
	}

	protected static HashMap<String, String> map(String... kv) {
		HashMap<String, String> hm = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) hm.put(kv[i], kv[i + 1]);
		return hm;
	}

	/** Classes of the fragments that the screens started so far have shown. */
	protected static final Set<String> s_setFragments = new HashSet<>();

	/**
	 * Starts each screen of the table (class, intent, then ids of views to click or
	 * actions on the screen) under a version
	 * type (1: multi-device, the did comes with the intent; 0, 2, 3: single-device, the did is the
	 * one signed in on MaLogin) and checks that it shows its layout; reports every screen that fails.
	 */
	@SuppressWarnings("unchecked")
	protected static void openAll(int s32VersionType, String strLoginDid, Object... table) {
		MaApplication.m_s32VersionType = s32VersionType;
		if (strLoginDid != null) {
			StructP2pDevInfo info = NetManageAll.getSingleton().getP2pDevInfo(strLoginDid);
			MaApplication.saveLoginDid(strLoginDid);
			NetManageAll.getSingleton().setLoginInfo(info.getDevStatus(), info.getDevType(), info.getVersion(), info.getVideoCh(), info.getVideoStatus());
		}
		StringBuilder fails = new StringBuilder();
		try {
			for (int i = 0; i < table.length; i += 2) {
				Class<? extends Activity> cls = ((Class<?>) table[i]).asSubclass(Activity.class);
				Intent it = (Intent) table[i + 1];
				List<Object> steps = new ArrayList<>();
				while (i + 2 < table.length && !(table[i + 2] instanceof Class)) steps.add(table[++i + 1]);
				try {
					MaApplication.setIsAlarming(false);
					ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, it).setup();
					Activity a = ctl.get();
					shadowOf(Looper.getMainLooper()).idle();
					ViewGroup content = a.findViewById(android.R.id.content);
					if (content.getChildCount() == 0 || content.getChildAt(0).getVisibility() != View.VISIBLE)
						fails.append(cls.getName() + ": shows no layout\n");
					if (a instanceof FragmentActivity)
						fragments(((FragmentActivity) a).getSupportFragmentManager());
					for (Object step : steps) {
						if (step instanceof Integer) click(a, (Integer) step);
						else ((Consumer<Activity>) step).accept(a);
						shadowOf(Looper.getMainLooper()).idle();
						if (a instanceof FragmentActivity)
							fragments(((FragmentActivity) a).getSupportFragmentManager());
					}
					// the user leaves the screen (the next one covers it): it stops its video and
					// talk; live video is watched a moment first (its views change 500 ms after a page,
					// also while a layout change has them out of the window)
					if (videoBusy() || hasVideo(a.getWindow().getDecorView())) watchVideo();
					ctl.pause().stop();
					shadowOf(Looper.getMainLooper()).idle();
				} catch (Throwable e) {
					Throwable r = e;
					while (r.getCause() != null) r = r.getCause();
					fails.append(cls.getName() + ": " + r + " @ " + r.getStackTrace()[0] + "\n");
				}
			}
		} finally {
			MaApplication.m_s32VersionType = 1;
			MaApplication.setIsAlarming(false);
		}
		assertTrue(fails.toString(), fails.length() == 0);
	}

	private static boolean hasVideo(View v) {
		if (v instanceof RealView || v instanceof IvsView || v instanceof FishView) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasVideo(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	private static void fragments(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (f == null || f.getView() == null) continue;
			s_setFragments.add(f.getClass().getSimpleName());
			fragments(f.getChildFragmentManager());
		}
	}

	/** Checks that the screens started so far have shown each of these fragments. */
	protected static void shown(String... fragments) {
		Set<String> missing = new TreeSet<>(Arrays.asList(fragments));
		missing.removeAll(s_setFragments);
		assertTrue("fragments never shown: " + missing, missing.isEmpty());
	}

	/** A snapshot file where the app keeps them (a small PNG). */
	protected static String picture() throws Exception {
		File f = new File(MaApplication.getPicPath(), "FOUS-000000-DVRAA_20240101100000.png");
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f.getAbsolutePath();
	}

	/** Inflates the first row of an adapter filled with one row of data. */
	protected static View row(BaseAdapter adapter) {
		assertTrue(adapter.getClass().getSimpleName() + " is empty", adapter.getCount() > 0);
		View v = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertTrue(adapter.getClass().getSimpleName() + " row", v != null);
		return v;
	}

	/** The texts a view shows (its own and its children's). */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
